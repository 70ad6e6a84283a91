/*
 * Contract for reading a device ID string for a SIM slot.
 */
package com.lenovo.leos.uss.sdac;

import android.content.Context;

public interface IDeviceData {

    public String getIMEI(Context context, int simId);

}
