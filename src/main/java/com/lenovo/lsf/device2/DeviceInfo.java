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

  static public String getAppTag(Context paramContext)
  {
    String tag = paramContext.getPackageName();
    String version = "unknown";
    try 
    {
        version = paramContext.getPackageManager().getPackageInfo(tag, 0).versionName;
    } 
    catch(Exception err) 
    {
    }

    // For example "android:pkg-1.0"; the version stays "unknown" if the lookup fails.
    return "android:"+tag+"-"+version;
  
	}
  
	public static String getLanguage(Context context) {
		String lang = "";
		try {
			lang = context.getResources().getConfiguration().locale.toString();
			// "en_US" becomes "en-US"; any failure returns the empty string.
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
	
  /**
   * Sources are tried MultiSIM, then Gemini, then the always-empty NullIdSource, then the plain
   * TelephonyManager id; the first non-empty one wins.
   */
  public static String getDeviceId(Context paramContext)  
  {
    DeviceIdSource deviceIdSource = new DeviceIdSource(paramContext);
    NullIdSource nullIdSource = new NullIdSource(paramContext, deviceIdSource);
    GeminiIdSource geminiIdSource = new GeminiIdSource(paramContext, nullIdSource);
    MultiSimIdSource multisimIdSource = new MultiSimIdSource(paramContext, geminiIdSource);
    String id = multisimIdSource.getId(0);   
    return id != null ? id.toUpperCase().trim() : null;
  }

  static public String getSerial(Context paramContext)
  {
    String serial = null;
    try
    {
      // Build.SERIAL is only read above API 8; older levels give null.
      serial = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? Build.SERIAL : null;

      if (serial != null) 
        serial = serial.trim();

    } 
    catch (Exception e) 
    {
    }
    return serial;
  }

  static public String getManufacturer(Context paramContext)
  {
    return Build.MANUFACTURER;
  }

  static public String getModel(Context paramContext)
  {
    return Build.MODEL;
  }
  
  static public String getMacAddress(Context paramContext) 
  {
    WifiInfo wifiInfo = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo();
    return wifiInfo != null ? wifiInfo.getMacAddress() : null;
  }

  // device.cfg holds "type=id" on its first line
  public static String getStoredId(Context paramContext) 
  {
	// The cache holds for the process once set; an empty file leaves it null, so the next call
	// reads again.
	if (cachedId != null)
	{
		return cachedId;
	}
    BufferedReader localBufferedReader = null;
    try 
    {
    	String dataDir = paramContext.getPackageManager()
        .getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).dataDir;
    	File idFile = new File(dataDir+"/files/device.cfg");
    	if(!idFile.exists())
    	{
    		cachedId = getIdType(paramContext);
    	}
    	else
    	{
    		localBufferedReader = new BufferedReader(new FileReader(idFile));
    		String idAndAltId = localBufferedReader.readLine();
    		if(idAndAltId != null)
    		{
    			// The part before '=' is the id type, e.g. "imei=ABC" gives "imei". Without a
    			// file, or on any failure, the type is computed instead.
    			cachedId = idAndAltId.split("=")[0];
    		}
    	}
      
    }
    catch (Exception localException)
    {
    	cachedId = getIdType(paramContext);
    }
    finally
    {

      try
      {
        if (localBufferedReader != null)
          localBufferedReader.close();
      }
      catch (Exception localException3)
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
    BufferedReader localBufferedReader = null;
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
    		localBufferedReader = new BufferedReader(new FileReader(idFile));
    		String idAndAltId = localBufferedReader.readLine();
    		if(idAndAltId != null)
    		{
    			// A line with no text after '=' throws here and falls back to resolveId.
    			cachedAltId = idAndAltId.split("=")[1];
    		}
    	}
        
    }
    catch (Exception localException)
    {
    	cachedAltId = resolveId(context);
    }
    finally
    {

      try
      {
        if (localBufferedReader != null)
          localBufferedReader.close();
      }
      catch (Exception localException3)
      {

      }
      
    }
    return cachedAltId;
  }

	public static String getSubscriberId2(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
  
  private static String resolveId(Context paramContext)
  {
    String id = getDeviceId(paramContext);
    if (id == null) 
    {
      String manufacturer = Build.MANUFACTURER.toLowerCase();
      // Non-Lenovo devices go straight to the MAC address; Lenovo ones try the serial first and
      // use the MAC only when the serial is null or "unknown".
      if ((manufacturer != null) && (manufacturer.toLowerCase().indexOf("lenovo") < 0)) 
      {
        id = getMacAddress(paramContext);
      } 
      else 
      {
        id = getSerial(paramContext);
        if ((id == null) || (id.equalsIgnoreCase("unknown")))
          id = getMacAddress(paramContext);
      }
    }
    return id;
  }
  
  /**
   * Names the source resolveId would pick: "imei" for a telephony id, "sn" for a usable Lenovo
   * serial, otherwise "mac".
   */
  private static String getIdType(Context paramContext)
  {
	  String id = getDeviceId(paramContext);
	  
	  if(id == null)
	  {
		  String manufacturer = Build.MANUFACTURER.toLowerCase();
		  if((manufacturer != null) && (manufacturer.toLowerCase().indexOf("lenovo") >= 0))
		  {
			  id = getSerial(paramContext);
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
