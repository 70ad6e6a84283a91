/*
 * Turns one message received from a bus into a fresh message and delivers it locally, on the
 * thread VirtualBus.onEvent starts for it. A message whose sender is this device is dropped.
 * Otherwise its JSON content is unpacked and the message is offered first to ServiceRegistry, then
 * to ClientManager, then to the MessageService router, each later step running only if the earlier
 * one returned -1.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class MessageTask implements Runnable {
    final VirtualBus bus;
    final DiscardingStringCollector message;

    MessageTask(VirtualBus bus, DiscardingStringCollector msg) {
        this.bus = bus;
        this.message = msg;
    }

    @Override
    public void run() {
        // A new object is filled instead of the received one, so only the sender, the receiver and
        // the three JSON fields travel on.
        DiscardingStringCollector m = new DiscardingStringCollector();
        m.fromDevice = message.fromDevice;
        m.toDevice = message.toDevice;
        if (m.fromDevice != null && m.fromDevice.equals(bus.launchBus.getSelfInfo().deviceId)) {
            bus.logger.log("superdevicelink", "get self sent message from server, drop it");
            return;
        }
        // Null or empty content makes nextValue throw, which ends in the catch below with the
        // three fields left unset.
        JSONTokener tokenr = new JSONTokener(message.content == null ? "" : message.content);
        try {
            Object value = tokenr.nextValue();
            // A JSON value that is not an object, such as an array or a bare string, is replaced
            // by an empty object, so no field is set and nothing fails.
            JSONObject jsonObj = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
            if (jsonObj.has("client_name"))
                m.clientName = jsonObj.getString("client_name");
            if (jsonObj.has("service_name"))
                m.serviceName = jsonObj.getString("service_name");
            if (jsonObj.has("body"))
                m.content = jsonObj.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bus.logger.log("superdevicelink", "SFVirtualBus: onRecvMessage service name = " + m.serviceName);
        int ret = ServiceRegistry.getInstance().transferMessage(m);
        if (ret == -1) {
            ret = ClientManager.getInstance().dispatchMessage(m);
        }
        if (ret == -1) {
            bus.messageBus.routeMessage(m);
        }
    }
}
