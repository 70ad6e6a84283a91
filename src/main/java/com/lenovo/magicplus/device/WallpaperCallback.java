package com.lenovo.magicplus.device;

import com.lenovo.magicplus.helper.Logger2;
import com.lenovo.meplus.deviceservice.MeplusDeviceService;

import org.json.JSONException;
import org.json.JSONObject;

class WallpaperCallback implements MeplusDeviceService.WallpaperListener {
    final DeviceService service;

    WallpaperCallback(DeviceService service) {
        this.service = service;
    }

    @Override
    public void onFinished(String taskId, String deviceId, String filePath) {
        Logger2.info("DeviceService", "onWallpaperFinished task_id =" + taskId + " device_id =" + deviceId + " file_path =" + filePath);
        try {
            JSONObject ja = new JSONObject();
            ja.put("path", filePath).put("src_device_id", DeviceService.localDeviceId).put("task_id", taskId);
            this.service.sendToDevice(deviceId, ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
