/*
 * Tracks USB connection broadcasts. On connect it starts the WatchService intent. On disconnect it
 * broadcasts a USB_STATE intent with connected false, and may stop DeviceService and update the
 * connect-fail notification. After every broadcast, whatever its action, the static connected flag
 * is saved under "connected" in the "appstatus_usb" preferences.
 */
package com.lenovo.magicplus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.NotificationHelper;

public class UsbStartReceiver extends BroadcastReceiver {

    private Context context = null;
    /**
     * Static, so it keeps its value across receiver instances; onReceive saves it after each
     * broadcast.
     */
    public static boolean connected = false;

    void handleUsbState(boolean state, boolean oldState) {
        if (state) {
            Intent intent = new Intent("com.lenovo.magicplus.WatchService");
            context.startService(intent);
            connected = true;
        } else {
            connected = false;
            Intent intentUi = new Intent(
                    "com.lenovo.magicplus.action.USB_STATE");
            intentUi.putExtra("connected", false);
            context.sendBroadcast(intentUi);
            DeviceService service = DeviceService.getInstance();
            // Counts as no other device when there is no service instance.
            boolean hasOtherDevice = service == null ? false : (service.hasWifiDevice());
            // DeviceService is stopped only when no Wi-Fi peer is attached, the app is not the top
            // activity, and Wi-Fi is not connected; if any of these holds, it keeps running.
            if (!hasOtherDevice
                    &&
                    !AppUtil2.isTopActivityInPackage(context, "com.lenovo.magicplus")
                    && !AppUtil2.isWifiConnected(context)) {

                Intent intent = new Intent(
                        "com.lenovo.magicplus.device.DeviceService.Stop");
                context.stopService(intent);
            }

            // The notification is updated whenever no Wi-Fi peer is attached, even if the service
            // stop above was skipped.
            if(!hasOtherDevice){
            	NotificationHelper.getInstance(context).updateConnectFailNotification(false);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            String action = intent.getAction();

            SharedPreferences preferences = context.getSharedPreferences(
                    "appstatus_usb", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            boolean oldState = preferences.getBoolean("connected", false);

            Logger.verbose("UsbStartReceiver", "*****UsbStartReceiver*******"
                    + action);
            if (action.equals("android.hardware.usb.action.USB_STATE")) {
                // A missing "connected" extra reads as false and is handled as a disconnect;
                // missing extras throw and are caught below.
                boolean state = intent.getExtras().getBoolean("connected");

                if (state) {
                    Logger.verbose("UsbStartReceiver", "UsbStartReceiver connected--------------" + oldState);
                    handleUsbState(true, oldState);
                } else {
                    Logger.verbose("UsbStartReceiver", "UsbStartReceiver disconnected------------------------------------");

                    handleUsbState(false, oldState);
                }
            }
            // Other actions fall through to here and just save the current flag again.
            editor.putBoolean("connected", connected);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
