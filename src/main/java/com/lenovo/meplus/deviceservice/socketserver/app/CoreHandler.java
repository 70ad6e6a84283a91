package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.Context;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.SuperDeviceLinkApi;
import com.lenovo.meplus.deviceservice.superdevicelink.service.usb.UsbBus;

import java.io.IOException;

import org.apache.mina.core.session.IoSession;

/**
 * Hands the device-link control frames of a PC session to the USB bus.
 */
public class CoreHandler implements MessageCallback {

    private UsbBus usbBus() {
        SuperDeviceLinkApi api = SuperDeviceLinkApi.getInstance();
        return api.getVirtualBus() == null ? null : api.getVirtualBus().getUsbBus();
    }

    @Override
    public void sendCoreMessage(Context context, IoSession session, CoreMessage msg) throws IOException {
        UsbBus bus = usbBus();
        if (bus != null) {
            bus.setSession(session);
            bus.handleIncoming(msg.getContent());
        }
    }

    @Override
    public void sendSocketMessage(Context context, IoSession session, SocketMessage msg) throws IOException {
    }

    @Override
    public void closeSession(IoSession session) {
        UsbBus bus = usbBus();
        if (bus != null) {
            bus.onSessionClosed(session);
        }
    }
}
