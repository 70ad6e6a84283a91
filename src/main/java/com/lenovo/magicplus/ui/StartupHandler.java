/*
 * Drives the splash screen in two handler steps. On HELLO it makes sure the device service has
 * been started. One second later, on code 2, it decides whether to hand over to the main UI and
 * close the splash.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lenovo.magicplus.device.DeviceService;
import com.lenovo.magicplus.util.AppUtil2;

class StartupHandler extends Handler {
        final Main activity;

        StartupHandler(Main activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Main.HELLO:
                    // start the device service if it is not running yet, then continue
                    if (DeviceService.getInstance() == null) {
                        Intent service = new Intent(
                                "com.lenovo.magicplus.device.DeviceService.StartByWelcome");
                        activity.startService(service);
                        activity.handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        activity.handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 2:
                    // If this check fails, nothing is launched and the splash screen stays open.
                    if (AppUtil2.isAppStoreInstalledSystem(activity.context)) {
                        final Intent intent = new Intent("com.lenovo.magicplus.action.MAINUI");
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        // SINGLE_TOP and NEW_TASK let the main UI start from this screen without
                        // stacking a second copy when one is already on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // Zero animations around both startActivity and finish make the switch
                        // look instant.
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                    break;
            }
        }

    }
