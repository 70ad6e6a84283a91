/*
 * Plain holder for one service on a Device2, filled by SFDeviceInfo.toDevice from an
 * SFServiceInfo. Name and value can be read back, while type and extra have setters only.
 */
package com.lenovo.meplus.deviceservice;

public class ServiceInfo
{

    private String extra;
	private String name;
    private String type;
    private String value;

    public ServiceInfo()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setExtra(String s)
    {
        extra = s;
    }

    public void setName(String s)
    {
        name = s;
    }

    public void setType(String s)
    {
        type = s;
    }

    public void setValue(String s)
    {
        value = s;
    }
    
}
