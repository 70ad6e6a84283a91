/*
 * Gathers facts about the local device from Android system services and build constants and writes
 * them into an EnhanceDevice and its SFDeviceInfo. It also holds helpers for reading an ini config
 * file, comparing version numbers and checking Base64 tokens. buildDeviceInfo runs fillDeviceInfo
 * first, which pulls the screen type, package version code, device id, model, network state and IP
 * through the helpers here, and then adds build, locale, display, SIM and storage data. The device
 * id is memoized in the static cachedDeviceId, which getDeviceId and setCachedDeviceId share, so a
 * first successful lookup or an explicit set wins for later calls. The two config readers are
 * synchronized on the class, so concurrent reads run one at a time.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceUtils
{
	private static LogUtils logger = LogUtils.getInstance();
	/**
	 * Null means the id is not yet resolved; getDeviceId fills it, setCachedDeviceId overrides it,
	 * and it is reset to null when every source fails so the next call retries.
	 */
	private static String cachedDeviceId = null;

	/**
	 * Compares the PC version with the built-in version for the given phone type.
	 * Returns 1, 0 or -1, and -2 if the PC version is missing or not a number.
	 */
	public static int comparePcVersion(String pcVersion, int phoneType)
	{
		try
		{
			// A null version returns -2 before parsing; a non-numeric string makes parseInt throw
			// NumberFormatException, which the catch also turns into -2.
			if (null == pcVersion)
				return -2;
			int pcVersionInt = Integer.parseInt(pcVersion);
			int phoneVersionInt = 0;
			// A phoneType other than 1 or 2 leaves phoneVersionInt at 0, so any positive PC
			// version gives 1; for example "3" with type 2 gives 1, and "2" with type 2 gives 0.
			switch (phoneType)
			{
				case 2:
					phoneVersionInt = Integer.parseInt("2");
					break;
				case 1:
					phoneVersionInt = Integer.parseInt("1");
					break;
			}
			logger.log("SFUtils", "pc version = " + pcVersionInt + " phone versio= " + phoneVersionInt);
			if (pcVersionInt > phoneVersionInt)
				return 1;
			else if (pcVersionInt == phoneVersionInt)
				return 0;
			return -1;
		}
		catch (Exception e)
		{
			logger.log("SFUtils", e.toString() + e.getMessage());
			return -2;
		}
	}

	public static String getPlaceholder(Context context)
	{
		return "";
	}

	/**
	 * name: readConfigValue </br>
	 * </br>
	 * description: </br>
	 * read the config items in sdk_config.ini file.</br>
	 * </br>
	 * parameter:</br>
	 * context application context</br>
	 * key the key of config</br>
	 * section the section where the key in</br>
	 * </br>
	 * return:</br>
	 * null if context is null, no key matched or reading failed.</br>
	 * if found the key, return the value</br >
	 * 
	 */
	public static synchronized String readConfigValue(Context context,String key,String section)
	{
		String value = null;
		// getFilesDir can return null, in which case null is returned without touching any file.
		if (null != context && null != context.getFilesDir())
		{
			String path = context.getFilesDir().getAbsolutePath()+ "/sdk_config.ini";
			value = readIniValue(key, section, path );
		}
		return value;
	}

	/**
	 * name: readIniValue </br>
	 * </br>
	 * description: </br>
	 * read the config items in .ini file.</br>
	 * </br>
	 * parameter:</br>
	 * key the key of config</br>
	 * section the section where the key in</br>
	 * filePath the path of the file, as well as the name.</br>
	 * </br>
	 * return:</br>
	 * null if no key matched or reading failed.</br>
	 * if found the key, return the value
	 */
	public static synchronized String readIniValue(String key, String section, String filePath)
	{
		String value = null;
		
		File f = new File(filePath);
		BufferedReader config = null;
		try
		{
			// A missing file yields null without an exception.
			if (f.exists())
			{
				config = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)) );
				String line = config.readLine();
				// Tracks whether the reader is inside the requested section; it is recomputed on
				// every header line, so leaving the section turns it off again.
				boolean s = false;
				while (line != null)
				{
					if (line.startsWith("["))
					{
						// Matching is by substring, so section "net" also matches a header
						// "[network]".
						s = line.contains(section);
					}					
					else if (line.contains(key) && s == true && line.length() > key.length())
					{
						value = line.substring(key.length() + 1);
						break;
					}
					line = config.readLine();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the file after a break, a normal end or an IOException.
			if (config != null)
			{
				try
				{
					config.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return value;
	}

	public static void fillDeviceInfo(EnhanceDevice device, Context context)
	{
		// An existing SFDeviceInfo is reused so its other fields are kept; a new one is created
		// and attached only when none is set.
		SFDeviceInfo deviceInfo = device.getDeviceInfo();
		if (deviceInfo == null)
		{
			deviceInfo = new SFDeviceInfo();
			device.setDeviceInfo(deviceInfo);
		}

		deviceInfo.setType(getDeviceType(context) );
		// Stays "0" if the package lookup fails.
		String version = "0";
		try
		{
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = "" + info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		deviceInfo.ssid = version;
		deviceInfo.group = "3";

		// getPlaceholder returns an empty string, so deviceName ends up empty; any '@' would be
		// replaced by the escape "\40".
		deviceInfo.deviceName = getPlaceholder(context).replace("@", "\\40");

		String deviceId = getDeviceId(context);
		if (deviceId != null)
		{
			deviceInfo.deviceId = deviceId;
		}

		String deviceModel = getDeviceModel(context);
		// The model string is stored in the address field, and Build.MODEL in the ip field below.
		deviceInfo.address = deviceModel;

		String deviceName = android.os.Build.MODEL;
		deviceInfo.ip = deviceName;

		String networkType = getNetworkType(context);
		// Null means there is no active available network, giving "UNKNOWN"/"offline"; otherwise
		// the state is "online" with "WIFI", "3G" or "UNKNOWN".
		if (networkType != null)
		{
			deviceInfo.setExtra(networkType);
			deviceInfo.setState("online");
		}
		else
		{
			deviceInfo.setExtra("UNKNOWN");
			deviceInfo.setState("offline");
		}

		String ip = getIpAddress(context);
		if (ip != null)
		{
			// The IP is stored in the mac field; when no IP is found, mac keeps its earlier value.
			deviceInfo.mac = ip;
		}
		deviceInfo.model = "8223";
		deviceInfo.port = 10000;
	}

	public static void setCachedDeviceId(String id)
	{
		// Setting an id makes later getDeviceId calls return it without querying any source;
		// setting null makes the next call look the id up again.
		cachedDeviceId = id;
	}

	/**
	 * @return the "ro.lenovo.series" system property, or else the model,
	 *         or else the manufacturer
	 */
	public static String getDeviceModel(Context context)
	{

		// The empty default stands for an absent property and triggers the fallback to the model,
		// then to the manufacturer.
		String deviceModel = SystemPropertyAccess.getProperty("ro.lenovo.series", "");
		if (deviceModel.isEmpty())
		{
			deviceModel = android.os.Build.MODEL;
			if (deviceModel == null)
			{
				deviceModel = android.os.Build.MANUFACTURER;
			}
		}

		return deviceModel;
	}

	/**
	 * A token is valid if it decodes from Base64 to text whose part before the
	 * first '#' is a number.
	 */
	public static boolean isValidToken(final String tokenInBase64)
	{
		try
		{
			if (tokenInBase64 != null)
			{
				// Invalid Base64 makes decode throw IllegalArgumentException, which the catch
				// turns into false.
				byte[] data = Base64.decode(tokenInBase64, Base64.DEFAULT);
				if (data.length > 0)
				{
					String msg = new String(data);
					{
						int sepIndex = msg.indexOf("#");
						// Requires at least one character before the first '#'; "123#abc" parses
						// "123" and is valid, while "abc#1" fails parseInt and gives false.
						if (sepIndex > 0)
						{
							String[] strArray = msg.split("#");
							if (strArray.length > 0)
							{
								Integer.parseInt(strArray[0]);
								return true;
							}
						}
					}
				}

			}
		}
		catch (Exception e)
		{
			logger.log("SFUtils", e.toString() + " message " + e.getMessage());
		}
		return false;
	}

	public static String getNetworkType(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Null or unavailable network info returns null, which fillDeviceInfo treats as offline.
		if (networkInfo != null && networkInfo.isAvailable())
		{
			String networkType = networkInfo.getTypeName();
			if (networkType.equalsIgnoreCase("WIFI"))
			{
				return "WIFI";
			}
			else if (networkType.equalsIgnoreCase("MOBILE"))
			{
				// Any mobile connection is reported as "3G", whatever its generation.
				return "3G";
			}
			else
			{
				return "UNKNOWN";
			}
		}
		return null;
	}

	public static String getIpAddress(Context context)
	{
		try
		{
			// The Wi-Fi address is preferred; an exception here is logged and the interface scan
			// below runs instead.
			String wifiAddr = getWifiIpAddress(context);
			if (wifiAddr != null)
			{
				return wifiAddr;
			}
		}
		catch(Exception e)
		{
			logger.log("SFUtils", "wifi address exception" + e);
		}
		
		try
		{
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address without ':' (an IPv4 address) in
					// enumeration order; IPv6 addresses are skipped.
					if (!inetAddress.isLoopbackAddress())
					{
						String ip = inetAddress.getHostAddress();
						if (!ip.contains(":"))
							return ip;
					}
				}
			}
		}
		catch (Exception ex)
		{
			logger.log("SFUtils", "MePlusCore Utility");
		}
		return null;
	}

	public static String getImei(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		if (imei != null)
		{
			// A leading "00" is stripped before upper-casing, so "00a1b2c3d4e5f6" becomes
			// "A1B2C3D4E5F6".
			if (imei.startsWith("00"))
			{
				imei = imei.substring(2).toUpperCase(Locale.getDefault());
			}
			else
			{
				imei = imei.toUpperCase(Locale.getDefault());
			}
		}
		return imei;
	}

	/**
	 * Tries the cached id, the analytics device id, the IMEI and the Wi-Fi MAC
	 * address in turn, and falls back to a fixed id.
	 */
	public static String getDeviceId(Context context)
	{
		if (cachedDeviceId != null)
		{
			logger.log("SFUtils", "Use cached device id = " + cachedDeviceId);
			return cachedDeviceId;
		}
		try
		{
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			// The analytics tracker is initialized lazily before its device id is requested.
			if (!tracker.isTrackerInitialized())
			{
				tracker.smartInitialize(context);
			}
			cachedDeviceId = tracker.getDeviceInfo(context).getDeviceId();
			// Ids shorter than 10 characters are rejected and the IMEI is tried next, which
			// overwrites the cached value.
			if (cachedDeviceId != null && cachedDeviceId.length() >= 10)
			{
				return cachedDeviceId;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		cachedDeviceId = getImei(context);
		if (cachedDeviceId != null && cachedDeviceId.length() >= 10)
		{
			return cachedDeviceId;
		}

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
		{
			// A MAC address is accepted without a length check.
			cachedDeviceId = wifiInfo.getMacAddress();
			if (cachedDeviceId != null)
			{
				return cachedDeviceId;
			}
		}

		// The cache is cleared so that the fixed fallback id is not memoized and every source is
		// tried again on the next call.
		cachedDeviceId = null;
		return "0123456789ABCDEF";
	}

	public static EnhanceDevice buildDeviceInfo(Context context)
	{
		EnhanceDevice device = new EnhanceDevice();
		fillDeviceInfo(device, context );
		
		String deviceManufacturer = android.os.Build.MANUFACTURER;
		device.setDeviceManufacturer(deviceManufacturer );

		String deviceBrand = android.os.Build.BRAND;
		device.setDeviceBrand(deviceBrand );
		// Language and country joined by '-', for example "en-US"; an empty country gives "en-".
		String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		device.setLang(lang);
		device.setOsName("android");
		device.setOsVersion(android.os.Build.VERSION.RELEASE);
		device.setSdkVersion(android.os.Build.VERSION.SDK_INT);
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		int horizontalResolution = dm.widthPixels;
		int verticalResolution = dm.heightPixels;
		device.setHorizontalResolution(horizontalResolution);
		device.setVerticalResolution(verticalResolution);
		device.setDpi(dm.densityDpi);
		device.setDeviceIdType("unknown");
		try
		{
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The client version stays unset if the package lookup fails.
			device.setClientVersion(packageInfo.versionName );
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		device.setPackageName(context.getPackageName());
		device.setChannel(17085);
		device.setIsRoot(false);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		Log.d("SFUtils", "simState is " + tm.getSimState());
		// Any SIM state other than unknown or absent counts as having a SIM, for example a SIM
		// that is locked by a PIN.
		device.setHasSim((simState != TelephonyManager.SIM_STATE_UNKNOWN) && (simState != TelephonyManager.SIM_STATE_ABSENT));
		// The tablet flag comes from whether external storage is mounted, not from getDeviceType.
		device.setIsTablet(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
		boolean isLenovo = false;
		String deviceName = android.os.Build.MODEL;
		// The manufacturer, model and brand are lower-cased, and the flag is set if any of them
		// contains the vendor string; the brand is lower-cased only inside this block.
		if (deviceManufacturer != null && deviceName != null)
		{
			deviceManufacturer = deviceManufacturer.toLowerCase(Locale.getDefault());
			deviceName = deviceName.toLowerCase(Locale.getDefault());
			deviceBrand = deviceBrand.toLowerCase(Locale.getDefault());
			if (deviceManufacturer.contains("lenovo") || deviceName.contains("lenovo") || deviceBrand.contains("lenovo"))
				isLenovo = true;
		}
		device.setIsLenovo(isLenovo);
		return device;
	}

	/**
	 * Screens with a diagonal of 6.8 inches or more count as "pad". Lenovo
	 * devices use densityDpi instead of the exact x/y dpi.
	 */
	public static String getDeviceType(Context context)
	{
		String type = "phone";
		try
		{
			DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
			boolean lenovo = false;
			String manufacturer = android.os.Build.MANUFACTURER;
			if (manufacturer != null)
			{
				if (manufacturer.equalsIgnoreCase("lenovo"))
				{
					lenovo = true;
				}
			}
			// Pixels divided by dots per inch give inches: 1080x1920 at 480 dpi is 2.25x4, a
			// diagonal of about 4.59, so "phone"; 1600x2560 at 320 dpi is 5x8, about 9.43, so
			// "pad".
			float x = dm.widthPixels;
			float y = dm.heightPixels;

			float dpiY = 0;
			// Devices from the matched manufacturer use the bucketed densityDpi, while the others
			// use the measured ydpi and xdpi.
			if (lenovo)
				dpiY = dm.densityDpi;
			else
				dpiY = dm.ydpi;
			y /= dpiY;

			float dpiX = 0;
			if (lenovo)
				dpiX = dm.densityDpi;
			else
				dpiX = dm.xdpi;
			x /= dpiX;

			double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			if (screenInches >= 6.8)
			{
				type = "pad";
			}
		}
		catch (Exception e)
		{
		}
		// Any exception leaves the default "phone".
		return type;
	}

	/**
	 * Get the IPv4 address of the Wi-fi connection.
	 * 
	 * @param context : application context
	 * @return : IP v4 address, or null if Wi-fi is not available.
	 */
	private static String getWifiIpAddress(Context context)
	{
		// A null context gives null, so getIpAddress falls back to the interface scan.
		if (context == null)
		{
			return null;
		}
		
		// Get Wi-fi address.
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr == null)
		{
			logger.log("SFUtils", "Can not get WLan service.");
			return null;
		}
		else if(wifiMgr.isWifiEnabled() == false)
		{
			logger.log("SFUtils", "WLan is not enabled. No IP address got.");
			return null;
		}
		else 
		{
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			// An address of 0 is treated the same as having no connection info.
			if (wifiInfo == null || wifiInfo.getIpAddress() == 0)
			{
				logger.log("SFUtils", "Can not get WLan info.");
				return null;
			}
			// The low byte is the first octet, so 0x0100A8C0 becomes 192.168.0.1.
			int ipInt = wifiInfo.getIpAddress();
			// NOTE: IP address is in bytes swapped order.
			return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "." + ((ipInt >> 16) & 0xFF) + "." + ((ipInt >> 24) & 0xFF);
		}
	}

}
