/*
 * Relays a finished wallpaper transfer to the PC. Both listener entry points build one JSON reply
 * with the file path, the server id and the task id, and send it to the given device through
 * respondToPc.
 */
package com.lenovo.magicplus.device;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;
import com.lenovo.meplus.deviceservice.MeplusDeviceService;

import org.json.JSONException;
import org.json.JSONObject;

class WallpaperCallback implements DeviceServiceApi.ConnectionResultListener, MeplusDeviceService.WallpaperListener {
    final DeviceService service;

    WallpaperCallback(DeviceService service) {
        this.service = service;
    }

    @Override
    public void onConnection(String taskId, String deviceId, String filePath) {
        Logger.info("DeviceService", "onWallpaperFinished task_id =" + taskId + " device_id =" + deviceId + " file_path =" + filePath);
        try {
            JSONObject ja = new JSONObject();
            // The reply has no msg_type field; the PC can tell it apart only by its task id and
            // path.
            ja.put("path", filePath).put("src_device_id", DeviceService.serverId).put("task_id", taskId);
            this.service.respondToPc(deviceId, ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // the web server's upload, as the socket server's
    @Override
    public void onFinished(String taskId, String deviceId, String filePath) {
        onConnection(taskId, deviceId, filePath);
    }
}
