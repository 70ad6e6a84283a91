/*
 * Parcelable creator that rebuilds MacsInfo objects from a Parcel and allocates MacsInfo arrays.
 * Its untyped createFromParcel and newArray just forward to the typed methods.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;

final class MacsInfoCreator
    implements android.os.Parcelable.Creator
{

    MacsInfoCreator()
    {
    }

    public MacsInfo createMacsInfo(Parcel parcel)
    {
        return new MacsInfo(parcel);
    }

    public MacsInfo[] newMacsInfoArray(int i)
    {
        return new MacsInfo[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return createMacsInfo(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return newMacsInfoArray(i);
    }
}
