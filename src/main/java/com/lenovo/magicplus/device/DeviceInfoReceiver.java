/*
 * Reacts to two broadcast actions for the device service. A state query is forwarded to the owning
 * service's deviceHelper, which rebroadcasts the device status. A Wi-Fi start launches
 * DeviceService through a package-scoped intent, but only when no instance exists yet.
 */
package com.lenovo.magicplus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.magicplus.util.Logger;

/**
 * Handles the device status query and Wi-Fi start broadcasts.
 */
class DeviceInfoReceiver extends BroadcastReceiver
{

    final DeviceInfoService service;

    DeviceInfoReceiver(DeviceInfoService owner)
    {

        this.service = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.debug("DeviceInfoService", "mReceiver action=" + action);
        if (action.equals("com.lenovo.magicplus.device.DeviceService.QUERY_STATE"))
        {
            Logger.debug("DeviceInfoService", "DEVICE_ACTION_STATUS_QUERY....");
            // If deviceHelper is not set yet, the query is dropped rather than kept for later.
            if( service.deviceHelper != null )
            {
                service.deviceHelper.broadcastDeviceStatus();
            }

        }
        else if (action.equals("com.lenovo.magicplus.action.START_WIFI"))
        {
            DeviceService dev_service = DeviceService.getInstance();
            // A null instance is taken to mean the service is not running. An existing instance is
            // left alone.
            if (null == dev_service)
            {
                Intent startIntent = new Intent("com.lenovo.magicplus.device.DeviceService.Start");
                // setPackage makes this action-only service intent explicit to this app, which
                // startService requires on recent Android versions.
                startIntent.setPackage(service.context.getPackageName());
                service.context.startService(startIntent);
            }
        }
    }
}
