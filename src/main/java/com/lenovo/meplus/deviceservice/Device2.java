/*
 * Holds one device as the device service hands it to callers: its id, name, online state, flags
 * and services, plus address details set by SFDeviceInfo.toDevice. An integer bit mask given to
 * setFlags is unpacked into the nested DeviceFlags, which callers read through getFlags. Services
 * are appended in call order by addService.
 */
package com.lenovo.meplus.deviceservice;

import java.util.ArrayList;
import java.util.List;

public class Device2
{

    private DeviceType channel;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private DeviceFlags flags;
    private String ip;
    private String mac;
    private String macAddresses[];
	private String model;
    private DeviceServiceManager.OnlineState state;
    private List<ServiceInfo> services;

    public Device2()
    {
        flags = new DeviceFlags();
        services = new ArrayList<>();
    }

    /**
     * Appends without any null or duplicate check, unlike SFDeviceInfo.addService.
     */
    public void addService(ServiceInfo serviceinfo)
    {
        services.add(serviceinfo);
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public DeviceFlags getFlags()
    {
        return flags;
    }

    public DeviceServiceManager.OnlineState getState()
    {
        return state;
    }

    public void setChannel(DeviceType devicetype)
    {
        channel = devicetype;
    }

    public void setDeviceId(String s)
    {
        deviceId = s;
    }
    
    public void setDeviceName(String s)
    {
        deviceName = s;
    }

    /**
     * Bit 4 sets available, bit 2 sets paired and bit 1 sets secure, and each is cleared when its
     * bit is 0. For example, 6 gives available and paired but not secure. Higher bits are ignored.
     */
    public void setFlags(int i)
    {
        if((i & 4) != 0)
        {
            flags.setAvailable(true);
        } else
        {
            flags.setAvailable(false);
        }
        if((i & 2) != 0)
        {
            flags.setPaired(true);
        } else
        {
            flags.setPaired(false);
        }
        if((i & 1) != 0)
        {
            flags.setSecure(true);
        } else
        {
            flags.setSecure(false);
        }
    }

    public void setMacAddresses(String as[])
    {
        macAddresses = as;
    }

    public void setModel(String s)
    {
        model = s;
    }

    public void setState(DeviceServiceManager.OnlineState onlinestate)
    {
        state = onlinestate;
    }

    public void setIp(String s)
    {
        ip = s;
    }

    public void setMac(String s)
    {
        mac = s;
    }

    public void setDeviceType(String s)
    {
        deviceType = s;
    }
    
    @Override
    public String toString()
    {
        // Produces, for example, deviceid:abc,devicename:null when no name was set.
        return (new StringBuilder()).append("deviceid:").append(deviceId).append(",devicename:").append(deviceName).toString();
    }
    

    /**
     * Keeps three booleans by index: 0 is available, 1 is paired and 2 is secure. Its setters are
     * private, but Device2 can still call them because it encloses this class, so only
     * Device2.setFlags changes them.
     */
    public class DeviceFlags
    {

        private boolean flags[];

        private void setAvailable(boolean flag)
    	{
            flags[0] = flag;
        }
        
        private void setSecure(boolean flag)
        {
            flags[2] = flag;
        }

        private void setPaired(boolean flag)
        {
            flags[1] = flag;
        }

        public boolean isAvailable()
        {
            return flags[0];
        }

        public boolean isSecure()
        {
            return flags[2];
        }

        /**
         * Bit 4 of the channel mask is the USB route.
         */
        public boolean isUsb()
        {
            return flags[0];
        }

        /**
         * Bit 2 of the channel mask is the LAN (Wi-Fi) route.
         */
        public boolean isWifi()
        {
            return flags[1];
        }

        public DeviceFlags()
        {
            super();
            flags = new boolean[3];
        }
    }

    /**
     * Device categories, each with an int code. SFDeviceInfo.toDevice maps unrecognised type
     * strings to TV, not UNKNOWN.
     */
    public enum DeviceType
    {
        PC(0),
        PHONE(1),
        PAD(2),
        TV(3),
        UNKNOWN(9);

        private int value;

        DeviceType(int j)
        {
            value = j;
        }
    }

}
