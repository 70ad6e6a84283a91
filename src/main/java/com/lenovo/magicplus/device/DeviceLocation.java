package com.lenovo.magicplus.device;

import android.content.Context;
import android.os.Handler;

import com.lenovo.magicplus.helper.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLocation  {
    private ScanSession listener = null;
    private String province = "";
    private String city = "";
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private Handler handler=new LocationHandler(this);
    private Context context;

    public DeviceLocation(Context context, ScanSession listener) {
        Logger2.debug("DeviceLocation", "BaiDuLocation");
        this.listener = listener;
        this.context=context;
    }

    private void sendToListener(String content) {
        if (this.listener != null) {
            this.listener.sendMessage(content);
        }
    }

    private String getDeviceId() {
        if (this.listener != null) {
            return this.listener.getDeviceId();
        }
        return "";
    }

    private void sendLocation(){
        JSONObject object = new JSONObject();
        try {
            object.put("src_device_id", getDeviceId()).
                    put("msg_type", "phone_location_message");
            object.put("action", "query_device_location");
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("province", province);
            object.put("city", city);
            object.put("context", "DeviceLocation");
            sendToListener(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryLocation() {
        handler.sendEmptyMessage(1);
        sendLocation();
    }

    public void handleCommand( JSONObject object) {
        try {
            String action = object.getString("action");
            if (action.equals("query_device_location")) {
                queryLocation();
            } else if (action.equals("ring_device")) {
                handler.sendEmptyMessage(2);
            } else {
                Logger2.debug("DeviceLocation", "JSON ERROR " + object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
