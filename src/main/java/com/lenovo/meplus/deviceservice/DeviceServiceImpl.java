package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits the API across two backends. Device, message and request calls go to core (DeviceProxy);
 * connection, transfer and channel listeners go to transport.
 */
public class DeviceServiceImpl
    implements DeviceServiceApi
{

    private DeviceProxy core;
    private String localId;
    private SocketServerProxy transport;

    public DeviceServiceImpl(Context context, String s, String s1, String s2, int i, 
            DeviceServiceManager.RuntimeListener runtimelistener)
    {
        localId = s;
        core = new DeviceProxy(context, s, i, runtimelistener);
        transport = new SocketServerProxy(context, runtimelistener);
    }

    /**
     * Only a JSON object passes. Arrays, plain strings and null are rejected and logged.
     */
    private boolean isJson(String s)
    {
        boolean flag = true;
        try{
            if (s == null) {
                throw new JSONException("null");
            }
            new JSONObject(s);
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
        transport.registerWallpaperListener(connectionresultlistener);
    }

    @Override
    public void addTransferListener(TransferResultListener transferresultlistener)
    {
        transport.registerRingtoneListener(transferresultlistener);
    }

    @Override
    public void broadcastMessage(String s)
    {
        if(isJson(s))
        {
            // Broadcasts are sent from localId with a trailing argument of 0.
            core.sendRequest(localId, s, 0);
        }
    }

    @Override
    public int checkDevice(String s)
    {
        return core.getStatus(s);
    }

    @Override
    public int connectDevice(String s)
    {
        return core.checkDevice(s);
    }

    @Override
    public void setChannelListener(ChannelListener channellistener)
    {
        transport.registerAppManageListener(channellistener);
    }

    @Override
    public Device2 getDevice(String s)
    {
        return core.getDeviceInfo(s);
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
    public int sendRequest(String s, String s2, String s3, boolean flag, EventListener eventlistener)
    {
        return core.startRequest(s, s2, s3, flag, eventlistener);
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
        return 0;
    }

    @Override
    public void setOption(int i, boolean flag)
    {
        core.sendCommand(i, flag);        
    }
    
    @Override
    public void stop()
    {
        core.disconnect();
        transport.stop();
    }

    @Override
    public boolean bindDevice(String s, String s1)
    {
        boolean flag = true;
        // The send is skipped when s1 is not JSON. Any non-zero send result gives false.
        if (!isJson(s1) || core.sendMessage(s, localId, s1, 0) != 0) {
            flag = false;
        }
        return flag;
    }
    
    

}
