package com.lenovo.meplus.deviceservice.webserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the linked devices the battery level and charging state when either changes.
 */
class BatteryReceiver extends BroadcastReceiver {
    final IJettyService service;
    private int level = -1;
    private boolean charging;

    BatteryReceiver(IJettyService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int newLevel = intent.getIntExtra("level", 0);
            int status = intent.getIntExtra("status", -1);
            boolean isCharging = status == 2 || status == 5;
            if (newLevel != level || isCharging != charging) {
                level = newLevel;
                charging = isCharging;
                try {
                    JSONObject json = new JSONObject();
                    json.put("msg_type", "BATTERY_INFORMATION_MESSAGE");
                    json.put("action", "BATTERY_CHANGE");
                    json.put("level", level);
                    json.put("scale", intent.getIntExtra("scale", 100));
                    json.put("ischarging", charging);
                    service.new MessageSenderThread(json.toString()).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
