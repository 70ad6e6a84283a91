/*
 * Collects device, OS and app descriptors, mostly as strings ready for request parameters. Brand,
 * model and vendor are URL-encoded, and the CPU type is percent-encoded by hand. Lookups that fail
 * fall back to fixed text such as "unknown" or "arm". Device identity is chosen in a fixed order
 * (IMEI, then serial number, then Wi-Fi MAC), and getDeviceidType reports which source that order
 * would pick.
 */
package com.lenovo.leos.uss;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lenovo.leos.uss.sdac.DeviceDataImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PsDeviceInfo {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getAppstoreVersion(Context context) {
		try {
			final PackageManager manager = context.getPackageManager();
			final PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "unknown";
		}
	}

	/**
	 * Replaces only space, comma, ampersand, slash, colon and equals with their percent codes; a
	 * null ABI gives "arm".
	 */
	public static String getCpuType(Context context) {
		String cpuType = Build.CPU_ABI;
		if (cpuType == null) {
			return "arm";
		}
		return cpuType.replace(" ", "%20").replace(",", "%2C")
				.replace("&", "%26").replace("/", "%2F").replace(":", "%3A")
				.replace("=", "%3D");
	}

	public static String getDeviceBrand(Context context) {
		String device = "unknown";
		try {
			// URLEncoder turns spaces into '+'. The fallback through urlEncode runs only if UTF-8
			// were unsupported.
			device = URLEncoder.encode(Build.BRAND, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			device = urlEncode(Build.BRAND != null ? Build.BRAND : device);
		}
		return device;
	}

	public static String getDeviceCategory(Context context) {
		return "unknown";
	}

	public static String getDeviceFamily(Context context) {
		return "unknown";
	}

	/*
	 * IMEI, falling back to the serial number and then the MAC address
	 */
	public static String getDeviceId(Context context) {
		// getSnAddr always returns null here, so a missing IMEI goes straight to the MAC address.
		String deviceId = getImeiAddr(context);
		if (deviceId == null) {
			deviceId = getSnAddr(context);
			if (deviceId == null||deviceId.equalsIgnoreCase("unknown")) {
				deviceId = getMacAddr(context);
			}
		}
		return deviceId;
	}

	public static String getDeviceModel(Context context) {
		String model = "";
		try {
			model = URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			model = urlEncode(Build.MODEL != null ? Build.MODEL : "unknown");
		}
		return model;
	}

	public static String getDeviceVendor(Context context) {
		String vendor = "";
		try {
			vendor = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			vendor = urlEncode(Build.MANUFACTURER != null ? Build.MANUFACTURER
					: "unknown");
		}
		return vendor;
	}

	public static String getDeviceidType(Context context) {
		// Follows getDeviceId's order, but does not check the serial for "unknown".
		if (getImeiAddr(context) != null) {
			return "imei";
		} else if (getSnAddr(context) != null) {
			return "sn";
		} else {
			return "mac";
		}
	}

	public static String getFirmwareVersion(Context context) {
		// Joins model, build fingerprint and radio version with underscores: model M, fingerprint
		// F and radio R give "M_F_R".
		String model = Build.MODEL + "_";
		String fingerPrint = model + Build.FINGERPRINT + "_";
		String radio = fingerPrint + Build.RADIO;
		return radio;
	}

	public static String getImeiAddr(Context context) {
		String imei = (new DeviceDataImpl()).getIMEI(context, 1);
		return imei;
	}

	public static String getLanguage(Context context) {
		String lang = "zh-CN";
		try {
			lang = context.getResources().getConfiguration().locale.toString();
			// A locale such as en_US becomes "en-US"; "zh-CN" is kept only if reading the
			// configuration throws.
			lang = lang.replace('_', '-');
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lang;
	}

	public static String getLeosApiLevel(Context context) {
		return Build.DISPLAY;
	}

	public static String getLeosVersion(Context context) {
		String versionInfo = null;
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(
					"/etc/version.conf"), 1024);
		} catch (IOException e) {
			reader = null;
		}
		if (reader != null) {
			try {
				String line;
				// Keeps the last line that contains "operating". It takes the text after that
				// line's first comma, or the whole line when there is no comma.
				while ((line = reader.readLine()) != null) {
					if (line.indexOf("operating") == -1)
						continue;
					versionInfo = line.substring(1 + line.indexOf(','), line.length());
				}

			} catch (IOException e) {
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		if (versionInfo == null) {
			return "unknown";
		} else {
			// The kept text must split on ':' into exactly two parts, with at least three
			// characters in the second part. The first three of those characters are returned, so
			// "operating:4.0.1" gives "4.0". A missing file or any other shape gives "unknown".
			String[] parts = versionInfo.split(":");
			return parts.length == 2 && parts[1].length() >= 3 ? parts[1].substring(0, 3) : "unknown";
		}

	}

	public static String getMacAddr(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// No connection info gives "", a null MAC gives "unknown", and otherwise the MAC is
		// returned without its colons.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			if (wifiInfo.getMacAddress() == null) {
				return "unknown";
			}
			return wifiInfo.getMacAddress().replace(":", "");
		}
		return "";
	}

	public static String getOsApiLevel(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getOsName(Context context) {
		return "Android";
	}

	public static String getOsSdkVersion(Context context) {
		return Build.VERSION.SDK;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getShortCpuType(Context context) {
		String cpuType = "arm";
		if (Build.CPU_ABI == null) {
			return cpuType;
		}
		// Keeps the part of the ABI before its first space, so "armeabi-v7a x" gives
		// "armeabi-v7a"; with no space the whole ABI is returned.
		int end = Build.CPU_ABI.trim().indexOf(' ');
		if (end > 0) {
			cpuType = Build.CPU_ABI.substring(0, end);
		} else {
			cpuType = Build.CPU_ABI;
		}
		return cpuType;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives "" when the telephony service is not available.
		return tm == null ? "" : tm.getSimOperator();
	}

	private static String getSnAddr(Context context) {
		return null;
	}

	/*
	 * Source tag in the form android:<package name>-<version name>
	 */
	public static String getSource(Context context) {
		return "android:" + context.getPackageName() + "-"
				+ getAppstoreVersion(context);
	}

	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getSubscriberId();
	}

	/**
	 * Unlike getCpuType, this also encodes '+' and '?', and '+' is handled first.
	 */
	public static String urlEncode(String str) {
		return str.replace("+", "%2B").replace(" ", "%20").replace(",", "%2C")
				.replace("&", "%26").replace("/", "%2F").replace(":", "%3A")
				.replace("=", "%3D").replace("?", "%3F");
	}

}
