/*
 * Reacts to battery-change broadcasts by storing the level, scale and charging state in fields of
 * the shared MeplusSocketServer. Only when the level or charging state differs from the stored
 * values does it build a BATTERY_INFORMATION_MESSAGE JSON text and start a new MessageSenderThread
 * of that server with it.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

class BatteryReceiver extends BroadcastReceiver {
    final MeplusSocketServer server;

    BatteryReceiver(MeplusSocketServer server) {
        this.server = server;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        server.logger.log("superdevicelink", "MeplusSocketServer: battery action : " + action + ", serverReady:" + server.serverReady);
        if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
            int status;
            int level = intent.getIntExtra("level", 0);
            status = intent.getIntExtra("status", -1);
            // Android BatteryManager status 2 means charging and 5 means full, so a full battery
            // still counts as charging.
            boolean ischarging = status == 2 || status == 5;
            // The level is kept in clientCount and the charging flag in ready, so two broadcasts
            // at level 45 while charging send only one message.
            if (level != server.clientCount || server.ready != ischarging) {
                server.clientCount = level;
                server.messageCount = intent.getIntExtra("scale", 100);
                server.ready = ischarging;
                // With level 45 and scale 100 this logs 45%; multiplying before dividing keeps the
                // integer result from dropping to zero.
                server.logger.log("superdevicelink", "MeplusSocketServer: Battery level: " + String.valueOf((server.clientCount * 100) / server.messageCount) + "%");
                try {
                    JSONObject json = new JSONObject();
                    json.put("msg_type", "BATTERY_INFORMATION_MESSAGE");
                    json.put("action", "BATTERY_CHANGE");
                    json.put("level", server.clientCount);
                    json.put("scale", server.messageCount);
                    json.put("ischarging", server.ready);
                    String jSonStr = json.toString();
                    server.new MessageSenderThread(jSonStr).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
