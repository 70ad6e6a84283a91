/*
 * Implements DeviceServiceApi by delegating to two proxies. DeviceProxy (core) handles devices,
 * status, messages and files, and SocketServerProxy (transport) handles the connection, transfer
 * and channel listeners. Outgoing messages and data pass through isJson first, so only payloads
 * that parse as a JSON object reach the core. Both proxies get the same RuntimeListener, and stop
 * shuts both down.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceServiceImpl
    implements DeviceServiceApi
{

    private DeviceProxy core;
    /**
     * Holds the serviceName given at construction. It is the sender id in broadcastMessage and
     * bindDevice, while getLocalId reports the core's device name instead.
     */
    private String localId;
    private SocketServerProxy transport;

    /**
     * bindFlags receives the port from DeviceServiceManager, which is 0 there.
     */
    public DeviceServiceImpl(Context context, String serviceName, String appSignature, String s2, int bindFlags, 
            DeviceServiceManager.RuntimeListener runtimelistener)
    {
        localId = serviceName;
        core = new DeviceProxy(context, serviceName, bindFlags, runtimelistener);
        transport = new SocketServerProxy(context, runtimelistener);
    }

    /**
     * Returns true only for text that parses as a JSON object. Null, a JSON array such as [1], or
     * plain text gives false and logs an error.
     */
    private boolean isJson(String text)
    {
        boolean flag = true;
        try{
            if (text == null) {
                throw new JSONException("null");
            }
            new JSONObject(text);
        }
        catch (JSONException jsonexception)
        {
            flag = false;
            Log.e("superdevicelink", "MeplusApplication message is not a json object, not support");
        }
        return flag;
    }

    @Override
    public void addConnectionListener(ConnectionResultListener connectionresultlistener)
    {
        // The transport keeps connection result listeners under its wallpaper listener
        // registration.
        transport.registerWallpaperListener(connectionresultlistener);
    }

    @Override
    public void addTransferListener(TransferResultListener transferresultlistener)
    {
        // Transfer listeners go to the transport's ringtone listener registration.
        transport.registerRingtoneListener(transferresultlistener);
    }

    @Override
    public void broadcastMessage(String message)
    {
        if(isJson(message))
        {
            // Sent from localId with a final argument of 0.
            core.sendRequest(localId, message, 0);
        }
    }

    @Override
    public int checkDevice(String deviceId)
    {
        // Returns the core's per-device status from getStatus(deviceId).
        return core.getStatus(deviceId);
    }

    @Override
    public int connectDevice(String deviceId)
    {
        return core.checkDevice(deviceId);
    }

    @Override
    public void setChannelListener(ChannelListener channellistener)
    {
        transport.registerAppManageListener(channellistener);
    }

    @Override
    public Device2 getDevice(String deviceId)
    {
        return core.getDeviceInfo(deviceId);
    }

    @Override
    public List<Device2> getDevices()
    {
        return core.getDeviceList();
    }

    @Override
    public String getLocalId()
    {
        return core.getDeviceName();
    }

    @Override
    public int getStatus()
    {
        return core.getConnectionStatus();
    }

    @Override
    public void removeConnectionListener(ConnectionResultListener connectionresultlistener)
    {
        transport.unregisterWallpaperListener(connectionresultlistener);
    }

    @Override
    public void removeDeviceListener(DeviceListener devicelistener)
    {
        core.removeDeviceListener(devicelistener);
    }

    @Override
    public void removeMessageListener(MessageListener messagelistener)
    {
        core.removeMessageListener(messagelistener);
    }

    @Override
    public void removeTransferListener(TransferResultListener transferresultlistener)
    {
        transport.unregisterRingtoneListener(transferresultlistener);
    }

    @Override
    public int sendData(String s, String s1, String s2, String s3, String s4, String s5)
    {
        // A non-JSON last argument returns -1 without touching the core.
        if(!isJson(s5))
        {
            return -1;
        } else
        {
            return core.pushFile(s, s1, s2, s3, s4, s5);
        }
    }

    @Override
    public int sendMessage(String s, String s1, String s2, String s3, String s4, String s5)
    {
        if(!isJson(s5))
        {
            return -1;
        } else
        {
            return core.sendToDevice(s, s1, s2, s3, s4, s5);
        }
    }

    @Override
    public int sendRequest(String serviceName, String deviceName, String appID, boolean isStation, EventListener eventlistener)
    {
        return core.startRequest(serviceName, deviceName, appID, isStation, eventlistener);
    }
    
    @Override
    public void setDeviceListener(DeviceListener devicelistener)
    {
        core.addDeviceListener(devicelistener);
    }

    @Override
    public int setMessageListener(MessageListener messagelistener)
    {
        core.addMessageListener(messagelistener);
        // Returns 0 whatever the core does with the listener.
        return 0;
    }

    @Override
    public void setOption(int option, boolean value)
    {
        // Passes the option number and flag straight to the core's sendCommand.
        core.sendCommand(option, value);        
    }
    
    @Override
    public void stop()
    {
        // The core disconnects before the transport stops.
        core.disconnect();
        transport.stop();
    }

    @Override
    public boolean bindDevice(String deviceId, String message)
    {
        boolean flag = true;
        // The send is skipped when message is not JSON. Any non-zero send result gives false.
        if (!isJson(message) || core.sendMessage(deviceId, localId, message, 0) != 0) {
            flag = false;
        }
        return flag;
    }
    
    

}
