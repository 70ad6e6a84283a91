/*
 * Gathers device and app details: an app tag, the locale, build fields, the Wi-Fi MAC and a device
 * id. getDeviceId builds a chain of id sources and asks the outermost first: the multi-SIM
 * utility, the slot-indexed reflective telephony call, a pass-through source, then the plain
 * telephony id. getStoredId and getStoredAltId read the first line of a shared config file and
 * cache its type and id halves in static fields. When the file is missing or unreadable, getIdType
 * and resolveId compute both halves by the same fallback order, so the type names the source the
 * id came from.
 */
package com.lenovo.lsf.device2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DeviceInfo
{
  private static String cachedAltId = null;
  private static String cachedId = null;

  static public String getAppTag(Context context)
  {
    // The result looks like "android:com.example.app-1.2". If the package lookup fails, the
    // version stays "unknown".
    String tag = context.getPackageName();
    String version = "unknown";
    try 
    {
        version = context.getPackageManager().getPackageInfo(tag, 0).versionName;
    } 
    catch(Exception err) 
    {
    }

    return "android:"+tag+"-"+version;
  
	}
  
	public static String getLanguage(Context context) {
		String lang = "";
		try {
			lang = context.getResources().getConfiguration().locale.toString();
			// A locale such as en_US becomes "en-US". Any failure is logged and the empty string
			// is returned.
			lang = lang.replace('_', '-');
		} catch (Exception e) {
			Log.e("Device.getLanguage", e.toString());
		}
		return lang;
	}

	public static String getCarrier(Context context) {
		return "unknown";
	}

	public static String getNetworkName(Context context) {
		return "unknown";
	}
	
  public static String getDeviceId(Context context)  
  {
    DeviceIdSource deviceIdSource = new DeviceIdSource(context);
    NullIdSource nullIdSource = new NullIdSource(context, deviceIdSource);
    GeminiIdSource geminiIdSource = new GeminiIdSource(context, nullIdSource);
    MultiSimIdSource multisimIdSource = new MultiSimIdSource(context, geminiIdSource);
    // Slot 0 is requested. Each source that returns null or "" hands the request to the next one.
    String id = multisimIdSource.getId(0);   
    // A raw id "a1b2 " becomes "A1B2". The result is null when every source gave nothing.
    return id != null ? id.toUpperCase().trim() : null;
  }

  static public String getSerial(Context context)
  {
    String serial = null;
    try
    {
      // Build.SERIAL is read only above API level 8 (FROYO). On older levels the result is null.
      serial = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Build.SERIAL : null;

      if (serial != null) 
        serial = serial.trim();

    } 
    catch (Exception e) 
    {
    }
    return serial;
  }

  static public String getManufacturer(Context context)
  {
    return Build.MANUFACTURER;
  }

  static public String getModel(Context context)
  {
    return Build.MODEL;
  }
  
  static public String getMacAddress(Context context) 
  {
    WifiInfo wifiInfo = ((WifiManager)context.getSystemService("wifi")).getConnectionInfo();
    // Null when the Wi-Fi service reports no connection info.
    return wifiInfo != null ? wifiInfo.getMacAddress() : null;
  }

  // device.cfg holds "type=id" on its first line
  public static String getStoredId(Context context) 
  {
	// The cache is static and never cleared, so a later change to the file is not seen within the
	// same process.
	if (cachedId != null)
	{
		return cachedId;
	}
    BufferedReader reader = null;
    try 
    {
    	// This looks up the data directory of a fixed package, not of the calling app. If that
    	// package is absent, the catch computes the type instead.
    	String dataDir = context.getPackageManager()
        .getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).dataDir;
    	File idFile = new File(dataDir+"/files/device.cfg");
    	if(!idFile.exists())
    	{
    		cachedId = getIdType(context);
    	}
    	else
    	{
    		reader = new BufferedReader(new FileReader(idFile));
    		String idAndAltId = reader.readLine();
    		// An empty file leaves cachedId null, so the next call reads the file again.
    		if(idAndAltId != null)
    		{
    			// For the line "imei=ABC123", the cached type is "imei".
    			cachedId = idAndAltId.split("=")[0];
    		}
    	}
      
    }
    catch (Exception e)
    {
    	cachedId = getIdType(context);
    }
    finally
    {

      try
      {
        if (reader != null)
          reader.close();
      }
      catch (Exception e)
      {

      }
      
    }
    return cachedId;
  }
  
  public static String getStoredAltId(Context context) 
  {
	if(cachedAltId != null)
	{
        return cachedAltId;
    }
    BufferedReader reader = null;
    try 
    {
    	String dataDir = context.getPackageManager()
    	        .getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).dataDir;
    	File idFile = new File(dataDir+"/files/device.cfg");
    	if(!idFile.exists())
    	{
    		cachedAltId = resolveId(context);
    	}
    	else
    	{
    		reader = new BufferedReader(new FileReader(idFile));
    		String idAndAltId = reader.readLine();
    		if(idAndAltId != null)
    		{
    			// The text after the '='. For "imei" or "imei=", split returns a single element,
    			// and the out-of-range index falls into the catch, which computes the id.
    			cachedAltId = idAndAltId.split("=")[1];
    		}
    	}
        
    }
    catch (Exception e)
    {
    	cachedAltId = resolveId(context);
    }
    finally
    {

      try
      {
        if (reader != null)
          reader.close();
      }
      catch (Exception e)
      {

      }
      
    }
    return cachedAltId;
  }

	public static String getSubscriberId2(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
  
  private static String resolveId(Context context)
  {
    // Uses the telephony id first. Otherwise, other manufacturers get the MAC, and the checked
    // vendor gets the serial, with the MAC used when the serial is null or "unknown".
    String id = getDeviceId(context);
    if (id == null) 
    {
      String manufacturer = Build.MANUFACTURER.toLowerCase();
      if ((manufacturer != null) && (manufacturer.toLowerCase().indexOf("lenovo") < 0)) 
      {
        id = getMacAddress(context);
      } 
      else 
      {
        id = getSerial(context);
        if ((id == null) || (id.equalsIgnoreCase("unknown")))
          id = getMacAddress(context);
      }
    }
    return id;
  }
  
  private static String getIdType(Context context)
  {
	  // Returns "imei", "sn" or "mac", following the same branches as resolveId so the type
	  // matches the id that resolveId picks.
	  String id = getDeviceId(context);
	  
	  if(id == null)
	  {
		  String manufacturer = Build.MANUFACTURER.toLowerCase();
		  if((manufacturer != null) && (manufacturer.toLowerCase().indexOf("lenovo") >= 0))
		  {
			  id = getSerial(context);
			  if((id != null) && (!id.equalsIgnoreCase("unknown")))
			  {
				  return "sn";
			  }
		  }
      return "mac";
	  }
	  return "imei";
  }

}
