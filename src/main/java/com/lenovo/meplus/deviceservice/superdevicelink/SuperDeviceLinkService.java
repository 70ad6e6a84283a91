/*
 * Android Service that hosts the device-link layer and routes messages between devices. onCreate
 * loads preferences and a stored device id, then copies a config asset and registers network and
 * internal-message receivers. It then fills the local device record, registers an LsfLinkBus
 * channel and starts a background init thread. Outgoing messages pass through sendToDevice, which
 * checks the requested channel against the destination's capability bits (4, 2, 1). It then lets
 * chooseRoute pick the highest bit that both ends support. The destroyed flag is read and written
 * under the service's own monitor, so sends stop once onDestroy runs. The static authInfo array
 * carries user id, token and device id between the methods that read and fill it.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MessageBuilder;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.StringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.BaseChannel;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.MagicAuthManager;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.SuperDeviceLinkApi;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.TokenManager;
import com.lenovo.meplus.deviceservice.superdevicelink.service.channel.LsfLinkBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SuperDeviceLinkService extends Service {
    private static final String TAG = "superdevicelink";
    private static final String SHARED_PREFERENCES_CONFIG_XML = "config.xml";
    LogUtils logger = null;
    /**
     * destroyed is only touched inside synchronized(this) or synchronized methods; initializing is
     * set through setInitializing and polled by exitService.
     */
    private boolean initializing = false, destroyed = false;
    boolean control3gEnabled = false;
    Context appContext = null;
    String buildVersion;
    private String protocolVersion;
    static String unsetValue = "-65535";
    static String unsetRoute = "-65535";
    static String unsetChannel = "-65535";
    /**
     * Slots used here: 0 user id and device name, 1 access token, 3 brand, 4 device id. The array
     * is static, so every instance of the service shares it.
     */
    static String[] authInfo = new String[7];
    private static int[] channelMasks = new int[4];
    private final SuperDeviceLinkApi deviceManager = SuperDeviceLinkApi.getInstance();
    private TelephonyManager telephonyManager = null;
    SharedPreferences prefs;
    List<SFServiceInfo> serviceInfoList = new ArrayList<SFServiceInfo>();
    Vector<SF3GCtrlListener> listeners = new Vector<SF3GCtrlListener>();
    private NetworkStatusReceiver networkReceiver = new NetworkStatusReceiver();
    private InternalMsgReceiver messageReceiver = new InternalMsgReceiver();
    private BaseChannel linkHandler = null;
    /**
     * The service clears this registry's listeners in onDestroy.
     */
    ListenerRegistry shutdownHelper = new ListenerRegistry();

    /**
     * Field mask used by startChannels and fillDeviceInfo; it starts at 0. chooseRoute declares a
     * local of the same name that hides it.
     */
    private int channelMask = 0;

    Thread initThread = null;

    private MeplusSocketServer socketServer = new MeplusSocketServer();

    static {
        channelMasks[0] = -65535;
        channelMasks[1] = -65535;
        channelMasks[2] = -65535;
        channelMasks[3] = -65535;
    }

    /**
     * Turns a login result into a capability bit: a result of 0 gives 1, and any other value gives
     * 0.
     */
    private int invertBit(int i) {
        return i == 0 ? 1 : 0;
    }

    /**
     * Returns -1 when the service is destroyed, when the requested channel is not in the
     * destination's version bits, or when no route exists. Otherwise it returns sendMessage's
     * result. A channel of 0 lets chooseRoute pick freely.
     */
    final int sendToDevice(String destId, String topic, String content,
                           String data, int channel) throws RemoteException {
        logger.log(TAG,
                "SuperDeviceLinkService: toDevice " + destId
                        + ", body " + data);

        synchronized (this) {
            if (destroyed) {
                return -1;
            }
        }

        int chnLock = 0;
        if (channel != 0) {
            SFDeviceInfo destInfo = getDeviceManager().getDeviceInfo(destId);
            if (destInfo == null || (destInfo.getVersion() & channel) == 0) {
                logger.log(TAG,
                        "SuperDeviceLinkService: app chooose a bad channel-------> "
                                + channel);
                return -1;
            }
            // Locks every bit the caller did not ask for, so chooseRoute can only pick a requested
            // one. For example, channel 2 gives 2 ^ 7 = 5, which locks 4 and 1 and leaves route
            // "2". Channel 6 gives 1, which leaves 4 and 2.
            chnLock = channel ^ 7;
        }

        DiscardingStringCollector stringCollector = new DiscardingStringCollector();
        stringCollector.fromDevice = getDeviceManager().getSelfId();
        stringCollector.toDevice = destId;
        stringCollector.channel = chooseRoute(destId, chnLock, channel);
        stringCollector.serviceName = topic;
        stringCollector.senderName = topic;
        stringCollector.clientName = content;
        stringCollector.content = data;
        logger.log(TAG,
                "SuperDeviceLinkService: sendMessage to:  " + stringCollector.toDevice + " Channel: " + stringCollector.channel + " content: " + stringCollector.content);

        // "100" is chooseRoute's value for no usable route.
        if ("100".equals(stringCollector.channel))
            return -1;
        // When the destination is this device, the message goes through sendMessage with the local
        // flag set.
        if (destId.equals(getDeviceManager().getSelfId()))
            return getDeviceManager().sendMessage(stringCollector, true);

        return getDeviceManager().sendMessage(stringCollector, false);
    }

    /**
     * Reports "wifi" or "mobile" from the active network's type name, checking wifi first; a
     * missing or unavailable network, or any other type, gives "none".
     */
    private String getNetworkType(Context context) {
        //First check network status
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkinfo = manager.getActiveNetworkInfo();

        if (networkinfo != null && networkinfo.isAvailable()) {
            if (networkinfo.getTypeName().contains("WIFI") || networkinfo.getTypeName().contains("wifi")) {
                logger.log(TAG,
                        "SuperDeviceLinkService: checkAvailableNetworkType----------wifi");
                return "wifi";
            }
            if (networkinfo.getTypeName().contains("MOBILE") || networkinfo.getTypeName().contains("mobile")) {
                logger.log(TAG,
                        "SuperDeviceLinkService: checkAvailableNetworkType---------mobile");
                return "mobile";
            }
        }
        logger.log(TAG,
                "SuperDeviceLinkService: checkAvailableNetworkType------no network");
        return "none";
    }

    private String chooseRoute(String mac, int chnLock, int up) {
        // Capability bits of this device; each route bit must be present here as well as on the
        // peer.
        int channelMask = getDeviceManager().getDeviceInfo(getDeviceManager().getSelfId())
                .getVersion();
        int dbits = 0;
        SFDeviceInfo dinfo = getDeviceManager().getDeviceInfo(mac);
        if (dinfo != null)
            dbits = dinfo.getVersion();
        else if (channelMask == 4) {
            logger.log(TAG,
                    "SuperDeviceLinkService: USB mode Can't get remote device info, set directly");
            dbits = 4;
        }
        // Take the highest channel bit that is not locked and that both ends support; "100" means no route
        String route;
        // Bit 4 is granted only from the peer's own bits, while bits 2 and 1 also accept the
        // caller's requested bits in up. For example, with lock 0, peer 6 and self 3, bit 4 fails
        // on self and route "2" is chosen.
        if ((chnLock & 4) == 0 && (dbits & 4) != 0 && (channelMask & 4) != 0) {
            route = "4";
        } else if ((chnLock & 2) == 0 && ((dbits | up) & 2) != 0 && (channelMask & 2) != 0) {
            route = "2";
        } else if ((chnLock & 1) == 0 && ((dbits | up) & 1) != 0 && (channelMask & 1) != 0) {
            route = "1";
        } else {
            route = "100";
        }
        logger.log(TAG, "SuperDeviceLinkService: mask: " + chnLock + " routes: "
                + dbits + " " + channelMask + " cause route: " + route);
        return route;
    }

    void setInitializing(boolean b) {
        initializing = b;
    }

    /**
     * info[0] supplies both name and serial. The first login always uses mask 3; a second login
     * follows only when a network is present.
     */
    int[] startChannels(String[] info) {
        String netType = getNetworkType(appContext);
        getDeviceManager().getLaunchBus().getSelfInfo().deviceName = info[0];
        getDeviceManager().getLaunchBus().getSelfInfo().serialNumber = info[0];
        // Log in the local channels first, then all channels once a network is available
        logger.log("superdevicelink",
                "SuperDeviceLinkService: start with usb only mode");
        int[] ist = getDeviceManager().loginWithParams(false, info, 3);
        // Maps the three login results to bits 4, 2 and 1. For example, results {0,1,0} give 4|0|1
        // = 5, and any set bit marks the device online.
        int loginMask = invertBit(ist[0]) << 2
                | invertBit(ist[1]) << 1
                | invertBit(ist[2]);
        getDeviceManager().getLaunchBus().getSelfInfo().setVersion(loginMask);
        if (loginMask != 0)
            getDeviceManager().getLaunchBus().getSelfInfo().state = "online";
        // On mobile with 3G control on, the second login passes false; every other network passes
        // true. The returned array is from the last login performed, and only the first login's
        // results set the version bits.
        if (!netType.equals("none")) {
            if (netType.equals("mobile")
                    && is3GControlEnabled()) {
                logger.log("superdevicelink", "SuperDeviceLinkService:  start with stream control mode");
                ist = getDeviceManager().loginWithParams(false, info, channelMask);

            } else {
                logger.log("superdevicelink", "SuperDeviceLinkService:  >>>>>>>>>>>>>>>>>>>>>start with all channel mode<<<<<<<<<<<<<<<<<<< ");
                ist = getDeviceManager().loginWithParams(true, info, channelMask);
            }

        }
        return ist;
    }


    /**
     * Copies an asset into the app's private file of the same name, replacing what is there. The
     * length is taken from available(), and IO and other errors are printed and swallowed.
     */
    private void copyAssetToFile(String fileName) {
        try {
            InputStream input = appContext.getAssets().open(fileName);
            FileOutputStream output = appContext.openFileOutput(fileName, MODE_PRIVATE);
            ReadableByteChannel source = Channels.newChannel(input);
            FileChannel destination = output.getChannel();

            int size = input.available();
            int progress = 0;
            int cache_size = 1024;
            // Copies in 1024-byte steps with the last step trimmed to the remainder. For example,
            // size 2500 transfers 1024 at 0, 1024 at 1024 and 452 at 2048.
            while (progress < size) {
                if ((progress + cache_size) < size)
                    destination.transferFrom(source, progress, cache_size);
                else
                    destination.transferFrom(source, progress, size - progress);
                progress += cache_size;
            }
            source.close();
            destination.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so two calls cannot both start threads. A destroyed service never starts one.
     */
    private synchronized void initService(final boolean reset) {
        logger.log("superdevicelink",
                "SuperDeviceLinkService: ready to init service... run times: "
                        + initRunCount++);
        if (destroyed) {
            logger.log("superdevicelink",
                    "core service has been destroyed, return;");
            return;
        }

        // Interrupts any earlier init thread and drops it, so only the newest ServiceStatusThread
        // is referenced.
        if (initThread != null) {
            initThread.interrupt();
            initThread = null;
        }
        // Set before the thread starts so exitService sees the init as in progress from the first
        // moment.
        setInitializing(true);

        initThread = new ServiceStatusThread(this, reset);
        initThread.start();
    }

    /**
     * params uses the authInfo layout: 0 gives name and serial, 3 brand, 4 device id. The record
     * starts offline until startChannels marks it online.
     */
    private void fillDeviceInfo(String[] params) {
        SFDeviceInfo local = getDeviceManager().getLaunchBus().getSelfInfo();
        local.deviceName = params[0];
        local.deviceId = params[4];
        local.serialNumber = params[0];
        local.address = DeviceUtils.getDeviceModel(appContext);
        local.type = DeviceUtils.getDeviceType(appContext);
        local.sessionKey = "1";
        // The device's IP address is stored in mac and copied into the DeviceCache local record so
        // both agree.
        local.mac = DeviceUtils.getIpAddress(appContext);
        DeviceCache.getInstance().getLocalDevice().getDeviceInfo().mac = local.mac;
        local.model = "8223";
        local.brand = params[3];
        local.location = Environment.getExternalStorageDirectory()
                .getPath() + "/MagicplusDefault/";
        // group carries protocolVersion, ssid carries buildVersion, and ip carries the build model
        // string.
        local.group = protocolVersion;
        local.ssid = buildVersion;
        local.state = "offline";
        local.ip = Build.MODEL;
        String type = getNetworkType(appContext);
        // With no network the version becomes ~channelMask & 4; with the field at 0 that is 4, USB
        // only. With a network the version is left as it was.
        if (type.equals("none")) {
            local.setVersion(~channelMask & 4);
        }
    }

    /**
     * Counts initService calls for logging only; it is static, so the count spans service
     * instances.
     */
    private static int initRunCount = 0;

    final boolean isInitializing() {
        return initializing;
    }

    private boolean is3GControlEnabled() {
        return control3gEnabled;
    }

    /**
     * Loads user id and token from preferences into authInfo. It calls the auth server only when
     * either one is empty or "refreshed" is false, and sends authInfo[4] as the device id.
     */
    final void refreshToken() {
        authInfo[0] = prefs.getString("userID", "");
        authInfo[1] = prefs.getString("accessToken", "");

        if (authInfo[0].isEmpty() ||
                authInfo[1].isEmpty() ||
                !prefs.getBoolean("refreshed", false)
                ) {
            logger.log(TAG, "SuperDeviceLinkService: refresh id & token : "
                    + authInfo[0]);

            MagicAuthManager ma = MagicAuthManager.getInstance(this);
            String result = ma.refreshSession(this, authInfo[4]);

            JSONTokener jsonTokener = new JSONTokener(result);
            JSONObject jsonObject;
            try {
                jsonObject = (JSONObject) jsonTokener.nextValue();
                // Only a "result" of "0" updates authInfo and preferences and broadcasts
                // token_update; any other result leaves the stored values in authInfo.
                if (jsonObject.optString("result").equals("0")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    authInfo[0] = dataObject.optString("userID");
                    authInfo[1] = dataObject.optString("accessToken");
                    String refreshToken = dataObject.optString("refreshToken");

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userID", authInfo[0]);
                    editor.putString("accessToken", authInfo[1]);
                    editor.putString("refreshToken", refreshToken);
                    // Once "refreshed" is stored with a non-empty id and token, later calls skip
                    // the network refresh.
                    editor.putBoolean("refreshed", true);
                    editor.commit();
                    logger.log(TAG, "SuperDeviceLinkService: userID=" + authInfo[0]);
                    sendBroadcast(new Intent("com.lenovo.magicplus.token_update"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs in onCreate before fillDeviceInfo, so slot 4 already holds the device id when the local
     * record is filled.
     */
    private void resetAuthInfo() {
        authInfo[0] = "";
        authInfo[1] = "";
        authInfo[4] = DeviceUtils.getDeviceId(this);
    }

    /**
     * Sends the local device record to every known device id with channel 0, so each gets its own
     * route. A RemoteException for one device does not stop the loop; any other exception ends it
     * and is logged.
     */
    final void sendDeviceUpdate() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
        }
        logger.log(TAG, "SuperDeviceLinkService: sendDeviceUpdateMessage");
        try {
            String content = MessageBuilder.buildDeviceUpdate(DeviceCache.getInstance().getLocalDevice());
            SuperDeviceLinkApi deviceManager = getDeviceManager();
            if (deviceManager != null) {
                List<String> deviceList = deviceManager.getDeviceIds();
                if (deviceList != null && !deviceList.isEmpty()) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        try {
                            sendToDevice(
                                    deviceList.get(i),
                                    "launch_service",
                                    "launch_service",
                                    content, 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(TAG, e.toString());
        }
    }

    /**
     * Waits at most five 300 ms sleeps, about 1.5 s, for initializing to clear, then shuts down
     * anyway. For example, i counts 5 to 0 across five sleeps and the sixth check breaks. The
     * final deviceManager field keeps the instance it got at construction even after
     * resetInstance.
     */
    final void exitService() {
        int i = 5;
        while (isInitializing()) {
            if (i-- == 0) {
                break;
            }
            try {
                Thread.sleep(300);
                logger.log(TAG,
                        "SuperDeviceLinkService: SuperDeviceLink service waiting for exiting......"
                                + i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        getDeviceManager().connect(true, 0);
        getDeviceManager().resetRouter();
        SuperDeviceLinkApi.resetInstance();
        logger.log(TAG, "SuperDeviceLinkService: SuperDeviceLink service exited.");
    }

    /**
     * Replaces all capability bits with 4 alone, so chooseRoute can then offer only the USB route.
     */
    final void enableUsbRoute() {
        getDeviceManager().getLaunchBus().getSelfInfo().setVersion(4);
    }

    /**
     * Routes with no lock and no requested channel, so only the two ends' capability bits decide;
     * the return value is always 0.
     */
    public int fillMessage(StringCollector msg, String fromId, String toId,
                           String category, String body, String action, String type) {
        msg.fromDevice = fromId;
        msg.toDevice = toId;
        msg.channel = chooseRoute(toId, 0, 0);
        msg.senderName = category;
        msg.clientName = action;
        msg.serviceName = category;
        msg.addItem(type);
        return 0;
    }

    public SuperDeviceLinkApi getDeviceManager() {
        return deviceManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i("start", "onCreate : " + System.currentTimeMillis());
        super.onCreate();
        synchronized (this) {
            destroyed = false;
        }
        String ds;
        appContext = getApplicationContext();

        // Preferences are loaded before the logger and every later step that reads or writes them.
        prefs = getSharedPreferences(SHARED_PREFERENCES_CONFIG_XML,
                Context.MODE_PRIVATE);
        logger = LogUtils
                .create(
                        "SDLService",
                        "1".equals(DeviceUtils.readConfigValue(
                                appContext, "save_log", "[sdk]")));

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        //Get device id
        ds = prefs.getString("device_id", "");
        if (TextUtils.isEmpty(ds)) {
            ds = DeviceUtils.getDeviceId(appContext);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("device_id", ds);
            edit.commit();
            logger.log(TAG,
                    "SuperDeviceLinkService: No stored device id,get it = "
                            + ds);
        }

        DeviceUtils.setCachedDeviceId(ds);
        logger.log(TAG, "SuperDeviceLinkService: device id = " + ds);
        copyAssetToFile("sdk_config.ini");

        //get build version
        PackageInfo pi;
        try {
            pi = appContext
                    .getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            buildVersion = String.valueOf(pi.versionCode);
            logger.log(TAG, "SuperDeviceLinkService: build_version: "
                    + buildVersion);
        } catch (PackageManager.NameNotFoundException e) {
            logger.log(TAG,
                    "SuperDeviceLinkService: Can't find protocol version, Use default");
            buildVersion = "0";
        }

        protocolVersion = "3";
        logger.log(TAG, "SuperDeviceLinkService: Protocol version: "
                + protocolVersion);
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(messageReceiver, new IntentFilter("com.lenovo.meplus.sdk.message"));

        // 3G control defaults to on when the key has never been written.
        control3gEnabled = prefs.getBoolean("3GCtrl", true);
        getDeviceManager().init(this);
        resetAuthInfo();
        // Fills the local record from authInfo just after resetAuthInfo, so slot 4 already holds
        // the device id.
        fillDeviceInfo(authInfo);
        linkHandler = new LsfLinkBus(this);
        // The link channel is registered before initService starts the init thread.
        getDeviceManager().registerService(linkHandler);

        /*register phone status*/
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        logger.log(TAG, "SuperDeviceLinkService: SuperDeviceLink service inited.");
        initService(false);
        new AppVersionWriter(this).start();
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it and onDestroy
     * unregisters it.
     */
    private PhoneStateListener phoneStateListener = new ServiceStateListener(this);

    @Override
    public void onDestroy() {
        synchronized (this) {
            // Set first, under the monitor, so sends and updates arriving during teardown return
            // early.
            destroyed = true;
        }

        telephonyManager.listen(phoneStateListener, 0);

        new ServiceRestartThread(this).start();
        TokenManager.getInstance().clear();
        // These unregister calls match the two registerReceiver calls in onCreate.
        unregisterReceiver(networkReceiver);
        unregisterReceiver(messageReceiver);
        shutdownHelper.clearListeners();
        LogUtils.reset();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        logger.log(TAG, "SuperDeviceLinkService: Service ReBind Success");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.log(TAG, "SuperDeviceLinkService: Service Unbind Success");
        return super.onUnbind(intent);
    }

    /**
     * The single binder returned by onBind for every bind intent.
     */
    private final SuperDeviceLink.Stub binder = new SuperDeviceLinkBinder(this);

    public class NetworkStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String netType = SuperDeviceLinkService.this.getNetworkType(context);
            if ("wifi".equalsIgnoreCase(netType)) {
                logger.log(TAG,
                        "NetworkStatusReceiver: wifi state changed ----> connected");
                fillDeviceInfo(authInfo);
                // invertBit(0) is 1, so the mask is 4|2 = 6. On wifi the device advertises bits 4
                // and 2 but not 1.
                int channelMask_toDevice = invertBit(0) << 2
                        | invertBit(0) << 1;

                logger.log(TAG, "NetworkStatusReceiver: connect Type is " + channelMask_toDevice);
                getDeviceManager().getLaunchBus().getSelfInfo()
                        .setVersion(channelMask_toDevice);

                // The follow-up work runs on its own thread so onReceive returns quickly on the
                // main thread.
                new Thread(new NetworkChangeTask(SuperDeviceLinkService.this, context)).start();
            } else {
                logger.log(TAG, "NetworkStatusReceiver: wifi disconnect");
                netType = getNetworkType(context);
                //if the mobile network forbid access data network
                if (is3GControlEnabled()
                        && "mobile".equals(netType)
                        || "none".equals(netType)) {
                    logger.log(TAG, "NetworkStatusReceiver: ************ mobile network forbid access data network or no mobile network************ ");
                }

                // On mobile with 3G control on, the manager's connect is called with false.
                if (is3GControlEnabled()
                        && "mobile"
                        .equals(netType)) {
                    getDeviceManager().connect(false, 0);
                }
            }
        }
    }

    public class InternalMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context,
                              final Intent msg) {
            // Each internal message broadcast is handled on a new thread, so onReceive does not
            // block.
            new Thread(new LocalMessageTask(SuperDeviceLinkService.this, msg)).start();
        }
    }
}
