package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.superdevicelink.MessageListener;

/**
 * Receives the messages addressed to the proxy's service and passes each to every
 * MeplusDeviceService.MessageListener: source, message, its length and the sender's client name.
 */
class MessageCallbackForwarder extends MessageListener.MessageListenerStub
{
    final SuperDeviceLinkProxy proxy;

    MessageCallbackForwarder(SuperDeviceLinkProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public String getMessageId() throws RemoteException
    {
        return proxy.serviceName;
    }

    @Override
    public void onMessageReceived(String deviceId, String messageId, String content) throws RemoteException
    {
        for (MeplusDeviceService.MessageListener listener : proxy.messageListeners)
        {
            listener.onMessage(deviceId, content, String.valueOf(content == null ? 0 : content.length()), messageId);
        }
    }
}
