/*
 * Builds and sends the HTTP POST that asks the account server for a new pid, and keeps the pid and
 * password that the server returns. createRequest gathers device identifiers through the static
 * helpers, adds a freshly generated password, and posts them as a form body. Each helper falls
 * back to "unknown" or to another identifier instead of throwing. handleResponse stores the reply
 * in the volatile pid and password fields, and PidManager reads them through getPid and
 * getPassword after execute succeeds.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import com.lenovo.lsf.address.ServerAddressHelper;
import com.lenovo.lsf.device2.ByteEncoder;
import com.lenovo.lsf.device2.DeviceInfo;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.HttpRequestException;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

public class GetPidRequest extends AbstractHttpRequest {
	private Context context = null;
	/**
	 * Written only by handleResponse; each stays null until a response body carries the matching
	 * key.
	 */
	private volatile String password = null;
	private volatile String pid = null;
	
	public GetPidRequest(HttpClient httpClient, Context context) {
		super(httpClient);
		this.context = context;
	}
	
	/**
	 * Looks up a public method by name and parameter types, then invokes it with the class object
	 * as receiver, which reflection ignores for a static method. Any failure, such as a missing
	 * class or method, is printed and yields null.
	 */
	private static Object invokeStatic(String classStr, String methodStr, Class<?>[] paramsType, Object... params) {
		Object result = null;
		try {
			Class<?> cls = Class.forName(classStr);
			result = cls.getMethod(methodStr, paramsType).invoke(cls, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Shared by all callers. An empty string means "not known yet", and that is the only case in
	 * which getSerialNumber broadcasts.
	 */
	static volatile String serialNumberCache = "";
	
	static Object snLock = new Object();
	
	/**
	 * While holding snLock, and only if the cache is empty, registers a receiver for the reply
	 * action, broadcasts the request, and waits on snLock until notified or 20 seconds pass. An
	 * interrupt restarts a full 20-second wait. The receiver is then unregistered and the cache is
	 * returned as it stands, so the result can still be empty.
	 */
	public static String getSerialNumber(Context context) {
		SerialNumberReceiver serialNumberReceiver = new SerialNumberReceiver();
		synchronized (snLock) {
			if (serialNumberCache.length() == 0) {
				context.registerReceiver(serialNumberReceiver, new IntentFilter("android.action.lenovo.RETURN_SN"));
				context.sendBroadcast(new Intent("android.action.lenovo.GET_SN"));
				boolean onNotify = false;
				while (!onNotify) {
					try {
						snLock.wait(20 * 1000);
						onNotify = true;
					} catch (InterruptedException e) {
						onNotify = false;
					}
				}
				context.unregisterReceiver(serialNumberReceiver);
			}
		}
		return serialNumberCache;
	}
	 /**
	  * Returns null when TelephonyManager declares no method of that name, or when the invoke
	  * fails. It throws NoSuchMethodException only when the name exists but not with a single int
	  * parameter.
	  */
	 private static String getTelephonyId(TelephonyManager telephonyManger, String methodStr, int slotId)
				throws NoSuchMethodException {
			String id = null;
			boolean hasMethod = hasMethod(TelephonyManager.class, methodStr);
			if (hasMethod) {
				Method method = telephonyManger.getClass().getMethod(methodStr, new Class[] { int.class });
				try {
					id = (String) method.invoke(telephonyManger, new Object[] { Integer.valueOf(slotId) });
				} catch (Exception e) {
				}
			}
			return id;
		}
	 
	/**
	 * Matches declared methods by name alone and ignores parameter types. Any reflection error
	 * counts as "not found".
	 */
	private static boolean hasMethod(Class<?> cls, String methodName) {
			try {
				Method[] methods = cls.getDeclaredMethods();
				for (Method item : methods) {
					if (methodName.equals(item.getName())) {
						return true;
					}
				}
			} catch (Exception e) {
			}

			return false;
		}
	 
	/**
	 * The password is the 32 hex characters of a random UUID with its dashes removed, followed by
	 * a 16-character check built from the stored alternate id. It returns null if MD5 is
	 * unavailable.
	 */
	private static String buildPassword(Context context) {
		String newPassword = UUID.randomUUID().toString().replaceAll("-", "");
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		md5.update(DeviceInfo.getStoredAltId(context).getBytes());
		String tempString = ByteEncoder.encode(md5.digest());
		// digest() resets md5, so this second hash covers only temp2. That string is 7 characters
		// of the first encoded digest, then the 32-character password, then characters 7 to 14,
		// giving 47 characters. The returned string is 32 + 16 = 48 characters.
		String temp2 = tempString.substring(0, 7) + newPassword + tempString.subSequence(7, 15);
		md5.update(temp2.getBytes());
		return newPassword + ByteEncoder.encode(md5.digest()).substring(0, 16);
	}

    /**
     * Maps a null id or any exception from DeviceInfo to "unknown", so the post body never carries
     * "null" here.
     */
    private static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = DeviceInfo.getDeviceId(context);
            if (deviceId == null) {
                deviceId = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "unknown";
        }
        return deviceId;
    }
 
	/**
	 * Reads a system property through the hidden SystemProperties.get with "unknown" as the
	 * default. A reflection failure or an "unknown" value in any letter case both become null.
	 */
	public static String getSystemSerialNumber() {
        Object serial = invokeStatic(
                "android.os.SystemProperties",
                "get",
                new Class[] { String.class, String.class },
                new Object[] { "ro.lenovosn2", "unknown" });
        if (serial == null || "unknown".equalsIgnoreCase((String)serial)) {
            return null;
        } else {
            return (String)serial;
        }
	}
	
	/**
	 * Combines the DeviceInfo serial with the system property serial. With "A" and "B" the result
	 * is "A_B". With only one of them, that one is used. With neither, or on any exception, the
	 * result is "unknown".
	 */
	private static String getDeviceSerialNumber(Context context) {
        String result = null;
        try {
            String systemSerialNumber = DeviceInfo.getSerial(context);
            // On builds whose display id contains either model string, the broadcast-based serial
            // replaces the DeviceInfo one, even when the broadcast yields an empty string.
            if (Build.DISPLAY != null &&
                (Build.DISPLAY.contains("A2107") || Build.DISPLAY.contains("A2207"))) {
                systemSerialNumber = getSerialNumber(context);
            }

            String systemSerial = getSystemSerialNumber();
            if (systemSerial == null) {
                if (systemSerialNumber == null) {
                    result = "unknown";
                } else {
                    result = systemSerialNumber;
                }
            } else if (systemSerialNumber == null){
                result = systemSerial;
            }  else {
                result = systemSerialNumber + "_" + systemSerial;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "unknown";
        }

        return result;
	}
	
    private static String getMacAddress(Context context) {
        String result = null;

        try {
            result = DeviceInfo.getMacAddress(context);
            if (result == null) {
                result = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "unknown";
        }

        return result;
    }
    
    /**
     * Reads the IMEI of both SIM slots through the dual-slot method when the device has one. Any
     * failure falls back to getDeviceId, so a result is always returned.
     */
    private static String getImei(Context context) {
        String result = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imeiSlot1 = null;
            String imeiSlot2 = null;

            try {
                imeiSlot1 = getTelephonyId(telephonyManager, "getDeviceIdGemini", 0);
            } catch (Exception e) {
                // The slot method exists only by name with other parameters, so the single device
                // id is used instead.
                return getDeviceId(context);
            }
            
            try {
                imeiSlot2 = getTelephonyId(telephonyManager, "getDeviceIdGemini", 1);

                imeiSlot1 = (imeiSlot1 == null) ? "" : imeiSlot1;
                imeiSlot2 = (imeiSlot2 == null) ? "" : imeiSlot2;
            } catch (Exception e) {
                // The slot 1 value is kept if it is non-blank; otherwise the single device id is
                // used.
                return (imeiSlot1 == null || "".equals(imeiSlot1.trim())) ? getDeviceId(context) : imeiSlot1;
            }

            // With "111" and "222" the result is "111_222". With "" and "222" it is "222". With
            // "111" and "" it stays "111". With both empty it falls back to getDeviceId.
            if ("".equals(imeiSlot1) || "".equals(imeiSlot2)) {
                if ("".equals(imeiSlot1)) {
                    if (!"".equals(imeiSlot2)) {
                        imeiSlot1 = imeiSlot2;
                    } else {
                        imeiSlot1 = getDeviceId(context);
                    }
                }
            } else {
                imeiSlot1 = imeiSlot1 + "_" + imeiSlot2;
            }

            result = imeiSlot1;
        } catch (Exception e) {
            result = getDeviceId(context);
        }
        return result;
    }
	
	@Override
	protected HttpUriRequest createRequest() {
		String endpoint =  ServerAddressHelper.getServerAddress(context, PidType.getPidType());
		if (endpoint == null) {
			return null;
		}
		String url = endpoint + "accounts/1.2/pid/new?deviceidtype=" + DeviceInfo.getStoredId(context)
								+ "&deviceid=" + DeviceInfo.getStoredAltId(context);
		// Only the four DeviceInfo text fields are URL-encoded; every other value is inserted
		// exactly as returned.
		String postBody = "password=" + buildPassword(context)
					+ "&lang=" + DeviceInfo.getLanguage(context)
					+ "&devicecategory=" + urlEncode(DeviceInfo.getCarrier(context))
					+ "&devicevendor=" + urlEncode(DeviceInfo.getManufacturer(context))
					+ "&devicefamily=" + urlEncode(DeviceInfo.getNetworkName(context))
					+ "&devicemodel=" + urlEncode(DeviceInfo.getModel(context))
					+ "&source=" + DeviceInfo.getAppTag(context)
					+ "&deviceimei=" + getImei(context)
					+ "&devicesn=" + getDeviceSerialNumber(context)
					+ "&devicemac=" + getMacAddress(context);
		String simSlot2Imsi = DeviceInfo.getSubscriberId2(context);
		if (simSlot2Imsi != null) {
			postBody = postBody + "&imsi=" + simSlot2Imsi;
		}
		return createPost(url, postBody);
	}
	
	@Override
	protected void handleResponse(HttpResponse response) {
		try {
			String xml = EntityUtils.toString(response.getEntity());
			PushLogger.logWithLevel(context, LogLevel.DEBUG, "GetPidHttpRequest.handleSuccess", "body length=" + xml.length());
			Map<String, String> map = parseQuery(xml);
			this.pid = map.get("pid");
			this.password = map.get("password");
		} catch (ParseException e) {
			throw new HttpRequestException("Parsing response for request new PID failed", e);
		} catch (IOException e) {
			throw new HttpRequestException("Reading response for request new PID failed", e);
		}		
	}

	public String getPassword() {
		return password;
	}

	@Override
	protected void handleFailure(HttpResponse response) {
		try {
			int responseCode = response.getStatusLine().getStatusCode();
			String xml = EntityUtils.toString(response.getEntity());
			PushLogger.log(context, "GetPidHttpRequest.handleError", "response code=" + responseCode + ", xml=" + xml);
			ServiceError error = ServiceError.parse(xml);
			PushLogger.log(context, "GetPidHttpRequest.handleError", error.getCode() + ":" + error.getMessage());
		} catch (ParseException e) {
			throw new HttpRequestException("Parsing error result for request new PID  failed", e);
		} catch (IOException e) {
			throw new HttpRequestException("Reading error result for request new PID failed", e);
		}
	}

	public String getPid() {
		return pid;
	}

}
