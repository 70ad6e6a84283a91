/*
 * Defines the session interface that apps use to list devices, send messages and data to them, and
 * watch connection and transfer results. DeviceServiceImpl is the implementation shown, and
 * DeviceServiceManager.createSession creates it. Callers register listeners for device, message,
 * channel, connection and transfer events, then call stop to end the session.
 */
package com.lenovo.meplus.deviceservice;

import java.util.List;

public interface DeviceServiceApi
{

    public abstract void addConnectionListener(ConnectionResultListener connectionresultlistener);

    public abstract void addTransferListener(TransferResultListener transferresultlistener);

    /**
     * In DeviceServiceImpl, this returns true only when message is a JSON object and the send returns
     * 0.
     */
    public abstract boolean bindDevice(String deviceId, String message);

    /**
     * DeviceServiceImpl drops the message without notice when it is not a JSON object.
     */
    public abstract void broadcastMessage(String message);

    public abstract int checkDevice(String deviceId);

    public abstract int connectDevice(String deviceId);

    public abstract void setChannelListener(ChannelListener channellistener);

	public abstract Device2 getDevice(String deviceId);

    public abstract List<Device2> getDevices();

    public abstract String getLocalId();

    public abstract int getStatus();

    public abstract void removeConnectionListener(ConnectionResultListener connectionresultlistener);

    public abstract void removeDeviceListener(DeviceListener devicelistener);

    public abstract void removeMessageListener(MessageListener messagelistener);

    public abstract void removeTransferListener(TransferResultListener transferresultlistener);

    /**
     * In DeviceServiceImpl this returns -1 without sending when the last argument is not a JSON
     * object; otherwise it returns the core's result.
     */
    public abstract int sendData(String s, String s1, String s2, String s3, String s4, String s5);

    /**
     * Follows the same JSON rule as sendData: it returns -1 when the last argument is not a JSON
     * object.
     */
    public abstract int sendMessage(String s, String s1, String s2, String s3, String s4, String s5);

	public abstract int sendRequest(String serviceName, String deviceName, String appID, boolean isStation, EventListener eventlistener);

    public abstract void setDeviceListener(DeviceListener devicelistener);

    /**
     * DeviceServiceImpl always returns 0 after adding the listener.
     */
    public abstract int setMessageListener(MessageListener messagelistener);
    
    public abstract void setOption(int option, boolean value);
    
    /**
     * DeviceServiceImpl disconnects the core first, then stops the socket transport.
     */
    public abstract void stop();
    
    public static interface ReadyCallback
    {

		public abstract void onReady();

    }

    /**
     * Listener for channel events. DeviceServiceImpl hands it to the socket transport through
     * setChannelListener.
     */
    public static interface ChannelListener
    {

        public abstract int close(String s, String as[]);

        public abstract String getName();

        public abstract void onData(String s, String s1, String s2);

        public abstract void onEvent(String s, String s1, String s2, String s3);

        public abstract int open(String s, String s1);

        public abstract int openWith(String s, String as[]);

    }

    /**
     * Receives device and service changes once registered with setDeviceListener;
     * removeDeviceListener takes it off again.
     */
    public static interface DeviceListener
    {

        public abstract void onDeviceChanged(Device2 device2, String s);

        public abstract void onDeviceFound(Device2 device2);

        public abstract void onDeviceLost(String s, String s1);

        public abstract void onDeviceRemoved(Device2 device2);

        public abstract void onDeviceUpdated(Device2 device2, String s);

        public abstract void onServiceFound(String s, ServiceInfo serviceinfo);

        public abstract void onServiceLost(String s, ServiceInfo serviceinfo);

    }

    public static interface EventListener
    {
        public abstract void onEvent(String s, String s1, String s2, String s3);
    }

    public static interface MessageListener
    {

        public abstract void onMessage(String s, String s1, String s2, String s3);

    }

    public static interface TransferResultListener
    {

        public abstract void onTransfer(String s, String s1, String s2);

    }

    public static interface ConnectionResultListener
    {

        public abstract void onConnection(String s, String s1, String s2);

    }

}
