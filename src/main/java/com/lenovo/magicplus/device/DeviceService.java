/*
 * Long-running started service that opens a device session through DeviceServiceManager and routes
 * PC commands, connection changes and files to helper tasks. onCreate creates the session, the web
 * server proxy, the monitors and the broadcast receiver. ServerListener then attaches callbacks as
 * each runtime part reports ready; onDiscoveryReady calls registerListeners, which records the
 * online USB and Wi-Fi devices and schedules the startup check. handleCommand dispatches by
 * msg_type and posts heavier work to background handlers. Connection state drives broadcasts and a
 * foreground notification with id 10000, and onDestroy detaches everything and reports recorded
 * devices offline.
 */
package com.lenovo.magicplus.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.BackgroundHandlers;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.service2.SafeServiceBridge;
import com.lenovo.magicplus.shell.ShellCommand;
import com.lenovo.magicplus.sound.SoundPlayer;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.PropertyUtils;
import com.lenovo.meplus.deviceservice.Device2;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;
import com.lenovo.meplus.deviceservice.DeviceServiceManager;
import com.lenovo.meplus.deviceservice.MeplusRuntime;
import com.lenovo.meplus.deviceservice.WebServerProxy;
import com.lenovo.meplus.deviceservice.superdevicelink.service.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceService extends Service {
	
	/**
	 * Set in onCreate only after the monitors are built, and cleared in onDestroy, so getInstance
	 * returns null outside that window.
	 */
	private static DeviceService instance = null;
	
	private SafeServiceBridge fileTransfer = null;
	DeviceHelper deviceNotifier = null;
	DeviceServiceApi deviceServer = null;
	WebServerProxy webServer = null;
	private ServerListener serverListener = new ServerListener();
	Context context = null;
	PackageManager packageManager;
	
	private NotificationManager notificationManager = null;
	/**
	 * Becomes true in registerListeners; respondToPc and onStartCommand check it before using the
	 * session, and volatile makes the write visible to threads that read it.
	 */
	private volatile boolean registered = false;
	volatile boolean ready = false;
	/**
	 * usbDevice and wifiDevice are filled by registerListeners; a non-null value drives
	 * hasUsbDevice, hasWifiDevice and the offline broadcasts in onDestroy.
	 */
	Device2 usbDevice = null;
	Device2 wifiDevice = null;
	StatusFlags statusFlags = new StatusFlags();
	SoundPlayer captureHelper = null;
	/**
	 * A QR code from the Start intent, kept so onDiscoveryReady can apply it if it arrived before
	 * discovery was ready.
	 */
	private String qrCodeResult = null;
	
	/**
	 * Receives message 3, which onCreate schedules 20 seconds after creation.
	 */
	final Handler handler = new ServiceHandler(this);
	
	private final MediaPlayer.OnCompletionListener completionListener = new LoopCompletionListener(this);
	MediaPlayer ringPlayer = null;
	
	final Runnable deviceCheckTask = new StartupTask(this);
	
	DeviceServiceCallback deviceCallback = new DeviceServiceCallback(this);
	WallpaperCallback statusCallback = new WallpaperCallback(this);
	RingtoneCallback socketCallback = new RingtoneCallback(this);
	DeviceServiceApi.DeviceListener connectionCallback = new DeviceStatusListener(this);
	
	private DeviceServiceApi.MessageListener deviceEventCallback = new DeviceMessageListener(this);
	
	private BroadcastReceiver actionReceiver = new ServiceReceiver(this);
	private MessageObserver wifiMonitor = null;
	private IncomingCallObserver incomingCallObserver = null;
	/**
	 * Stays "" until onDiscoveryReady stores the session's local id.
	 */
	static String serverId = "";
	
	public static DeviceService getInstance() {
		Logger.debug("DeviceService", "getInstance()  self = "+instance);
		return instance;
	}
	
	void uninstallApp(String msg_id, String from, String appPath) {
		Logger.info("DeviceService","UnInstallApp_task_id =" + msg_id + " device_id =" + from + " package_name =" + appPath);
		
		// When AppUtil2 reports no safe center, uninstall goes straight to AppUtil2.uninstallApk;
		// otherwise an UninstallTask carrying the message and device ids runs on the business1
		// handler.
		try {
			UninstallTask uninstallApkRunnable = new UninstallTask(
					this, appPath, msg_id, from);
			boolean safeCenter = AppUtil2.hasLenovoSafeCenter(context);
			if (!safeCenter) {
				AppUtil2.uninstallApk(context, appPath);
			}else {
				BackgroundHandlers.getBusiness1Handler().post(uninstallApkRunnable);
			}
		}catch (Exception e) {
			e.printStackTrace();
			Logger.info("DeviceService","UnInstallApp Error****error =" + e);
		}
		
		
	}
	
	
	final void installApp(String task_id, String deviceId, String apkPath, String file) {
		try {
			String installPath = apkPath;
			// The test is endsWith("lca") with no dot. If extraction fails, the original path is
			// kept and only logged; if it succeeds, the install switches to the path from
			// getExtractedApkPath.
			if(apkPath.endsWith("lca")) {
				File packagePath = AppUtil2.extractApkFromArchive(context, apkPath);
				if(packagePath == null) {
					Logger.debug("DeviceService", "extractInstallPackage error");
				}else {
					installPath = AppUtil2.getExtractedApkPath(apkPath);
				}
			}
			Logger.info("DeviceService","InstallApp task_id = " + task_id + " device_id =" + deviceId
						+ "  apk_path =" + apkPath +  " location = " + file);
			
			File apkfile= new File(installPath);
			// When the file does not exist, nothing further happens: no log and no task.
			if(apkfile.exists()){
				String packagePath = null;
				try {
					// If escaping throws, packagePath stays null and InstallTask receives null.
					packagePath = escapeShellArg(installPath);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				InstallTask installApkRunnable = new InstallTask(this, file, packagePath, apkfile,
						   installPath, task_id, deviceId);
				// The same branch as uninstallApp: without the safe center the file is opened
				// through AppUtil2.openLocalFile, otherwise InstallTask runs on business1.
				boolean safeCenter = AppUtil2.hasLenovoSafeCenter(context);
				if (!safeCenter) {
					AppUtil2.openLocalFile(context, installPath);
				}else {
					BackgroundHandlers.getBusiness1Handler().post(installApkRunnable);
				}
				
			}
		}catch (Exception e) {
			e.printStackTrace();
			Logger.info("DeviceService","Install Error****error =" + e);
		}
	}
	
	/**
	 * Puts a backslash before each character that is not a letter, digit, '/', '.' or '_'; for
	 * example "/sdcard/my app-1.apk" becomes "/sdcard/my\ app\-1.apk". The capacity of twice the
	 * length is the largest the result can grow to.
	 */
	private static String escapeShellArg(String arg) {
		StringBuilder sb = new StringBuilder(arg.length() * 2);
		for (int i = 0; i < arg.length(); i++) {
			char c = arg.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '/' && c != '.' && c != '_') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	private void handleSupportServices(JSONObject tjson) {
		try {
			// A missing "services" object throws here, so no flag is set and nothing is broadcast;
			// a missing key inside it only sets that flag to false.
			JSONObject js = tjson.getJSONObject("services");
			statusFlags.setUsbConnected(optBoolean(js, "playto", false));
			statusFlags.setWifiConnected(optBoolean(js, "backup", false));
			statusFlags.setFastScreenshot(optBoolean(js, "screencap", false));
			sendBroadcast(new Intent("com.lenovo.magicplus.action.NEW_SERVICE_ONLINE"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void handleWifiState(boolean bWifi) {
	}
	
	void broadcastOnline(boolean bConnected, Device2 dev, String strTranceiver) {
		Intent findintent = null;
		if (bConnected) {
			findintent = new Intent("com.lenovo.magicplus.action.PC_ONLINE");
			showConnectionNotification(true, dev, true);
			Logger.debug("DeviceService", "broadcastOnline device.getDeviceId() is: "
			        + dev.getDeviceId());
		} else {
			findintent = new Intent("com.lenovo.magicplus.action.PC_OFFLINE");
			showConnectionNotification(false, dev, true);
		}
		// dev may be null only on the offline path, because the online branch above dereferences
		// it for logging.
		String id = (dev == null) ? "" : dev.getDeviceId();
		String dName = (dev == null) ? "" : dev.getDeviceName();
		// "4" marks a USB link; onDestroy passes "6" for Wi-Fi and "4" for USB, and a null value
		// here throws.
		boolean isUSB = strTranceiver.equals("4");
		String version = "test version";
		findintent.putExtra("device_id", id);
		findintent.putExtra("device_name", dName);
		findintent.putExtra("usb", isUSB);
		findintent.putExtra("build_version", version);
		findintent.putExtra("wificode", true);
		findintent.putExtra("2dcode", true);
		findintent.putExtra("backup", true);
		deviceNotifier.updateDeviceStatus(bConnected, id, dName, isUSB,
		        version);
		Logger.debug("DeviceService", "broadcastOnline bConnected " + bConnected
		        + " isUSB " + isUSB);
		// context is cleared at the end of onDestroy, and after that the broadcast is skipped.
		if (context != null) {
			context.sendBroadcast(findintent);
		}
	}
	
	void postDeviceState(boolean bConnect, String dev) {
		VisibilityTask visibilityRunnable = new VisibilityTask(this, bConnect,
		        dev);
		BackgroundHandlers.getBusiness1Handler().post(visibilityRunnable);
	}
	
	/**
	 * Returns the parsed value or defVal when the key is missing or not a boolean; org.json's
	 * getBoolean also accepts the strings "true" and "false" in any case.
	 */
	private boolean optBoolean(JSONObject js, String name, boolean defVal) {
		try {
			defVal = js.getBoolean(name);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return defVal;
	}
	
	
	private void handleApkMove(String deviceId, String msg) {
		InstallAppTask installAppRunnable = new InstallAppTask(DeviceService.this, msg, deviceId);
		BackgroundHandlers.getBusiness1Handler().post(installAppRunnable);
	}
	
	
	
	final void handleCommand(String deviceId, String fromDevId, String msgId, String msg) {
		// apk_move is compared case-sensitively and the other types ignore case, so
		// {"msg_type":"Ignore_Call"} ends the call while "APK_MOVE" falls through to
		// dispatchMessage. A missing or unknown type also goes to dispatchMessage.
		JSONObject jsonMsg = JsonUtils.parseJsonObject(msg);
		String msgType = JsonUtils.getString(jsonMsg, "msg_type");
		if (msgType != null && msgType.equals("apk_move")) {
			handleApkMove(deviceId, msg);
		}else if(msgType != null && msgType.equalsIgnoreCase("enable_fast_screenshot")) {
			enableFastScreenshot(deviceId);
		}else if(msgType != null && msgType.equalsIgnoreCase("ignore_call")) {
			AppUtil2.endPhoneCall(this, false);
		}else if(msgType != null && msgType.equalsIgnoreCase("support_service")) {
			handleSupportServices(jsonMsg);
		}else if(msgType != null && msgType.equalsIgnoreCase("APK_SHA1")) {
			Intent app_shal = new Intent("com.lenovo.leplus.providers.SHA1_SCAN");
			// The whole raw message, not a parsed list, is passed as package_names.
			app_shal.putExtra("package_names", msg);
			startService(app_shal);
		}
		else {
			deviceNotifier.dispatchMessage(deviceId, fromDevId, msgId, msg);
		}
	}
	
	
	
	
	final String readProperty(String fname) {
		// "port" serves as the not-set marker, so a property that is absent or literally "port" in
		// any case falls back to the first line of /sdcard/<fname>. For example, a file holding
		// "8080" yields "8080", an empty file yields "", and a missing file or a read error yields
		// "".
		String value = PropertyUtils.get(fname, "port");
		if (value.equalsIgnoreCase("port")) {
			String property = "/sdcard/" + fname;
			File file = new File(property);
			if (file.exists()) {
				FileReader reader = null;
				String info;
				try {
					reader = new FileReader(property);
					BufferedReader bReader = new BufferedReader(reader);
					info = bReader.readLine();
					bReader.close();
					if (info == null) {
						info = "";
					}
					return info;
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				Logger.debug("DeviceService", "getProperty " + property + " no found");
			}
			value = "";
		}
		return value;
	}
	
	private void enableFastScreenshot(String deviceId) {
		ScreencapTask screencapTask = new ScreencapTask(this, deviceId);
		BackgroundHandlers.getBusiness1Handler().post(screencapTask);
	}
	
	final void startMonitors() {
		// One try block covers all three steps, so an exception in an earlier registration skips
		// the later ones.
		try {
			wifiMonitor.register();
			incomingCallObserver.registerObserver();
			incomingCallObserver.registerPhoneStateListener();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void stopMonitors() {
		try {
			wifiMonitor.unregister();
			incomingCallObserver.unregisterObserver();
			incomingCallObserver.unregisterPhoneStateListener();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void broadcastMessage(String msg) {
		Logger.debug("DeviceService", "broadcastMessageToAllDevice() iMeplus ="
		        + deviceServer + " msg =" + msg);
		// After onDestroy sets deviceServer to null, this is a no-op.
		if (deviceServer != null) {
			deviceServer.broadcastMessage(msg);
		}
	}
	
	public void respondToPc(String dstDevId, String msg) {
		// Replies go out only after registerListeners has run, and they are sent through
		// bindDevice.
		if (deviceServer != null && registered) {
			try {
				deviceServer.bindDevice(dstDevId, msg);
				Logger.info("DeviceService", "responseToPc dstDevId =" + dstDevId
				        + " response =" + msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showConnectionNotification(boolean bConnected, Device2 dev,boolean bUsb) {
		// In that app-store version range, connecting only enters the foreground with a bare
		// Notification and skips the detailed one.
		if(AppUtil2.isAppStoreVersionInRange(context) && bConnected) {
			startForeground(10000, new Notification());
			return;
		}
		
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (bConnected) {
			// On the connected path dev must be non-null; the disconnected path never reads it,
			// which is why onDestroy can pass null.
			String nickName = dev.getFlags().isUsb() ? "USB" : "WIFI";
			String titleStr = context.getResources().getString(R.string.magic_connected_title, nickName);
			String textStr = context.getResources().getString(R.string.magic_connected_summary);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.icon = R.drawable.magicplus_ee_icon_online_mini;
			notification.tickerText = textStr;
			notification.when = System.currentTimeMillis();
			
			Intent intentNotification = new Intent();
			boolean launcher = AppUtil2.isAppStoreInstalledSystem(context);

			if (launcher) {
				intentNotification.setAction("com.lenovo.magicplus.action.MAINUI");
				intentNotification.putExtra("bConnected", true);
				intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intentNotification.setAction(Intent.ACTION_VIEW);
				intentNotification.setData(Uri.parse("magicplus://ptn/page.do?magicplus_connect=true"));
				intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentNotification.putExtra("bConnected", true);
			}
			// Id 10000 serves as the request code, the foreground id and the notify id, so each
			// call replaces the previous notification, and FLAG_UPDATE_CURRENT refreshes the
			// existing PendingIntent's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 10000, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.setLatestEventInfo(context, titleStr, textStr, pendingIntent);
			startForeground(10000, notification);
			notificationManager.notify(10000, notification);
		}else {
			// Disconnecting leaves the foreground, removes the notification, and cancels the id as
			// well.
			stopForeground(true);
			notificationManager.cancel(10000);
		}
		
	}
	
	/** ring_device from the PC: plays the phone's ringtone; the player rewinds when it ends. */
	final void ring() {
		try {
			// The player is built and prepared synchronously once, then reused across calls.
			if (ringPlayer == null) {
				ringPlayer = new MediaPlayer();
				ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				ringPlayer.setDataSource(context, Settings.System.DEFAULT_RINGTONE_URI);
				ringPlayer.setOnCompletionListener(completionListener);
				ringPlayer.prepare();
			}
			// A ring request that arrives while the tone is playing does not restart it.
			if (!ringPlayer.isPlaying()) {
				ringPlayer.start();
			}
		} catch (Exception e) {
			Logger.debug("DeviceService", "ring " + e);
			// After any failure the player is released and cleared, so the next ring builds a new
			// one.
			if (ringPlayer != null) {
				ringPlayer.release();
			}
			ringPlayer = null;
		}
	}

	public int getDeviceState(String msg) {
		// Called with the QR code result from onStartCommand or onDiscoveryReady.
		return deviceServer.checkDevice(msg);
	}
	
	public String getServerId() {
		return serverId;
	}
	
	
	
	/**
	 * Runs from onDiscoveryReady and, from then on, marks the session as registered before the
	 * listeners are attached.
	 */
	public void registerListeners() {
		Logger.verbose("DeviceService", "registlistener()****** iMeplus =" + deviceServer);
		registered = true;
		deviceServer.setDeviceListener(connectionCallback);
		deviceServer.setMessageListener(deviceEventCallback);
		try {
			Device2 deviceLocal = deviceServer.getDevice(deviceServer.getLocalId());
			// mplusUsb is false when the local device or its flags are null; a remote USB device
			// counts only when this is true.
			boolean mplusUsb = deviceLocal == null ? false
					: deviceLocal.getFlags() == null ? false : deviceLocal.getFlags().isUsb();
			List<Device2> listDevices = deviceServer.getDevices();
			if (listDevices != null) {
				for(int i =0;i<listDevices.size();i++) {
					// If several online devices match, the last one in list order is kept; any
					// exception ends the scan early, but the startup task below is still posted.
					if(listDevices.get(i) != null && listDevices.get(i).getState() == DeviceServiceManager.OnlineState.ONLINE) {
						Logger.verbose("DeviceService", "checkDevice()#######!!!!!######devname ="+listDevices.get(i).getDeviceName());
						if(listDevices.get(i).getFlags().isUsb() && mplusUsb) {
							Logger.verbose("DeviceService", "checkUsbConnect() OK ##########!!!!!#######devname ="+listDevices.get(i).getDeviceName());
							usbDevice = listDevices.get(i);
						}
						if (listDevices.get(i).getFlags().isWifi()) {
							Logger.verbose("DeviceService", "checkWifiConnect() OK ######!!!!!#######devname ="+listDevices.get(i).getDeviceName());
							wifiDevice = listDevices.get(i);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// StartupTask runs 6 seconds later on business0, and onDestroy removes it if it is still
		// pending.
		BackgroundHandlers.getBusiness0Handler().postDelayed(deviceCheckTask, 1000 * 6);
		Logger.verbose("DeviceService", "------------ register message listener.---------------");
	}
	
	/**
	 * Holds the three service flags set by handleSupportServices; reset clears all of them.
	 */
	public static final class StatusFlags {
		private boolean usbConnected = false;
		private boolean wifiConnected = false;
		private boolean fastScreenshot = false;
		
		public void reset() {
			usbConnected = false;
			wifiConnected = false;
			fastScreenshot = false;
		}
		
		public void setUsbConnected(boolean b) {
			usbConnected = b;
		}
		
		public void setWifiConnected(boolean b) {
			wifiConnected = b;
		}
		
		public void setFastScreenshot(boolean b) {
			fastScreenshot = b;
		}
	}
	
	public boolean hasWifiDevice() {
		return wifiDevice != null;
	}
	
	public boolean hasUsbDevice() {
		return usbDevice != null;
	}
	
	/**
	 * Added to DeviceServiceManager and passed to WebServerProxy in onCreate; each callback wires
	 * this service into one runtime part as that part becomes ready.
	 */
	private final class ServerListener implements DeviceServiceManager.RuntimeListener, MeplusRuntime.RuntimeListener {

		@Override
		public void onDiscoveryReady() {
			registerListeners();
			fileTransfer.registerDeviceService(deviceServer);
			deviceNotifier.setRemoteService(deviceServer);
			// A code that arrived before discovery was ready is applied here, because
			// onStartCommand applies it only once registered is true.
			if(qrCodeResult != null) {
				getDeviceState(qrCodeResult);
			}
			serverId = deviceServer.getLocalId();
		}

		@Override
		public void onSocketReady() {
			Logger.debug("DeviceService", "MAGICPLUS onSocketServerReady iMeplus ="
			        + String.valueOf(deviceServer));
			// onDestroy removes the connection and transfer listeners using these same instances.
			deviceServer.setChannelListener(deviceCallback);
			deviceServer.addConnectionListener(statusCallback);
			deviceServer.addTransferListener(socketCallback);
		}

		@Override
		public void onDeviceDiscoveryServiceReady() {
		}

		// the web server takes the PC's HTTP requests to the same callbacks as the socket server
		@Override
		public void onWebServerServiceReady() {
			webServer.registerAppManageListener(deviceCallback);
			webServer.registerWallpaperListener(statusCallback);
			webServer.registerRingtoneListener(socketCallback);
		}
		
		
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null refuses binding; the service runs only when started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ready = false;
		context = this;
		captureHelper = new SoundPlayer(context);
		// The listener is added before the session is created, so it is in place for the session's
		// runtime callbacks.
		DeviceServiceManager.getInstance().addListener(serverListener);
		deviceServer = DeviceServiceManager.getInstance().createSession(context, "meplusphone", "appSignature", "meplusphone");
		webServer = new WebServerProxy(context, serverListener);
		packageManager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(context.getPackageName(), 
					0);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			Logger.debug("DeviceService", "DeviceService onCreate.. " + info.versionCode);
		}
		try {
			wifiMonitor = new MessageObserver(this);
			incomingCallObserver = new IncomingCallObserver(this);
		}catch (Exception e) {
			e.printStackTrace();
			this.stopSelf();
			// Returning here leaves instance null and skips the receiver registration.
			return;
		}
		instance = this;
		AnalyticsTracker.getInstance().smartInitialize(context);
		// Removing first leaves only one pending message 3.
		handler.removeMessages(3);
		handler.sendEmptyMessageDelayed(3, 20000);
		try {
			fileTransfer = new SafeServiceBridge(this);
			deviceNotifier = DeviceHelper.getInstance(this);
		}catch (Exception e) {
			e.printStackTrace();
			stopSelf();
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.magicplus.device.DeviceService.QUERY_STATE");
		filter.addAction("com.lenovo.magicplus.action.START_WIFI");
		filter.addAction("com.lenovo.magicplus.action.STOP_WIFI");
		filter.addAction("com.lenovo.magicplus.action.USB_STATE");
		filter.addAction("com.lenovo.magicplus.receivefile");
		// The "exit" action is handled only when the app store is not installed as a system app.
		if(!AppUtil2.isAppStoreInstalledSystem(this)) {
			filter.addAction("exit");
		}
		registerReceiver(actionReceiver, filter);
		Intent animationStart = new Intent("com.lenovo.magicplus.action.SERVICE_START");
		context.sendBroadcast(animationStart);
	}
	
	@Override
	public void onDestroy() {
		Logger.debug("DeviceService", "onDestroy()");
		super.onDestroy();
		// Teardown runs in this order: ringer, startup task and receiver, monitors and file
		// transfer, session listeners and session, then web server. Each try block stops at its
		// first exception.
		if (ringPlayer != null) {
			ringPlayer.release();
			ringPlayer = null;
		}
		Handler handler = BackgroundHandlers.getBusiness0Handler();
		try {
			handler.removeCallbacks(deviceCheckTask);
			unregisterReceiver(actionReceiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			instance = null;
			stopMonitors();
			fileTransfer.onDestroy();
			fileTransfer = null;
			stopService(new Intent("com.lenovo.leplus.providers.AppsService"));
			if (deviceServer != null) {
				Logger.debug("DeviceService", "onDestroy() iMeplus");
				deviceServer.removeDeviceListener(connectionCallback);
				deviceServer.removeMessageListener(deviceEventCallback);
				deviceServer.removeConnectionListener(statusCallback);
				deviceServer.removeTransferListener(socketCallback);
				if (serverListener != null) {
					DeviceServiceManager.getInstance().removeListener(
					        serverListener);
				}
				deviceServer.stop();
				deviceServer = null;
			}
			webServer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// These run before context is cleared, so the offline broadcasts are still sent; USB uses
		// "4", which sets the usb extra to true.
		if (hasWifiDevice()) {
			broadcastOnline(false, wifiDevice, "6");
		}
		if (hasUsbDevice()) {
			broadcastOnline(false, usbDevice, "4");
		}
		if (deviceNotifier != null) {
			deviceNotifier.release();
		}
		// The disconnected path ignores dev, so null is acceptable here.
		showConnectionNotification(false, null, false);
		deviceNotifier = null;
		context = null;
		wifiMonitor = null;
		incomingCallObserver = null;
		ShellCommand.resetInstance();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, gives a null action and skips every branch.
		String action = intent == null ? null : intent.getAction();
		Logger.debug("DeviceService", "onStartCommand " + action);
		if (action != null) {
			if (action.equals("com.lenovo.magicplus.device.DeviceService.Start")) {
				// This overwrites any earlier code, and it is null when the extra is absent.
				qrCodeResult = intent.getStringExtra("qr_code_result");
				// a code scanned while the session is up is dialled now; else once discovery is ready
				if (qrCodeResult != null && registered) {
					getDeviceState(qrCodeResult);
				}
			}else if(action.equals("com.lenovo.magicplus.device.DeviceService.Stop")) {
				this.stopSelf();
				// Stop returns the default result instead of START_STICKY.
				return super.onStartCommand(intent, flags, startId);
			}else if(action.equals("com.lenovo.magicplus.device.DeviceService.StartByWelcome")) {
			}
		}
		if(intent == null) {
			intent = new Intent();
		}
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug("DeviceService", "main onunBind...");
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
	
}
