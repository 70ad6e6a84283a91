/*
 * Rebuilds EnhanceDevice objects from parcels for the CREATOR field. The raw Parcelable.Creator
 * methods delegate to typed helpers that call the Parcel constructor or allocate an empty array of
 * the requested size.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.os.Parcel;
import android.os.Parcelable;

final class EnhanceDeviceCreator implements Parcelable.Creator {
    public EnhanceDevice parseDevice(Parcel source) {
        return new EnhanceDevice(source);
    }

    public EnhanceDevice[] newDeviceArray(int size) {
        return new EnhanceDevice[size];
    }

    @Override // android.os.Parcelable.Creator
    public Object createFromParcel(Parcel source) {
        return parseDevice(source);
    }

    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int size) {
        return newDeviceArray(size);
    }
}
