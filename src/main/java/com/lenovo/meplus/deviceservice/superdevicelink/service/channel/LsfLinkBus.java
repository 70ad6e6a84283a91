/*
 * Answers one-key register/login requests on an internal channel named "LSF-link". request parses
 * the first item as JSON and reads its action. It builds a reply carrying that action plus fixed
 * field values, fills a MacAddressCollector through the service and sends it back via the
 * service's device manager. Incoming messages are not processed and report 0.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.channel;

import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.BaseChannel;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LsfLinkBus extends BaseChannel {


    /**
     * Used by request to fill and send the reply. It is set only in the constructor, so it must be
     * non-null before request runs.
     */
    private SuperDeviceLinkService service;

    private LogUtils deviceManager = LogUtils.getInstance();


    public LsfLinkBus(SuperDeviceLinkService ServicePointer) {
        super.serviceInfo.setName("LSF-link");
        super.serviceInfo.setDisplayName("LSF-link");
        super.serviceInfo.setDescription(null);
        super.serviceInfo.setGroup("internal");

        this.service = ServicePointer;
        super.connected = true;
    }

    /**
     * Builds a flat JSON object holding the given action and constant values for seven other keys;
     * toString(0) gives compact output. If a JSONException occurs, the stack trace is printed and
     * null is returned.
     */
    private String buildActionJson(String action) {

        String message = null;

        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            data.put("tgt", "12345");
            data.put("tgt_name", "tgt_name");
            data.put("user_id", "12345");
            data.put("user_name", "user_name");
            data.put("ttl", "1000");
            data.put("realm", "test");
            data.put("error_code", "0");

            message = data.toString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    @Override
    public int handleMessage(DiscardingStringCollector event) {

        return 0;
    }

    @Override
    public int request(DeviceIdCollector m) {

        int retValue = 0;

        String deviceFrom = m.fromDevice.substring(m.fromDevice.lastIndexOf("@") + 1, m.fromDevice.length());
        String deviceTo = m.toDevice.substring(m.toDevice.lastIndexOf("@") + 1, m.toDevice.length());

        try {
            deviceManager.log("superdevicelink", "LSF-link deal with one key register / login");
            // Malformed JSON throws JSONException, which is caught below, so no reply is sent and
            // 0 is still returned. Valid JSON that is not an object, such as an array, fails the
            // cast with ClassCastException, which is not caught.
            JSONObject params = (JSONObject) new JSONTokener(m.getItem(0)).nextValue();
            // optString never yields null; a missing "action" gives "", which is echoed back
            // unchanged.
            String onekeyReq = params.optString("action");
            String onekeyResp = buildActionJson(onekeyReq);

            MacAddressCollector mac = new MacAddressCollector();
            // The channel name is passed twice and its group once, together with the reply text
            // and the stripped ids in the request's order.
            service.fillMessage(mac, deviceFrom, deviceTo, serviceInfo.getName(),
                    serviceInfo.getGroup(), serviceInfo.getName(), onekeyResp);
            deviceManager.log("superdevicelink",
                    "SFLSFServiceResponse oneKeyReg from:  " + mac.fromDevice + " to:  " + mac.toDevice + " Channel: " + m.channel);
            service.getDeviceManager().responseMessage(mac);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No path changes retValue, so callers always receive 0, even when parsing failed.
        return retValue;
    }
}
