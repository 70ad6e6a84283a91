/*
 * Runs LAN discovery. startDiscovery starts a multicast receiver thread and a sender, then
 * schedules a timer task that announces this device at once and every 30 minutes. Datagrams the
 * receiver reads reach onMessage through the handler, and an "online" message naming this device's
 * id gets an immediate reply carrying the device's port and IP. stopDiscovery cancels the timer,
 * shuts the receiver down and closes the sender. The timer task reads lanPort, context and logger
 * from this object.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.discovery;

import android.content.Context;
import android.os.Handler;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventHandler;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryService extends DeviceEventHandler {
    LogUtils logger = LogUtils.getInstance();
    private MulticastSender sender;
    private MulticastReceiver receiver;
    int lanPort;
    private Timer timer = new Timer();
    Context context;
    /**
     * Replaced on each startDiscovery call, since a TimerTask can be scheduled only once.
     */
    private TimerTask t = new DiscoveryTimerTask(DiscoveryService.this);

    /**
     * The handler binds to the Looper of the thread that constructs this service, so onMessage
     * runs on that thread, which must have a Looper prepared.
     */
    private Handler handler = new DiscoveryHandler(DiscoveryService.this);

    public DiscoveryService(Context context) {
        this.context = context;
    }

    void onMessage(String message) {

        try {
            JSONObject json = new JSONObject(message);
            String message_type = json.getString("message_type");
            String phoneDeviceId = json.getString("phone_device_id");
            String deviceId = DeviceUtils.getDeviceId(context);
            // A reply is sent only for a message such as
            // {"message_type":"online","phone_device_id":"<this id>"}, with the id matched
            // ignoring case. A missing key throws, and the catch below logs it.
            if (deviceId.equalsIgnoreCase(phoneDeviceId)) {
                if ("online".equalsIgnoreCase(message_type)) {
                    JSONObject response = new JSONObject();
                    response.put("message_type", "igrs_response");
                    response.put("phone_device_id", deviceId);
                    response.put("device_port", lanPort);
                    response.put("device_ip",
                            DeviceUtils.getIpAddress(context));
                    String msg = response.toString();
                    // The reply goes to port 3880, the same port the receiver binds.
                    this.sendTo(msg, false, 3880);
                }
            }
        } catch (JSONException e) {
            logger.log("superdevicelink", "SFIGRSBus: " + e.toString());
        }

    }

    // the once flag is not passed on; messages are always sent repeatedly
    final void sendTo(String message, boolean once, int port) {
        // Messages are dropped until startDiscovery has built a sender, and each accepted message
        // gets its own thread.
        if (sender != null) {
            sender.sendAsync(message, false, port);
        }
    }

    public int startDiscovery(int lanPort) {
        logger.log("superdevicelink", "SFIGRSBus: start multicast discovery and lan port " + lanPort);

        try {
            this.lanPort = lanPort;
            // the meplus.host setting keeps discovery on that one address (a test machine's loopback)
            String host = System.getProperty("meplus.host");
            // When host is given in place of the group, the receiver binds to that address. The
            // sender still gets the group, because start rejects a non-multicast address, and its
            // host field then redirects its sends.
            receiver = new MulticastReceiver(host != null ? host : "234.5.6.7", 3880, handler);
            receiver.start();
            sender = new MulticastSender();
            sender.start("234.5.6.7");
            sender.host = host;
        } catch (Exception e) {
            e.printStackTrace();
            this.stopDiscovery();
        }
        // Cancelling drops any earlier schedule, and a cancelled Timer takes no new tasks, so a
        // fresh Timer and task are made. The period is 1000 * 60 * 30 = 1,800,000 ms, and the
        // first run has no delay.
        timer.cancel();
        timer = new Timer();
        t = new DiscoveryTimerTask(DiscoveryService.this);
        timer.schedule(t, 0l, 1000 * 60 * 30);

        return 0;
    }

    @Override
    public void setEnabled(boolean b) {
        // The flag is not read: every call stops discovery, on a new thread, so the caller returns
        // before the sockets close.
        new Thread(new DiscoveryRunnable(DiscoveryService.this)).start();
    }

    public void stopDiscovery() {
        logger.log("superdevicelink", "SFIGRSBus: stop multicast discovery");
        timer.cancel();
        if (receiver != null) {
            receiver.interrupt();
            receiver.shutDown();
        }
        if (sender != null) {
            sender.close();
            sender.stop();
        }

    }

    /**
     * setListener keeps nothing, and the overrides below return 0 or null without reading their
     * arguments.
     */
    public void setListener(DeviceEventListener listener) {
    }

    @Override
    public int handleEvent(DiscardingStringCollector collector) {
        return 0;
    }

    @Override
    public int handleServiceList(ServiceNameCollector collector) {
        return 0;
    }

    @Override
    public int handleDeviceList(DeviceIdCollector deviceIdCollector) {
        return 0;
    }

    @Override
    public int handleMacList(MacAddressCollector macCollector) {
        return 0;
    }

    @Override
    public SFDeviceInfo findDevice(DeviceIdCollector deviceIdCollector,
            String phoneDeviceId) {
        return null;
    }
}
