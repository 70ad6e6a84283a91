package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of a network interface name and its MAC address.
 */
public class MacsInfo
    implements Parcelable
{
    public static final Parcelable.Creator<MacsInfo> CREATOR = new MacsInfoCreator();
    private String interfaceName;
    private String mac;

    public MacsInfo()
    {
    }

    public MacsInfo(Parcel parcel)
    {
        interfaceName = parcel.readString();
        mac = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(interfaceName);
        parcel.writeString(mac);
    }

    public void setInterfaceName(String s)
    {
        interfaceName = s;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String s)
    {
        mac = s;
    }
}
