package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one service on a device. toServiceInfo converts it to ServiceInfo.
 */
public class SFServiceInfo
    implements Parcelable
{
    public static final Parcelable.Creator<SFServiceInfo> CREATOR = new ServiceInfoCreator();
    private String id;
    private String name;
    private String displayName;
    private String description;
    private String group;
    private String type;
    private String status;
    private String value;
    private String extra;
    private int dataPort;
    private int commandPort;

    public SFServiceInfo()
    {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public SFServiceInfo(Parcel parcel)
    {
        id = parcel.readString();
        name = parcel.readString();
        displayName = parcel.readString();
        description = parcel.readString();
        group = parcel.readString();
        type = parcel.readString();
        status = parcel.readString();
        value = parcel.readString();
        extra = parcel.readString();
        dataPort = parcel.readInt();
        commandPort = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(displayName);
        parcel.writeString(description);
        parcel.writeString(group);
        parcel.writeString(type);
        parcel.writeString(status);
        parcel.writeString(value);
        parcel.writeString(extra);
        parcel.writeInt(dataPort);
        parcel.writeInt(commandPort);
    }

    public ServiceInfo toServiceInfo()
    {
        ServiceInfo serviceinfo = new ServiceInfo();
        serviceinfo.setName(name);
        serviceinfo.setValue(value);
        serviceinfo.setType(type);
        serviceinfo.setExtra(extra);
        return serviceinfo;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String s)
    {
        id = s;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    public void setDisplayName(String s)
    {
        displayName = s;
    }

    public void setDescription(String s)
    {
        description = s;
    }

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String s)
    {
        group = s;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String s)
    {
        type = s;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String s)
    {
        status = s;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String s)
    {
        value = s;
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String s)
    {
        extra = s;
    }

    public int getDataPort()
    {
        return dataPort;
    }

    public int getCommandPort()
    {
        return commandPort;
    }
}
