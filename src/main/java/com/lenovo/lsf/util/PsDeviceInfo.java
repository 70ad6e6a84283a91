/*
 * Collects device, OS, app and telephony values, mostly straight from Build, Settings,
 * PackageManager and system services. getDeviceId and getDeviceidType share a one-line config file
 * in a fixed package's data directory, reading the text after and before '=' as id and type. When
 * that file is absent or unreadable, they fall back to detection in the same order: IMEI, then
 * serial, then MAC. Both cache a non-null result in static fields, so after that every later call
 * in the process returns it without any lookup.
 */
package com.lenovo.lsf.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.leos.uss.sdac.DeviceDataImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * Device information helper for lenovo
 * 
 */
@SuppressLint("NewApi")
public class PsDeviceInfo {

	private static final String TAG = "PsDeviceInfo";

	/**
	 * 获取AndroidId
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure
				.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取AppVersion
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {

		// Returns "" when the package lookup fails.
		String appVersion = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return appVersion;
	}

	public static String getAppstoreVersion(Context context) {
		// Stays "unknown" when the fixed package is not installed, since any exception is
		// swallowed.
		String appstoreVer = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.lenovo.leos.appstore", 0);
			appstoreVer = pi.versionName;

		} catch (Exception ex) {
		}
		return appstoreVer;
	}

	public static String getDeviceBrand(Context context) {
		return android.os.Build.BRAND;// 手机品牌
	}

	/**
	 * 获取deviceCategory
	 */
	public static String getDeviceCategory(Context context) {
		// This method and getDeviceFamily both return the constant "unknown" without any lookup.
		return "unknown";
	}

	/**
	 * 获取deviceFamily
	 */
	public static String getDeviceFamily(Context context) {
		return "unknown";
	}

	/**
	 * Once non-null, this cached id is returned by every later call without touching the file or
	 * the settings.
	 */
	static private String deviceID = null;

	public static String getDeviceId(Context context) {

		BufferedReader reader = null;

		if (deviceID != null) {
			return deviceID;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo("com.lenovo.lsf",
							PackageManager.GET_META_DATA);
			// The file lies under the data directory of the package named in this call, which need
			// not be the caller's own. If that package is missing, NameNotFoundException goes to
			// the catch below.
			String fileConfig = applicationInfo.dataDir + "/files/"
					+ "device.cfg";

			File mfile = new File(fileConfig);
			if (!mfile.exists()) {
				deviceID = resolveDeviceId(context);
			} else {
				reader = new BufferedReader(new FileReader(mfile));
				String line = null;
				String[] pro = null;
				// Only the first line is read, in the form type=id: "sn=X1" gives the id "X1",
				// while getDeviceidType takes "sn".
				line = reader.readLine();
				if (line != null) {
					pro = line.split("=");
					// A line without '=' throws here and falls to resolveDeviceId in the catch; an
					// empty file leaves the id null.
					deviceID = pro[1];
				}
			}
		} catch (Exception exp) {
			// Also reached when the package lookup fails or the file cannot be opened or read; the
			// id is then taken from the hardware.
			deviceID = resolveDeviceId(context);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception exp) {
				}
			}
		}

		// Fall back to a random id kept in the system settings
		if (deviceID == null || deviceID.equals("")) {
			// A null or empty id is replaced by a value kept in system settings under a fixed key,
			// so the same value is found again by later calls and later processes.
			deviceID = Settings.System.getString(
					context.getContentResolver(), "com.lenovo.lsf.uuid");
			if (deviceID == null) {
				// A new random UUID with its dashes removed, 32 hex characters, is stored so that
				// it is reused from then on.
				deviceID = UUID.randomUUID().toString().replace("-", "");
				Settings.System.putString(context.getContentResolver(),
						"com.lenovo.lsf.uuid", deviceID);
			}
		}

		return deviceID;
	}

	/**
	 * 获取设备ID
	 * 
	 * @param context
	 * @return
	 */
	private static String resolveDeviceId(Context context) {
		// Order is IMEI, then serial on Lenovo-made devices unless null or "unknown", then Wi-Fi
		// MAC; resolveDeviceidType must follow the same order so the type names the source of the id.
		String deviceId = PsDeviceInfo.getImeiAddr(context);
		// Only a null IMEI moves on to the other sources; any non-null IMEI is returned as it is.
		if (null == deviceId) {
			// Lowercasing makes the manufacturer match case-insensitive.
			deviceId = android.os.Build.MANUFACTURER.toLowerCase();
			if (deviceId != null
					&& deviceId.toLowerCase().indexOf("lenovo") >= 0) {

				deviceId = PsDeviceInfo.getSnAddr(context);
				if (deviceId != null
						&& !deviceId.equalsIgnoreCase("unknown")) {
					return deviceId;
				}
			}

			// Reached when the manufacturer does not match, or when the serial is null or
			// "unknown". A null MAC here is later replaced by the settings UUID in getDeviceId.
			deviceId = PsDeviceInfo.getMacAddr(context);
		}
		return deviceId;
	}

	public static String getDeviceModel(Context context) {
		return android.os.Build.MODEL; // 获取设备名称 Android device
										// attribute:model
	}

	public static String getDeviceVendor(Context context) {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * The cached type is filled the same way as deviceID. An empty config file leaves it null, so
	 * the file is read again on the next call.
	 */
	static private String deviceType = null;

	public static String getDeviceidType(Context context) {
		BufferedReader reader = null;
		String line = null;

		if (deviceType != null) {
			return deviceType;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo("com.lenovo.lsf",
							PackageManager.GET_META_DATA);
			String fileConfig = applicationInfo.dataDir + "/files/"
					+ "device.cfg";

			File mfile = new File(fileConfig);
			if (!mfile.exists()) {
				deviceType = resolveDeviceidType(context);
			} else {
				reader = new BufferedReader(new FileReader(mfile));

				String[] pro = null;
				line = reader.readLine();
				if (line != null) {
					pro = line.split("=");
					// Takes the text before the first '='. A line with no '=' yields the whole
					// line here, instead of throwing as the id lookup does.
					deviceType = pro[0];
				}
			}
		} catch (Exception exp) {
			// Unlike getDeviceId, no settings fallback follows, so a resolved type is always one
			// of "imei", "sn" or "mac".
			deviceType = resolveDeviceidType(context);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception exp) {
				}
			}
		}
		return deviceType;
	}

	private static String resolveDeviceidType(Context context) {
		// "mac" is the default and is returned even when no MAC is available.
		String ret = "mac";
		String deviceId = PsDeviceInfo.getImeiAddr(context);
		if (null != deviceId) {
			ret = "imei";
		} else {
			deviceId = android.os.Build.MANUFACTURER.toLowerCase();
			if (deviceId != null
					&& deviceId.toLowerCase().indexOf("lenovo") >= 0) {
				deviceId = PsDeviceInfo.getSnAddr(context);
				if (deviceId != null && !deviceId.equalsIgnoreCase("unknown")) {
					ret = "sn";
				}
			}

		}
		return ret;

	}

	/**
	 * Checks whether the installed Weibo client version allows SSO login.
	 * 
	 * @param context
	 * @return
	 */

	public static boolean canWeiSsoLogin(Context context) {
		Log.d(TAG, " canWeiSsoLogin");
		String weiboVersion = getWeiboVersion(context);
		Log.d(TAG, " canWeiSsoLogin :  weibo client version " + weiboVersion);
		if (weiboVersion == null) {
			return false;
		}

		try {
			// Dotted parts are compared in order. In the first two parts, a value below 3 gives
			// false, above 3 gives true, and exactly 3 moves on; a third part gives true if it is
			// zero or more. So "4.0" is true, "3.1.0" false, "3.3.7" true, and "3.3" false because
			// the loop ends. A part that is not a number throws, and false is returned.
			String[] split = weiboVersion.split("\\.");
			if (split == null || split.length == 0) {
				return false;
			}
			for (int i = 0, length = split.length; i < length; i++) {
				Log.d(TAG, "split" + split[i]);
				String str = split[i];
				Integer integer = Integer.parseInt(str);
				if (i < 2) {
					if (integer < 3) {
						return false;
					} else if (integer > 3) {
						return true;
					}
				} else if (i == 2) {
					return integer >= 0;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getFirmwareVersion(Context context) {
		// Joins model, build fingerprint and radio version with underscores, as
		// MODEL_FINGERPRINT_RADIO.
		return android.os.Build.MODEL + "_" + android.os.Build.FINGERPRINT
				+ "_" + android.os.Build.RADIO;

	}

	public static String getImeiAddr(Context context) {
		// resolveDeviceId and resolveDeviceidType both read a null result as no IMEI.
		return DeviceDataImpl.getInstance().getIMEI(context, 0);
	}

	/**
	 * 获取语言
	 */
	public static String getLanguage(Context context) { // 语言
		// Locale "en_US" becomes "en-US", and a language-only locale such as "en" stays unchanged.
		return context.getResources().getConfiguration().locale.toString()
				.replace('_', '-');
	}

	public static String getLeosApiLevel(Context context) {
		// Returns the build display string, not a numeric API level.
		return android.os.Build.DISPLAY;

	}

	public static String getLeosVersion(Context context) {
		String version;
		BufferedReader reader = null;
		String readLine = null;
		String versionLine = null;

		try {
			reader = new BufferedReader(new FileReader(
					"/etc/version.conf"), 1024);
			while ((readLine = reader.readLine()) != null) {
				int infoIndex = readLine.indexOf("operating");
				if (infoIndex != -1) {
					// Each match overwrites the last, so the last line containing "operating"
					// wins. The text after its first comma is kept, or the whole line when there
					// is no comma, since indexOf gives -1. A kept line with no ':' makes
					// split(":")[1] throw ArrayIndexOutOfBoundsException out of this method,
					// because only IOException is caught.
					String substring = readLine.substring(
							readLine.indexOf(',') + 1, readLine.length());
					versionLine = substring;
				}
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Keeps the first three characters after the first ':', e.g. "operating,version:1.2.3"
		// gives "1.2"; with no matching line, no readable file or fewer than three characters
		// after the ':' the result is "unkown".
		version = (versionLine == null || versionLine.split(":")[1].length() < 3 ? "unkown"
				: versionLine.split(":")[1].substring(0, 3));
		return version;
	}

	/**
	 * 获取Mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddr(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// The MAC from the current Wi-Fi connection info, which resolveDeviceId uses as its last
		// hardware source.
		return wifiInfo.getMacAddress();

	}

	public static String getOsApiLevel(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取OSName
	 */
	public static String getOsName(Context context) {
		return "Android"; // Android device name
	}

	/**
	 * 获取SDK版本
	 */
	public static String getOsSdkVersion(Context context) {
		return Build.VERSION.SDK;
	}

	/**
	 * 获取OSVersion
	 */
	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取运营商类型
	 */
	public static String getSimOperator(Context mContext) {
		String sim = "";
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		sim = telephonyManager.getSimOperator();
		// Concatenating with "" turns a null operator into the text "null".
		return "" + sim;
	}

	public static String getSnAddr(Context context) {
		String serial = null;

		try {
			// Build.SERIAL is read only above API level 8, with its newlines removed. On older
			// levels, or if reading it throws, the result is null.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				if (Build.SERIAL != null) {
					serial = Build.SERIAL.replaceAll("\n", "");
				}
			}
		} catch (Exception ex) {
		}
		return serial;
	}

	/**
	 * 获取Source
	 */
	public static String getSource(Context context) {
		String packageName = context.getPackageName();

		String version = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			version = info.versionName;
		} catch (Exception ex) {
		}
		// A package com.example.app at version 1.2 gives "android:com.example.app-1.2", and a
		// failed lookup leaves "unknown" as the version.
		String source = "android:" + packageName + "-" + version;
		return source;
	}

	/**
	 * 获取SubscriberId
	 */
	public static String getSubscriberId(Context mContext) {
		String subId = "";
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		subId = telephonyManager.getSubscriberId();
		// A null subscriber id comes back as the text "null" rather than as null.
		return "" + subId;
	}

	/**
	 * 获取微博版本
	 * 
	 * @param context
	 * @return
	 */
	private static String getWeiboVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String weiboVerName = null;
		try {
			// Returns null when the package is not installed, which canWeiSsoLogin turns into
			// false.
			PackageInfo info = packageManager.getPackageInfo(
					"com.sina.weibo", PackageManager.GET_SIGNATURES);
			int weiboVErCode = info.versionCode;
			Log.d(TAG, " canWeiSsoLogin :  weibo client version code is "
					+ weiboVErCode);

			weiboVerName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return weiboVerName;
	}
}
