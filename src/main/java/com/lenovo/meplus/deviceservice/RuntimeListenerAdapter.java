/*
 * Relays runtime readiness events from the device service sessions to every listener registered
 * with DeviceServiceManager, in registration order, and logs each step.
 */
package com.lenovo.meplus.deviceservice;

import android.util.Log;

import java.util.Iterator;

class RuntimeListenerAdapter
    implements DeviceServiceManager.RuntimeListener
{

    final DeviceServiceManager runtime;

    RuntimeListenerAdapter(DeviceServiceManager devicemanager)
    {
        runtime = devicemanager;
    }

    @Override
    public void onDiscoveryReady()
    {
        DeviceServiceManager.RuntimeListener runtimelistener;
        Log.d("MeplusRuntime", "onDeviceDiscoveryServiceReady");
        // The Vector iterator is fail-fast, so a listener that adds or removes a listener inside
        // its callback can cause a ConcurrentModificationException.
        Iterator<DeviceServiceManager.RuntimeListener> iterator = runtime.listeners.iterator();
        while(iterator.hasNext())
        {
            runtimelistener = iterator.next();
            runtimelistener.onDiscoveryReady();
        }
    }

    @Override
    public void onSocketReady()
    {
        Log.d("MeplusRuntime", (new StringBuilder()).append("onSocketServerReady, size = ").append(runtime.listeners.size()).toString());
        DeviceServiceManager.RuntimeListener runtimelistener;
        // The update clause calls onSocketReady after the loop body logs the listener, so each
        // listener is logged first and then notified.
        for(Iterator<DeviceServiceManager.RuntimeListener> iterator = runtime.listeners.iterator(); iterator.hasNext(); runtimelistener.onSocketReady())
        {
            runtimelistener = iterator.next();
            Log.d("MeplusRuntime", (new StringBuilder()).append("caller ").append(runtimelistener.toString()).toString());
        }

    }
}
