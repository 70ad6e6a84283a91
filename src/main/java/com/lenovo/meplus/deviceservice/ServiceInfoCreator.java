package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Parcelable.Creator for SFServiceInfo. The interface methods delegate to the typed
 * helpers, and newArray returns an array of the requested size with every slot null.
 */
final class ServiceInfoCreator
  implements Parcelable.Creator
{
  public SFServiceInfo createServiceInfo(Parcel paramParcel)
  {
    return new SFServiceInfo(paramParcel);
  }

  public SFServiceInfo[] newServiceInfoArray(int paramInt)
  {
    return new SFServiceInfo[paramInt];
  }

  @Override
  public Object createFromParcel(Parcel paramParcel)
  {
    return createServiceInfo(paramParcel);
  }

  @Override
  public Object[] newArray(int paramInt)
  {
    return newServiceInfoArray(paramInt);
  }
}
