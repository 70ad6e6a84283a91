package com.lenovo.meplus.deviceservice;

/**
 * A linked device as the MeplusDeviceService API reports it. SFDeviceInfo.toDeviceInfo fills it.
 */
public class DeviceInfo
{
    private String id;
    private String name;
    private String type;
    private String state;

    DeviceInfo(String id, String name, String type, String state)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.state = state;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getState()
    {
        return state;
    }
}
