/*
 * Builds the device description sent with payment requests as URL-encoded key=value pairs, taken
 * from a Context. getMobileInfo() makes one ampersand-joined string from a short set of fields.
 * getMobileInfos() collects a longer list with one field per entry, and getMobileInfo(String)
 * joins that list with a separator the caller chooses. Both paths read each value from
 * PsDeviceInfo, add the screen size only when the Context is an Activity, and end with the token
 * from PaymentService.authenCB when that callback is set. getMobileInfo(int) reads SIM details
 * from the TelephonyManager on its own.
 */
package com.lenovo.lsf.payment.util;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lenovo.lsf.payment.PaymentService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetMobileInfo {
	private String TAG = "PAY_SDK";
	/**
	 * Every PsDeviceInfo lookup uses this Context, and only an Activity instance also gives the
	 * screen size.
	 */
	Context context;
	public GetMobileInfo(Context context){
		this.context = context;

	}
	public String getMobileInfo(){
		StringBuilder sb = new StringBuilder();
		try{
			// Stays null for a non-Activity Context, and then the d_display field is left out
			// entirely.
			String scrInfo = null;
			if(context instanceof Activity){
				final DisplayMetrics dm = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Width and height in pixels joined by an asterisk, such as 1080*1920.
				scrInfo = dm.widthPixels + "*" + dm.heightPixels;
			}
			
			// Each value is fetched once for the null test and again for encoding. A null value is
			// not encoded and is joined as the text null, giving for example lang=null. The whole
			// chain sits in one try, so an exception stops further appends and keeps the fields
			// added so far.
			sb.append("lpg_v=4.0.0.1")
				.append("&").append("lang=" + (PsDeviceInfo.getLanguage(context)== null? PsDeviceInfo.getLanguage(context) : URLEncoder.encode(PsDeviceInfo.getLanguage(context), "UTF-8")))
				.append("&").append("d_category=" + (PsDeviceInfo.getDeviceCategory(context) == null? PsDeviceInfo.getDeviceCategory(context) : URLEncoder.encode(PsDeviceInfo.getDeviceCategory(context), "UTF-8")))
				.append("&").append("d_family=" + (PsDeviceInfo.getDeviceFamily(context) == null? PsDeviceInfo.getDeviceFamily(context) : URLEncoder.encode(PsDeviceInfo.getDeviceFamily(context), "UTF-8")))
				.append("&").append("d_model=" + (PsDeviceInfo.getDeviceModel(context) == null? PsDeviceInfo.getDeviceModel(context) : URLEncoder.encode(PsDeviceInfo.getDeviceModel(context), "UTF-8")))
				.append("&").append("d_id=" + (PsDeviceInfo.getDeviceId(context) == null? PsDeviceInfo.getDeviceId(context) : URLEncoder.encode(PsDeviceInfo.getDeviceId(context), "UTF-8")))
				.append("&").append("d_idtype=" + (PsDeviceInfo.getDeviceidType(context)== null? PsDeviceInfo.getDeviceidType(context) : URLEncoder.encode(PsDeviceInfo.getDeviceidType(context), "UTF-8")))
				.append("&").append("d_imsi=" + (PsDeviceInfo.getSubscriberId(context)== null? PsDeviceInfo.getSubscriberId(context) : URLEncoder.encode(PsDeviceInfo.getSubscriberId(context), "UTF-8")))
				.append("&").append("d_os=" + (PsDeviceInfo.getLeosApiLevel(context)== null? PsDeviceInfo.getLeosApiLevel(context) : URLEncoder.encode(PsDeviceInfo.getLeosApiLevel(context), "UTF-8")));
			if(scrInfo != null)
			sb.append("&").append("d_display=" + URLEncoder.encode(scrInfo, "UTF-8"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		// This is returned only when getUstData throws RemoteException. Otherwise the built string
		// is returned, with or without the token.
		String strUst = "-1";
		try {
			
			String ustData = null;
			if (PaymentService.authenCB != null) {
				// The token is requested for a fixed host with false as the second argument, and
				// it is appended unencoded as lpsust.
				ustData = PaymentService.authenCB.getUstData("pay.lps.lenovo.com", false);
			}else{
				android.util.Log.i(TAG, "PaymentService.authenCB is null");
			}
			// The device fields are logged before the token is added, so the token itself is not
			// written to the log.
			android.util.Log.i(TAG, sb.toString());
			if ( ustData != null ) {
				sb.append("&lpsust="+ustData);
			}
			strUst = sb.toString();
		}
		catch (RemoteException e)
		{
			
		}
		
		return strUst;
	}	
	/**
	 * Index 1 returns the SIM serial number and index 2 maps the SIM operator code to an operator
	 * name. Any other index returns null.
	 */
	public String getMobileInfo(int index){
	    TelephonyManager telephonyManager = (TelephonyManager) context  
                .getSystemService(Context.TELEPHONY_SERVICE);  
        switch(index){  
            case 1:
                return  telephonyManager.getSimSerialNumber();  
            case 2:
            String IMSI = telephonyManager.getSimOperator();  
              
                // An operator code outside the five listed, or a null one, breaks out of the
                // switch and reaches the null return.
                if (IMSI != null) {  
                    if (IMSI.equals("46000") || IMSI.equals("46002")  
                            || IMSI.equals("46007")) {  
                        return "chinamobile";  //中国移动  
                    }else if (IMSI.equals("46001")) {  
                         return "chinaunicom";  //中国联通  
                    }else if (IMSI.equals("46003")) {  
                         return "chinatelecom";  //中国电信  
                    }  
                }  
                break;  
            default:  
        }     
		return null;
	}	


	public String getMobileInfo(String str){
		List<String> paramsList =  getMobileInfos();
		StringBuffer sb = new StringBuffer();
		for(String temp:paramsList){
			sb.append(temp).append(str);
		}
		
		return sb.substring(0, sb.length()-str.length());
	}
	
	/**
	 * Each field has its own try, so an encoding failure on one field is logged and skipped while
	 * the rest are still added. The order is fixed: the version first, then the core device
	 * fields, d_display when known, the extra hardware and system fields, and lpsust last.
	 */
	public List<String> getMobileInfos(){
		List<String> lstParams = new ArrayList<String>();
		String scrInfo = null;
		if(context instanceof Activity){
			final DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			scrInfo = dm.widthPixels + "*" + dm.heightPixels;
		}	
		// A fixed first entry, which getMobileInfo(String) depends on because it needs the list to
		// be non-empty.
		lstParams.add("lpg_v=4.0.0.1");
		try {
			// As in getMobileInfo(), a null value is not encoded and appears as the text null.
			lstParams.add("lang=" + (PsDeviceInfo.getLanguage(context)== null? PsDeviceInfo.getLanguage(context) : URLEncoder.encode(PsDeviceInfo.getLanguage(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		try {
			lstParams.add("d_category=" + (PsDeviceInfo.getDeviceCategory(context) == null? PsDeviceInfo.getDeviceCategory(context) : URLEncoder.encode(PsDeviceInfo.getDeviceCategory(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		try {
			lstParams.add("d_family=" + (PsDeviceInfo.getDeviceFamily(context) == null? PsDeviceInfo.getDeviceFamily(context) : URLEncoder.encode(PsDeviceInfo.getDeviceFamily(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		try {
			lstParams.add("d_model=" + (PsDeviceInfo.getDeviceModel(context) == null? PsDeviceInfo.getDeviceModel(context) : URLEncoder.encode(PsDeviceInfo.getDeviceModel(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		try {
			lstParams.add("d_id=" + (PsDeviceInfo.getDeviceId(context) == null? PsDeviceInfo.getDeviceId(context) : URLEncoder.encode(PsDeviceInfo.getDeviceId(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		try {
			lstParams.add("d_idtype=" + (PsDeviceInfo.getDeviceidType(context)== null? PsDeviceInfo.getDeviceidType(context) : URLEncoder.encode(PsDeviceInfo.getDeviceidType(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		try {
			lstParams.add("d_imsi=" + (PsDeviceInfo.getSubscriberId(context)== null? PsDeviceInfo.getSubscriberId(context) : URLEncoder.encode(PsDeviceInfo.getSubscriberId(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		try {
			lstParams.add("d_os=" + (PsDeviceInfo.getLeosApiLevel(context)== null? PsDeviceInfo.getLeosApiLevel(context) : URLEncoder.encode(PsDeviceInfo.getLeosApiLevel(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}	
		// The screen size is listed only when the Context was an Activity; otherwise there is no
		// d_display entry at all.
		if(scrInfo != null){
			try {
				lstParams.add("d_display=" + URLEncoder.encode(scrInfo, "UTF-8")); 	
			} catch (Exception e) {			
				android.util.Log.e(TAG,"",e);	
			}
		}
		try {
			// The fields from d_imei onward appear only in this list, not in the string built by
			// getMobileInfo().
			lstParams.add("d_imei=" + (PsDeviceInfo.getImeiAddr(context)== null? PsDeviceInfo.getImeiAddr(context) : URLEncoder.encode(PsDeviceInfo.getImeiAddr(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_sn=" + (PsDeviceInfo.getSnAddr(context)== null? PsDeviceInfo.getSnAddr(context) : URLEncoder.encode(PsDeviceInfo.getSnAddr(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_vendor=" + (PsDeviceInfo.getDeviceVendor(context)== null? PsDeviceInfo.getDeviceVendor(context) : URLEncoder.encode(PsDeviceInfo.getDeviceVendor(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_brand=" + (PsDeviceInfo.getDeviceBrand(context)== null? PsDeviceInfo.getDeviceBrand(context) : URLEncoder.encode(PsDeviceInfo.getDeviceBrand(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_osname=" + (PsDeviceInfo.getOsName(context)== null? PsDeviceInfo.getOsName(context) : URLEncoder.encode(PsDeviceInfo.getOsName(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_androidid=" + (PsDeviceInfo.getAndroidId(context)== null? PsDeviceInfo.getAndroidId(context) : URLEncoder.encode(PsDeviceInfo.getAndroidId(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_osversion=" + (PsDeviceInfo.getOsVersion(context)== null? PsDeviceInfo.getOsVersion(context) : URLEncoder.encode(PsDeviceInfo.getOsVersion(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_sdk=" + (PsDeviceInfo.getOsSdkVersion(context)== null? PsDeviceInfo.getOsSdkVersion(context) : URLEncoder.encode(PsDeviceInfo.getOsSdkVersion(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_firmware=" + (PsDeviceInfo.getFirmwareVersion(context)== null? PsDeviceInfo.getFirmwareVersion(context) : URLEncoder.encode(PsDeviceInfo.getFirmwareVersion(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_source=" + (PsDeviceInfo.getSource(context)== null? PsDeviceInfo.getSource(context) : URLEncoder.encode(PsDeviceInfo.getSource(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		try {
			lstParams.add("d_leos=" + (PsDeviceInfo.getLeosVersion(context)== null? PsDeviceInfo.getLeosVersion(context) : URLEncoder.encode(PsDeviceInfo.getLeosVersion(context), "UTF-8")));	
		} catch (Exception e) {			
			android.util.Log.e(TAG,"",e);	
		}
		// Unlike getMobileInfo(), a RemoteException here only drops the token, and the device list
		// is still returned.
		String strUst = null;	
		if (PaymentService.authenCB != null) {
			try {
				strUst = PaymentService.authenCB.getUstData("pay.lps.lenovo.com", false);
			} catch (RemoteException e) {
				android.util.Log.e(TAG, "", e);
			}
		}else{
			android.util.Log.i(TAG, "PaymentService.authenCB is null");
		}

		if ( strUst != null ) {
			lstParams.add("lpsust="+strUst);
		}
		
		return lstParams;
	}	
}
