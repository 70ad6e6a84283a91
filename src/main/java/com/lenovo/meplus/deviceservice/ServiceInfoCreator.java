/*
 * Parcelable creator that rebuilds SFServiceInfo objects from a Parcel and allocates typed arrays;
 * the untyped createFromParcel and newArray just delegate to the typed helpers.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceInfoCreator
  implements Parcelable.Creator
{
  public SFServiceInfo createServiceInfo(Parcel parcel)
  {
    return new SFServiceInfo(parcel);
  }

  public SFServiceInfo[] newServiceInfoArray(int size)
  {
    return new SFServiceInfo[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return createServiceInfo(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newServiceInfoArray(size);
  }
}
