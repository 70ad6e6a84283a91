/*
 * Turns one JSON bus message into a BusMessage, choosing fields by message_type. request keeps the
 * sender from from_device, bald keeps srcpid and contents, offline keeps device_id, and any other
 * type is read as a full device description into an SFDeviceInfo. The optional protocol_version
 * and session_id are read for every type. Any JSONException, including one for a missing required
 * key, makes parse return null, so no partial message is returned.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.util.Log;

import com.lenovo.meplus.deviceservice.MacsInfo;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    public static BusMessage parse(String json) {
        // Stored only when session_id is present; otherwise the message keeps its default of 0.
        long lId = 0;
        BusMessage message = new BusMessage();
        String protocolVersion = null;
        try {
            JSONObject info = new JSONObject(json);
            // message_type is required: when it is absent, getString throws and parse returns
            // null.
            String msgType = info.getString("message_type");
            message.setMessageType(msgType);
            if (info.has("protocol_version")) {
                protocolVersion = info.getString("protocol_version");
                message.setProtocolVersion(protocolVersion);
            }
            if (info.has("session_id")) {
                // getString also accepts a numeric session_id, as MessageBuilder writes it, and
                // converts it to decimal text before parsing.
                String sessionIdStr = info.getString("session_id");
                if (sessionIdStr != null) {
                    try {
                        lId = Long.parseLong(sessionIdStr);
                    } catch (NumberFormatException localNumberFormatException) {
                        // an unparsable session id is kept as 0
                    }
                }
                message.setSessionId(lId);
            }
            // Only request is matched ignoring case. bald and offline must match exactly, so
            // "Offline" falls through to the full device branch and then needs device_id.
            if ("request".equalsIgnoreCase(msgType)) {
                if (info.has("from_device")) {
                    message.setDeviceId(info.getString("from_device"));
                }
            } else if (msgType.equals("bald")) {
                message.setSrcPid(info.getString("srcpid"));
                message.setContents(info.getString("contents"));
            } else if (msgType.equals("offline")) {
                message.setDeviceId(info.getString("device_id"));
            } else {
                SFDeviceInfo device = new SFDeviceInfo();
                device.deviceId = info.getString("device_id");
                message.setDeviceId(device.deviceId);
                // group takes protocol_version, or null when that key is absent; MessageBuilder
                // writes group back out as protocol_version.
                device.group = protocolVersion;
                if (info.has("build_version")) {
                    device.ssid = info.getString("build_version");
                }
                if (info.has("device_alias")) {
                    device.address = info.getString("device_alias");
                }
                if (info.has("device_model")) {
                    device.ip = info.getString("device_model");
                }
                if (info.has("lenovo_id")) {
                    device.deviceName = info.getString("lenovo_id");
                }
                if (info.has("device_ip")) {
                    device.mac = info.getString("device_ip");
                }
                if (info.has("device_port")) {
                    device.model = info.getString("device_port");
                }
                if (info.has("nettype")) {
                    device.setExtra(info.getString("nettype"));
                }
                // A message without status is treated as describing an online device.
                if (info.has("status")) {
                    device.setState(info.getString("status"));
                } else {
                    device.setState("online");
                }
                if (info.has("device_type")) {
                    device.setType(info.getString("device_type"));
                }
                // Each service entry must have service_name and service_id, or the whole message
                // is rejected. The status, type and ports that MessageBuilder sends are not read
                // back.
                if (info.has("services")) {
                    JSONArray services = info.getJSONArray("services");
                    int count = services.length();
                    for (int j = 0; j < count; j++) {
                        JSONObject service = services.getJSONObject(j);
                        String sName = service.getString("service_name");
                        String sId = service.getString("service_id");
                        SFServiceInfo serviceDesc = new SFServiceInfo();
                        serviceDesc.setId(sId);
                        serviceDesc.setName(sName);
                        device.addService(serviceDesc);
                    }
                }
                // device_mac is an array of objects, each holding interface and mac; each one
                // becomes a MacsInfo appended to device.macs.
                if (info.has("device_mac")) {
                    JSONArray networks = info.getJSONArray("device_mac");
                    int nCount = networks.length();
                    for (int i = 0; i < nCount; i++) {
                        JSONObject networkObj = networks.getJSONObject(i);
                        String networkType = networkObj.getString("interface");
                        String networkMac = networkObj.getString("mac");
                        MacsInfo macsInfo = new MacsInfo();
                        macsInfo.setInterfaceName(networkType);
                        macsInfo.setMac(networkMac);
                        device.macs.add(macsInfo);
                    }
                }
                message.setDeviceInfo(device);
                return message;
            }
            return message;
        } catch (JSONException localJSONException) {
            Log.e("SFIGRSBus", "MessageParser :" + localJSONException.toString());
            Log.i("SFIGRSBus", "MessageParser :JSONException:no value for deviceInfo");
            return null;
        }
    }
}
