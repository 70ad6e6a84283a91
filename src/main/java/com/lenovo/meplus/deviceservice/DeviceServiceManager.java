/*
 * Process-wide singleton that creates DeviceServiceApi sessions and fans runtime readiness events
 * out to registered listeners. Every session gets the same RuntimeListenerAdapter, which forwards
 * onDiscoveryReady and onSocketReady to each entry in listeners.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;

import java.util.Vector;

public class DeviceServiceManager
{

    private static DeviceServiceManager instance;
    private RuntimeListener callback;
    /**
     * Stays 0 in the shown code and is passed to each session as its bind flags.
     */
    private int port;
    Vector<RuntimeListener> listeners;

    private DeviceServiceManager()
    {
        port = 0;
        listeners = new Vector<>();
        callback = new RuntimeListenerAdapter(this);
    }

    public DeviceServiceApi createSession(Context context, String serviceName, String appSignature, String s2)
    {
        return new DeviceServiceImpl(context, serviceName, appSignature, s2, port, callback);
    }

    public static synchronized DeviceServiceManager getInstance()
    {
        if(instance == null)
        {
            instance = new DeviceServiceManager();
        }
        return instance;
    }

    public void addListener(RuntimeListener runtimelistener)
    {
        // Vector accepts the same listener twice, and it is then notified twice; removeListener
        // drops only the first copy.
        listeners.addElement(runtimelistener);
    }

    public void removeListener(RuntimeListener runtimelistener)
    {
        listeners.removeElement(runtimelistener);
    }


    public static interface RuntimeListener
    {

        public abstract void onDiscoveryReady();

        public abstract void onSocketReady();

    }

    public enum OnlineState
    {
        OFFLINE,
        ONLINE,
        BUSY,
        LEAVE
    }
}
