/*
 * Routes JSON command messages from a connected peer to per-feature handlers, and keeps the peer
 * connection state in a "device_status" preferences file that it broadcasts as an online or
 * offline intent. getInstance creates one shared instance lazily. Its constructor builds the
 * screenshot, location, trash-clean and reverse-tethering handlers, passes this object to each one
 * as their LocationCallback, then records and broadcasts a disconnected status. setRemoteService
 * must run after construction before getDeviceId or onResult can reach the remote service, and it
 * registers the config preference listener that release later removes. updateDeviceStatus stores
 * the peer id and connected flag that onResult uses to bind handler results to that peer.
 */
package com.lenovo.magicplus.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.magicplus.clipboard.ClipboardController;
import com.lenovo.magicplus.device.tethering.ReverseTetheringManager;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;

public class DeviceHelper implements LocationCallback {
    /**
     * Created lazily by getInstance; release sets it back to null, so the next getInstance builds
     * a new instance with fresh handlers.
     */
    private static DeviceHelper instance = null;

    /**
     * Null after release or with the no-arg constructor; setRemoteService and both status methods
     * check it before touching preferences.
     */
    private Context context = null;
    private DeviceServiceApi remoteService = null;

    private ScreenshotMessageDispatcher screenshotHandler = null;
    private DeviceLocation locationHandler = null;
    private TrashCleaner trashCleanHandler = null;
    private ReverseTetheringManager reverseTetheringHandler = null;


    /**
     * Peer id from the latest updateDeviceStatus call, empty until a peer connects; onResult binds
     * results to this id.
     */
    private String targetDeviceId = "";
    /**
     * Gates onResult: results produced while this is false are logged and dropped, not sent.
     */
    private boolean connected = false;

    /**
     * Assigned only inside updateDeviceStatus when context is set; broadcastDeviceStatus reads the
     * stored values from it.
     */
    private SharedPreferences statusPrefs;
    private SharedPreferences configPrefs;

    /**
     * Built with this object; it is registered on configPrefs in setRemoteService and unregistered
     * in release.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new PreferenceChangeListener(
            this);

    /**
     * Leaves context and every handler null, so updateDeviceStatus writes no preferences and
     * broadcastDeviceStatus returns at once.
     */
    public DeviceHelper() {
    }

    public DeviceHelper(Context context) {
        this.context = context;

        // Handlers are created before updateDeviceStatus runs, so its onEnabledChanged call
        // reaches a real screenshot handler.
        screenshotHandler = new ScreenshotMessageDispatcher(context, this);
        locationHandler = new DeviceLocation(context, this);
        trashCleanHandler = new TrashCleaner(context, this);
        reverseTetheringHandler = new ReverseTetheringManager(context, this);
        // Initial status is disconnected, with no peer, usb true and build version "init". It must
        // be written before the broadcast because broadcastDeviceStatus reads statusPrefs, which
        // only updateDeviceStatus assigns.
        updateDeviceStatus(false, "", "", true, "init");
        broadcastDeviceStatus();
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper(context);
        }

        return instance;
    }

    /**
     * context and remoteService are cleared only when setRemoteService had run (configPrefs set);
     * location updates are stopped in either case.
     */
    public void release() {
        if (configPrefs != null) {
            configPrefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
            configPrefs = null;

            context = null;
            remoteService = null;
        }
        if (locationHandler != null) {
            locationHandler.stopLocation();
        }
        instance = null;
    }

    /**
     * Has no effect after release or on an instance built without a context, because it needs
     * context to open the "config" preferences.
     */
    public void setRemoteService(DeviceServiceApi service) {
        if (context == null) {
            return;
        }

        remoteService = service;

        configPrefs = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        configPrefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    public String getDeviceId() {
        // Returns the remote service's local id, or an empty string before setRemoteService or
        // after release.
        if (remoteService != null) {
            return remoteService.getLocalId();
        }

        return "";
    }

    @Override
    public void onResult(String result) {
        // Handler results go to the peer through bindDevice only while a peer is connected and the
        // remote service is present.
        if (connected && remoteService != null) {
            Logger.debug("DeviceHelper", "sendCommandMessage"
                    + " mTargetDeviceId " + targetDeviceId + " " + result);
            remoteService.bindDevice(targetDeviceId, result);
        } else {
            Logger.debug("DeviceHelper", "sendCommandMessage"
                    + " Error");
        }
    }

    /**
     * A message without "msg_type" makes getString throw a JSONException, which is caught and
     * printed, so nothing is dispatched. For "update_magicplus_config", the wildcard argument is
     * passed on to ExternalTools.pushJsonTest.
     */
    public void handleConfigMessage(String strMsg, String wildcard) {
        JSONObject jsonMsg = null;
        try {
            jsonMsg = new JSONObject(strMsg);
            String msg_type = jsonMsg.getString("msg_type");
            if (msg_type != null
                    && msg_type.equalsIgnoreCase("restore_appdata")) {
                jsonMsg.getString("src_device_id");
            } else if (msg_type != null
                    && msg_type.equalsIgnoreCase("update_magicplus_config")) {
                ExternalTools.pushJsonTest(context, wildcard);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is picked by a substring test on msg_type, and the first matching branch wins;
     * for example, "screenshot_request" goes only to the screenshot handler. The action key is
     * tested separately, so a single message can both reach a handler and set the clipboard.
     */
    public void dispatchMessage(String deviceId, String deviceName,
            String devPhoneId, String strMsg) {
        JSONObject jsonMsg = null;
        try {
            jsonMsg = new JSONObject(strMsg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Empty defaults stand in for missing keys: "" contains none of the tested substrings and
        // is not equal to "set_clipboard", so the message is ignored.
        String msg_type = "";
        String action = "";
        try {
            msg_type = jsonMsg.getString("msg_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            action = jsonMsg.getString("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (msg_type.contains("screenshot")) {
            screenshotHandler.dispatch(jsonMsg);
        } else if (msg_type.contains("phone_backup_message")
                || msg_type.contains("phone_recover_message")) {
            // backup and recover messages are not handled here
        } else if (msg_type.contains("phone_location_message")) {
            locationHandler.handleCommand(jsonMsg);
        } else if (msg_type.contains("trash_clean")) {
            trashCleanHandler.handleMessage(jsonMsg);
        } else if (msg_type.contains("reverse_tethering")) {
            reverseTetheringHandler.handleAction(jsonMsg);
        }

        if (action.equalsIgnoreCase("set_clipboard")) {
            ClipboardController.getInstance(context).copyTextFromJson(jsonMsg);
        }
    }

    /**
     * update device status
     *
     * @param connected
     *            device state
     * @param deviceId
     *            id of the target device
     * @param deviceName
     *            name of the target device
     * @param usb
     *            whether usb is used
     * @param build_ver
     *            build version
     */

    public final void updateDeviceStatus(boolean connected, String deviceId,
            String deviceName, boolean usb, String build_ver) {
        // The fields are updated even without a context, so onResult still sees the new peer and
        // state.
        this.connected = connected;
        targetDeviceId = deviceId;

        if (context != null) {
            // commit writes synchronously, so a broadcastDeviceStatus call made right after this
            // one reads the new values.
            statusPrefs = context.getSharedPreferences("device_status",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = statusPrefs.edit();
            editor.putBoolean("connected", connected);
            editor.putString("device_id", deviceId);
            editor.putString("device_name", deviceName);
            editor.putBoolean("usb", usb);
            editor.putString("build_version", build_ver);
            editor.commit();
        }

        if (screenshotHandler != null) {
            // Screenshot handling is enabled only while a peer is connected.
            screenshotHandler.onEnabledChanged(this.connected);
        }
    }

    /** broadcasts the stored device status as PC online or offline */
    public final void broadcastDeviceStatus() {
        if (context == null) {
            return;
        }

        Intent intent;
        // Uses the stored values, not the fields. When a key is missing, the defaults are offline,
        // empty id and name, and usb true.
        if (statusPrefs.getBoolean("connected", false)) {
            intent = new Intent("com.lenovo.magicplus.action.PC_ONLINE");
        } else {
            intent = new Intent("com.lenovo.magicplus.action.PC_OFFLINE");
        }

        intent.putExtra("device_id", statusPrefs.getString("device_id", ""));
        intent.putExtra("device_name", statusPrefs.getString("device_name", ""));
        intent.putExtra("usb", statusPrefs.getBoolean("usb", true));

        // These three feature flags are always sent as true.
        intent.putExtra("wificode", true);
        intent.putExtra("2dcode", true);
        intent.putExtra("backup", true);
        intent.putExtra("build_version",
                statusPrefs.getString("build_version", ""));
        // This class never writes bPlayTo, so it stays false unless other code sets it in
        // "device_status".
        intent.putExtra("bPlayTo", statusPrefs.getBoolean("bPlayTo", false));
        context.sendBroadcast(intent);
    }
}
