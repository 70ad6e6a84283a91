package com.lenovo.meplus.deviceservice;

import android.content.Context;

import java.util.Vector;

/**
 * Process-wide entry of the MeplusDeviceService API: registers an app and fans the device link
 * and web server ready events out to the registered listeners.
 */
public class MeplusRuntime
{
    private static MeplusRuntime instance;
    private RuntimeListener dispatcher;
    private int runType;
    Vector<RuntimeListener> listeners;

    private MeplusRuntime()
    {
        listeners = new Vector<>();
        dispatcher = new RuntimeEventDispatcher(this);
    }

    public static synchronized MeplusRuntime getInstance()
    {
        if(instance == null)
        {
            instance = new MeplusRuntime();
        }
        return instance;
    }

    /**
     * Sets the run type the next registerApp passes to the device link, one bit a flag.
     */
    public void configure(boolean flag, boolean flag1, boolean flag2)
    {
        runType = (flag ? 4 : 0) | (flag1 ? 2 : 0) | (flag2 ? 1 : 0);
    }

    public MeplusDeviceService registerApp(Context context, String packageName, String serviceId, String serviceName)
    {
        return new MeplusDeviceServiceImpl(context, packageName, serviceId, serviceName, runType, dispatcher);
    }

    public void addServiceReadyListener(RuntimeListener runtimelistener)
    {
        listeners.addElement(runtimelistener);
    }

    public void removeServiceReadyListener(RuntimeListener runtimelistener)
    {
        listeners.removeElement(runtimelistener);
    }

    public static interface RuntimeListener
    {
        public abstract void onDeviceDiscoveryServiceReady();

        public abstract void onWebServerServiceReady();
    }
}
