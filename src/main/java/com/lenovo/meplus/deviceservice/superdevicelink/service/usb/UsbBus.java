/*
 * Links the device service to one peer over a single USB socket session held as an IoSession.
 * Outgoing collectors are turned by MessageBuilder into JSON typed "message", "push", "request" or
 * "response" and written to the session. handleIncoming parses JSON read from the session and
 * answers handshake types directly. It passes data types to the DeviceEventListener as collector
 * objects tagged channel "4". The peer's SFDeviceInfo, learned from a launch_service response, is
 * kept so the peer can be reported online and offline. setSession must supply a session first:
 * while none is held, writes return -1 and incoming data is ignored.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.usb;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.BusMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventHandler;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MessageBuilder;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MessageParser;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;

import java.util.Vector;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class UsbBus extends DeviceEventHandler {
    private LogUtils deviceManager = LogUtils.getInstance();
    /**
     * Receives parsed incoming data and online/offline notices. It is null until setListener, and
     * setEnabled sets it back to null.
     */
    private DeviceEventListener listener = null;
    private DeviceCache linkManager = null;
    /**
     * Info about the remote peer, not the local device. It is set only from a launch_service
     * response and is never cleared here.
     */
    private SFDeviceInfo deviceInfo = null;
    private Context context = null;
    /**
     * Current USB session. Writes and incoming parsing act only while it is non-null.
     */
    private IoSession session = null;

    public UsbBus(Context ctx) {
        linkManager = DeviceCache.getInstance();
        context = ctx;
    }

    /**
     * Returns 0 when a session exists and -1 otherwise. MINA's write is asynchronous, so 0 does
     * not confirm delivery.
     */
    private int writeMessage(CoreMessage m) {
        int result = -1;
        if(session != null) {
            result = 0;
            deviceManager.log("superdevicelink", "SFUSBBus: usbsession sendMessage " + m.getContent());
            session.write(m);
        }
        return result;
    }

    /**
     * Returns -1 only for an empty target. The writeMessage result is discarded, so 0 comes back
     * even without a session.
     */
    @Override
    public int handleEvent(DiscardingStringCollector e) {
        int result = 0;
        deviceManager.log("superdevicelink", "SFUSBBus: sendMessage");
        // The sender is always the local device id; e.fromDevice is not used.
        String selfDeviceId = linkManager.getLocalDevice().getDeviceInfo().deviceId;
        String toDeviceId = e.toDevice;
        if (TextUtils.isEmpty(toDeviceId)) {
            result = -1;
        } else {
            deviceManager.log("superdevicelink", "SFUSBBus: " + e.content);
            String str = MessageBuilder.buildMessage("message", selfDeviceId, toDeviceId, e.clientName, e.serviceName, e.content);
            writeMessage(new CoreMessage(str.toString()));
        }
        return result;
    }

    @Override
    public int handleServiceList(ServiceNameCollector m) {
        int result = 0;
        deviceManager.log("superdevicelink", "SFUSBBus: push");
        String toDeviceId = m.toDevice;
        String fromDetailId = m.fromDevice;
        if (TextUtils.isEmpty(fromDetailId) || TextUtils.isEmpty(toDeviceId)) {
            result = -1;
        } else {
            String str = MessageBuilder.buildMessage("push", fromDetailId, toDeviceId, m.clientName, m.serviceName, m.items.get(0));
            writeMessage(new CoreMessage(str.toString()));
        }
        return result;
    }

    @Override
    public int handleDeviceList(DeviceIdCollector m) {
        int result = 0;
        deviceManager.log("superdevicelink", "SFUSBBus: request");
        String toDeviceId = m.toDevice;
        String fromDetailId = m.fromDevice;
        if (TextUtils.isEmpty(fromDetailId) || TextUtils.isEmpty(toDeviceId)) {
            result = -1;
        } else {
            String str = MessageBuilder.buildMessage("request", fromDetailId, toDeviceId, m.clientName, m.serviceName, m.items.get(0));
            writeMessage(new CoreMessage(str.toString()));
        }
        return result;

    }

    @Override
    public int handleMacList(MacAddressCollector m) {
        int result = 0;
        deviceManager.log("superdevicelink", "SFUSBBus: response");
        String toDeviceId = m.toDevice;
        String fromDetailId = m.fromDevice;
        if (TextUtils.isEmpty(fromDetailId) || TextUtils.isEmpty(toDeviceId)) {
            result = -1;
        } else {
            String str = MessageBuilder.buildMessage("response", fromDetailId, toDeviceId, m.clientName, m.serviceName, m.items.get(0));
            writeMessage(new CoreMessage(str.toString()));
        }
        return result;
    }

    @Override
    public SFDeviceInfo findDevice(DeviceIdCollector m, String deviceId) {
        if (m.items == null || m.items.isEmpty()) {
            if(deviceInfo != null && !(deviceId == null) && deviceId.equals(deviceInfo.deviceId)) {
                return deviceInfo;
            }
        }
        return null;
    }

    public void setListener(DeviceEventListener l) {
        this.listener = l;
    }

    /**
     * Passing null closes the held session immediately before dropping it. Passing a new session
     * simply replaces the reference.
     */
    public void setSession(IoSession s) {
        if (s == null && session != null) {
            deviceManager.log("superdevicelink", "SFUSBBus: close usb session " + this.session.getId());
            session.close(true);
        }
        this.session = s;
    }

    @Override
    public void setEnabled(boolean v) {
        listener = null;
        deviceManager.log("superdevicelink", "SFUSBBus: exit()");
        context = null;
    }

    /**
     * Returns true once data parses as JSON and has been dispatched, even if no branch matched. It
     * returns false with no session or on any JSONException. Handshake types are matched ignoring
     * case, and the four data types only in exact lower case. The launch_service branches sit
     * before the generic "request"/"response" ones, so they take those messages first.
     */
    public boolean handleIncoming(String data) {
        JSONObject jsonObject = null;
        boolean result = false;
        String deviceID = null;
        String messageId = null;
        String fromDeviceId = null;
        String toDeviceId = null;
        String clientName = null;
        String serviceName = null;
        String msgType = null;
        Object deviceinfo = null;
        SFDeviceInfo localInfo = null;


        if (session != null) {
            deviceManager.log("superdevicelink", "SFUSBBus: receive " + data);
            try {
                jsonObject = new JSONObject(data);

                if (jsonObject.has("message_type")) {
                    msgType = jsonObject.getString("message_type");
                }
                if (jsonObject.has("service_name")) {
                    serviceName = jsonObject.getString("service_name");
                }
                if (jsonObject.has("client_name")) {
                    clientName = jsonObject.getString("client_name");
                }
                if (jsonObject.has("from_device")) {
                    fromDeviceId = jsonObject.getString("from_device");
                }
                if (jsonObject.has("to_device")) {
                    toDeviceId = jsonObject.getString("to_device");
                }
                deviceManager.log("superdevicelink", "SFUSBBus: message type is " + msgType);
                String protocol_version;
                String lan_iprange;
                String usb_device_name;

                if ("ping".equalsIgnoreCase(msgType)) {
                    // A missing "is_ready" or "_id" makes getString throw. This is caught as a
                    // JSONException, so no pong is sent and the method returns false.
                    if ("is_ready".equalsIgnoreCase(jsonObject.getString("is_ready"))) {
                        JSONObject json = new JSONObject();
                        json.put("message_type", "pong");
                        json.put("is_ready", "ready_ok");
                        messageId = jsonObject.getString("_id");
                        json.put("_id", messageId);
                        EnhanceDevice device = linkManager.getLocalDevice();
                        if (device != null) {
                            SFDeviceInfo info = device.getDeviceInfo();
                            if (info != null) {
                                deviceID = info.deviceId;
                                json.put("device_id", deviceID);
                                // The pong fills protocol_version, build_version and device_model
                                // from the local info's group, ssid and ip fields respectively.
                                protocol_version = info.group;
                                json.put("protocol_version", protocol_version);
                                lan_iprange = info.ssid;
                                json.put("build_version", lan_iprange);
                                usb_device_name = info.ip;
                                json.put("device_model", usb_device_name);
                            }
                        }
                        writeMessage(new CoreMessage(json.toString()));
                    }
                } else if ("usb_ping".equalsIgnoreCase(msgType)) {
                    JSONObject json = new JSONObject();
                    json.put("message_type", "usb_pong");
                    writeMessage(new CoreMessage(json.toString()));
                } else if ("online".equalsIgnoreCase(msgType)) {
                    EnhanceDevice device = linkManager.getLocalDevice();
                    if (device != null) {
                        localInfo = device.getDeviceInfo();
                        deviceinfo = localInfo;
                    }
                    //check protocol version between phone and cup
                    if (jsonObject.has("protocol_version")) {
                        protocol_version = jsonObject.getString("protocol_version");
                        // Non-numeric text throws NumberFormatException, which is not a
                        // JSONException and escapes this method. Example: "2" is below 3 and opens
                        // the mismatch screen, while "3" or "4" does not.
                        int phone_protocol_version = Integer.valueOf(protocol_version);
                        int cup_protocol_version = Integer.valueOf("3");
                        if (phone_protocol_version < cup_protocol_version) {
                            Intent intent = new Intent("com.lenovo.magicplus.action.VersionMismatchActivity");
                            deviceManager.log("superdevicelink", "SFUSBBus: startActivity ---------------------");
                            // Starting an activity from a non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("reason", "version_mismatch_phone_higher");
                            if (context != null) {
                                context.startActivity(intent);
                            }
                        }
                    }

                    // The reply is sent only when local info exists. The alias comes from address
                    // and the protocol version from group.
                    if (deviceinfo != null) {
                        JSONObject json = new JSONObject();
                        json.put("message_type", "usb_response");
                        json.put("device_id", localInfo.deviceId);
                        json.put("device_alias", localInfo.address);
                        json.put("protocol_version", localInfo.group);
                        writeMessage(new CoreMessage(json.toString()));
                    } else {
                        deviceManager.log("superdevicelink", "SFUSBBus: device info is null, refuse send lan_response");
                    }
                } else if ("offline".equalsIgnoreCase(msgType)) {
                    // Reports the remembered peer, not the message's from_device, and leaves
                    // deviceInfo in place.
                    if (listener != null && deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceId)) {
                        listener.sendMessage(deviceInfo.address, deviceInfo.deviceId, "4", "offline");
                    }
                } else if ("stop".equalsIgnoreCase(msgType)) {
                    deviceManager.log("superdevicelink", "SFUSBBus: receive stop message, stop DeviceService");
                    if (context != null) {
                        Intent intent = new Intent("com.lenovo.magicplus.device.DeviceService.Stop");
                        // Making the intent explicit to this package is required for stopService
                        // on current Android versions.
                        intent.setPackage(context.getPackageName());
                        context.stopService(intent);
                    }
                } else if ("request".equalsIgnoreCase(msgType) && "launch_service".equalsIgnoreCase(clientName)
                        && "launch_service".equalsIgnoreCase(serviceName)) {
                    EnhanceDevice device = linkManager.getLocalDevice();
                    if (device != null) {
                        localInfo = device.getDeviceInfo();
                        deviceinfo = localInfo;
                    }

                    if (deviceinfo != null && fromDeviceId != null) {
                        // Changes the state on the cached local info object itself before the
                        // response is built from it.
                        localInfo.state = "online";
                        String deviceReponse = MessageBuilder.buildResponse(device, fromDeviceId);
                        writeMessage(new CoreMessage(deviceReponse));
                    }

                    EnhanceDevice localDevice = linkManager.getLocalDevice();
                    if (localDevice != null && fromDeviceId != null) {
                        deviceManager.log("superdevicelink", "SFUSBBus: self device_id = " + localDevice.getDeviceInfo().deviceId);
                        // Asks for the peer's device info only when its id differs from our own,
                        // so the device never queries itself.
                        if (!fromDeviceId.equals(localDevice.getDeviceInfo().deviceId)) {
                            String deviceRequest = MessageBuilder.buildDeviceInfoRequest(localDevice.getDeviceInfo(), fromDeviceId);
                            writeMessage(new CoreMessage(deviceRequest));
                        }
                    }
                } else if ("response".equalsIgnoreCase(msgType) && "launch_service".equalsIgnoreCase(clientName)
                        && "launch_service".equalsIgnoreCase(serviceName)) {
                    if (jsonObject.has("body")) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        // The nested body is tagged as a response before being serialized again
                        // for MessageParser.
                        body.put("message_type", "response");
                        BusMessage m = MessageParser.parse(body.toString());
                        // deviceInfo is replaced only while a listener is set. Otherwise the
                        // previously learned peer stays.
                        if(m!=null && listener != null) {
                            deviceInfo =m.getDeviceInfo();
                        }
                        // Even without a new parse result, an already-known peer is announced
                        // online again.
                        if (listener != null && deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceId)) {
                            listener.sendMessage(deviceInfo.address, deviceInfo.deviceId, "4", "online");
                        }
                    }
                } else if ("push".equals(msgType)) {
                    if (listener != null) {
                        ServiceNameCollector serviceNameCollector = new ServiceNameCollector();
                        deviceinfo = null;
                        if (jsonObject.has("body")) {
                            deviceinfo = jsonObject.getString("body");
                        }

                        serviceNameCollector.senderName = clientName;
                        serviceNameCollector.fromDevice = fromDeviceId;
                        serviceNameCollector.toDevice = toDeviceId;
                        serviceNameCollector.clientName = clientName;
                        serviceNameCollector.serviceName = serviceName;
                        ((Vector) serviceNameCollector.items).add(deviceinfo);
                        serviceNameCollector.channel = "4";
                        listener.onServiceList(serviceNameCollector);
                    }
                } else if ("request".equals(msgType)) {
                    if (listener != null) {
                        deviceinfo = null;
                        if (jsonObject.has("body")) {
                            deviceinfo = jsonObject.getString("body");
                        }

                        // Without service_name, the request goes to onEvent with the body as
                        // content; otherwise it goes to onDeviceList.
                        if (serviceName == null) {
                            DiscardingStringCollector e = new DiscardingStringCollector();
                            e.fromDevice = fromDeviceId;
                            e.toDevice = toDeviceId;
                            e.clientName = clientName;
                            e.channel = "4";
                            e.content = (String) deviceinfo;
                            listener.onEvent(e);
                        } else {
                            DeviceIdCollector deviceIdCollector = new DeviceIdCollector();
                            deviceIdCollector.senderName = clientName;
                            deviceIdCollector.fromDevice = fromDeviceId;
                            deviceIdCollector.toDevice = toDeviceId;
                            deviceIdCollector.clientName = clientName;
                            deviceIdCollector.serviceName = serviceName;
                            ((Vector) deviceIdCollector.items).add(deviceinfo);
                            deviceIdCollector.channel = "4";
                            listener.onDeviceList(deviceIdCollector);
                        }
                    }
                } else if ("response".equals(msgType)) {
                    if (listener != null) {
                        deviceinfo = null;
                        if (jsonObject.has("body")) {
                            deviceinfo = jsonObject.getString("body");
                        }

                        // Same split as "request": a missing service_name goes to onEvent,
                        // otherwise to onMacList.
                        if (serviceName == null) {
                            DiscardingStringCollector event = new DiscardingStringCollector();
                            event.fromDevice = fromDeviceId;
                            event.toDevice = toDeviceId;
                            event.clientName = clientName;
                            event.channel = "4";
                            event.content = (String) deviceinfo;
                            listener.onEvent(event);
                        } else {
                            MacAddressCollector macAddressCollector = new MacAddressCollector();
                            macAddressCollector.senderName = clientName;
                            macAddressCollector.fromDevice = fromDeviceId;
                            macAddressCollector.toDevice = toDeviceId;
                            macAddressCollector.clientName = clientName;
                            macAddressCollector.serviceName = serviceName;
                            ((Vector) macAddressCollector.items).add(deviceinfo);
                            macAddressCollector.channel = "4";
                            listener.onMacList(macAddressCollector);
                        }
                    }
                } else if ("message".equals(msgType)) {
                    DiscardingStringCollector event = new DiscardingStringCollector();
                    event.fromDevice = fromDeviceId;
                    event.toDevice = toDeviceId;
                    event.clientName = clientName;
                    event.serviceName = serviceName;
                    event.channel = "4";
                    // Unlike the other types, the content is the whole raw JSON text, not only the
                    // body.
                    event.content = data;

                    if (listener != null) {
                        listener.onEvent(event);
                    }
                }
                // Also reached for unknown or missing message types.
                result = true;
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Only the held session counts. Closing any other session returns false and changes nothing.
     * On a match the peer is reported offline, but deviceInfo is kept for a later reconnect.
     */
    public boolean onSessionClosed(IoSession s) {
        boolean result = false;
        if (s == session) {
            session = null;
            result = true;
            if (listener != null && deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceId)) {
                listener.sendMessage(deviceInfo.address, deviceInfo.deviceId, "4", "offline");
            }
        }

        return result;
    }
}
