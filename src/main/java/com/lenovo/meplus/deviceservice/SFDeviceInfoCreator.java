/*
 * Parcelable creator behind SFDeviceInfo.CREATOR. createFromParcel builds an SFDeviceInfo through
 * its Parcel constructor, and newArray allocates an SFDeviceInfo array of the requested size.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;

final class SFDeviceInfoCreator
    implements android.os.Parcelable.Creator
{

    SFDeviceInfoCreator()
    {
    }

    public SFDeviceInfo createSFDeviceInfo(Parcel parcel)
    {
        return new SFDeviceInfo(parcel);
    }

    public SFDeviceInfo[] newSFDeviceInfoArray(int i)
    {
        return new SFDeviceInfo[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return createSFDeviceInfo(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return newSFDeviceInfoArray(i);
    }
}
