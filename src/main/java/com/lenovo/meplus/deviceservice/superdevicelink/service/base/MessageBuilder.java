/*
 * Serializes outgoing bus messages to JSON strings: a generic envelope around a caller-supplied
 * body, a response describing a device, a flat device_update and a get_device_info request. The
 * device messages share putDeviceFields and putServices, whose keys match those MessageParser
 * reads back. All builders except buildMessage stamp lastSessionId with the current time in
 * milliseconds. On a JSONException, buildMessage returns null, while the others return whatever
 * was put before the failure.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBuilder {
    /**
     * Shared static state that each builder except buildMessage overwrites; two messages built in
     * the same millisecond carry the same session_id.
     */
    private static long lastSessionId = 0;

    public static String buildMessage(String messageType, String fromDevice, String toDevice, String clientName, String serviceName, String content) {
        try {
            JSONObject root = new JSONObject();
            root.put("message_type", messageType);
            root.put("from_device", fromDevice);
            root.put("to_device", toDevice);
            root.put("client_name", clientName);
            // service_name is left out when null or empty, so receivers must treat it as optional.
            if (!TextUtils.isEmpty(serviceName)) {
                root.put("service_name", serviceName);
            }
            // content must be the text of a JSON object, for example {"action":"x"}. Anything else
            // raises JSONException, and the method returns null.
            root.put("body", new JSONObject(content));
            return root.toString();
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            return null;
        }
    }

    public static String buildResponse(EnhanceDevice device, String toDevice) {
        // session_id is written as a number. MessageParser reads it back with getString, which
        // turns the number into its decimal text before Long.parseLong.
        lastSessionId = System.currentTimeMillis();
        JSONObject root = new JSONObject();
        try {
            SFDeviceInfo deviceInfo = device.getDeviceInfo();
            root.put("message_type", "response");
            root.put("from_device", deviceInfo.deviceId);
            root.put("to_device", toDevice);
            root.put("client_name", "launch_service");
            root.put("service_name", "launch_service");
            JSONObject body = new JSONObject();
            // protocol_version and build_version come from group and ssid, the same fields
            // MessageParser fills from these keys.
            body.put("protocol_version", deviceInfo.group);
            body.put("build_version", deviceInfo.ssid);
            body.put("session_id", lastSessionId);
            putDeviceFields(body, deviceInfo, null);
            // org.json drops a key when put gets a null value, so any getter here that returns
            // null leaves its key out of the body.
            body.put("deviceManufacturer", device.getDeviceManufacturer());
            body.put("deviceBrand", device.getDeviceBrand());
            body.put("lang", device.getLang());
            body.put("os", "android");
            body.put("osVersion", device.getOsVersion());
            // Numbers and flags are sent as strings: sdkVersion 28 becomes "28", and a false
            // hasSim becomes "false".
            body.put("sdkVersion", String.valueOf(device.getSdkVersion()));
            body.put("horizontalResolution", String.valueOf(device.getHorizontalResolution()));
            body.put("verticalResolution", String.valueOf(device.getVerticalResolution()));
            body.put("dpi", String.valueOf(device.getDpi()));
            body.put("deviceIdType", device.getDeviceIdType());
            body.put("clientVersion", device.getClientVersion());
            body.put("packageName", device.getPackageName());
            body.put("channel", String.valueOf(device.getChannel()));
            body.put("is_lenovo", String.valueOf(device.isLenovo()));
            body.put("is_root", String.valueOf(device.isRoot()));
            body.put("has_sim", String.valueOf(device.hasSim()));
            putServices(body, deviceInfo);
            root.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildDeviceUpdate(EnhanceDevice device) {
        lastSessionId = System.currentTimeMillis();
        JSONObject root = new JSONObject();
        try {
            SFDeviceInfo deviceInfo = device.getDeviceInfo();
            // Unlike buildResponse there is no message_type envelope and no body object; the
            // device fields sit at the top level next to action device_update.
            root.put("protocol_version", deviceInfo.group);
            root.put("build_version", deviceInfo.ssid);
            root.put("action", "device_update");
            root.put("session_id", lastSessionId);
            putDeviceFields(root, deviceInfo, null);
            root.put("deviceManufacturer", device.getDeviceManufacturer());
            root.put("deviceBrand", device.getDeviceBrand());
            root.put("lang", device.getLang());
            root.put("os", "android");
            root.put("osVersion", device.getOsVersion());
            root.put("sdkVersion", String.valueOf(device.getSdkVersion()));
            root.put("horizontalResolution", String.valueOf(device.getHorizontalResolution()));
            root.put("verticalResolution", String.valueOf(device.getVerticalResolution()));
            root.put("dpi", String.valueOf(device.getDpi()));
            root.put("deviceIdType", device.getDeviceIdType());
            root.put("clientVersion", device.getClientVersion());
            root.put("packageName", device.getPackageName());
            root.put("is_lenovo", String.valueOf(device.isLenovo()));
            root.put("is_root", String.valueOf(device.isRoot()));
            root.put("channel", String.valueOf(device.getChannel()));
            root.put("has_sim", String.valueOf(device.hasSim()));
            putServices(root, deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildDeviceInfoRequest(SFDeviceInfo deviceInfo, String sourId) {
        lastSessionId = System.currentTimeMillis();
        JSONObject root = new JSONObject();
        try {
            root.put("message_type", "request");
            // device_id is added only when sourId is non-empty, and this request carries no
            // to_device key.
            if (!TextUtils.isEmpty(sourId)) {
                root.put("device_id", sourId);
            }
            root.put("from_device", deviceInfo.deviceId);
            root.put("client_name", "launch_service");
            root.put("service_name", "launch_service");
            JSONObject body = new JSONObject();
            body.put("action", "get_device_info");
            root.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private static void putServices(JSONObject body, SFDeviceInfo deviceInfo) {
        List<SFServiceInfo> services = deviceInfo.services;
        // An empty service list leaves the services key out. A JSONException inside the loop also
        // leaves it out, because the array is attached only after the loop ends.
        if (services.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (SFServiceInfo service : services) {
                    String name = service.getName();
                    String id = service.getId();
                    JSONObject item = new JSONObject();
                    item.put("service_name", name);
                    item.put("service_id", id);
                    item.put("service_status", service.getStatus());
                    item.put("service_type", service.getType());
                    int dataPort = service.getDataPort();
                    // Ports are included only when positive, so a value of 0 or less writes no
                    // data_port or command_port key.
                    if (dataPort > 0) {
                        item.put("data_port", dataPort);
                    }
                    int cmdPort = service.getCommandPort();
                    if (cmdPort > 0) {
                        item.put("command_port", cmdPort);
                    }
                    array.put(item);
                }
                body.put("services", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the device's fields under keys that MessageParser maps back to the same fields, for
     * example device_alias from address and device_ip from mac. pid is written only when non-null.
     */
    private static void putDeviceFields(JSONObject body, SFDeviceInfo device, String pid) {
        try {
            body.put("device_id", device.deviceId);
            body.put("device_alias", device.address);
            body.put("nettype", device.extra);
            body.put("status", device.state);
            body.put("device_type", device.type);
            body.put("device_model", device.ip);
            body.put("lenovo_id", device.deviceName);
            body.put("device_ip", device.mac);
            // model must hold an integer string such as "8080". Otherwise Integer.parseInt throws
            // NumberFormatException, which the JSONException handler does not catch, so it reaches
            // the builder's caller.
            body.put("device_port", Integer.parseInt(device.model));
            body.put("device_longitude", device.publicKey);
            body.put("device_tatitude", device.platform);
            if (pid != null) {
                body.put("pid", pid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
