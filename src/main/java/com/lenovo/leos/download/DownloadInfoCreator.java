/*
 * Parcelable creator that rebuilds DownloadInfo objects through their Parcel constructor and
 * allocates DownloadInfo arrays of the requested size.
 */
package com.lenovo.leos.download;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadInfoCreator implements Parcelable.Creator<DownloadInfo> {

    @Override
    public DownloadInfo createFromParcel(Parcel parcel) {
        return new DownloadInfo(parcel);
    }

    @Override
    public DownloadInfo[] newArray(int size) {
        return new DownloadInfo[size];
    }
}
