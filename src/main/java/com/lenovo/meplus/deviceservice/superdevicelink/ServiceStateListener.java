/*
 * Reacts to telephony service-state changes by recording on the cached local device whether a SIM
 * is present, then asking the owning service to send a device update.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;

class ServiceStateListener extends PhoneStateListener
{
  final SuperDeviceLinkService service;

  /**
   * Keeps the owning service for the system-service lookup and for sending updates.
   */
  ServiceStateListener(SuperDeviceLinkService service)
  {
    this.service = service;
  }

  public void onServiceStateChanged(ServiceState serviceState)
  {
    // Every state other than STATE_IN_SERVICE, not only emergency-only, takes the else branch.
    if (serviceState.getState() == ServiceState.STATE_IN_SERVICE)
    {
      Log.i("superdevicelink", "PhoneStateListener: ServiceState.STATE_IN_SERVICE");
      // Being in service is taken as proof of a SIM, so no SIM state is queried.
      DeviceCache.getInstance().getLocalDevice().setHasSim(true);
      this.service.sendDeviceUpdate();
    }
    else {
      Log.i("superdevicelink", "PhoneStateListener: ServiceState.STATE_EMERGENCY_ONLY");
      TelephonyManager telephonyManager = (TelephonyManager)this.service.getSystemService(Context.TELEPHONY_SERVICE);
      int simState = telephonyManager.getSimState();
      // SIM is usable unless it is absent or in an unknown state
      boolean isSimReady = (simState != TelephonyManager.SIM_STATE_ABSENT) && (simState != TelephonyManager.SIM_STATE_UNKNOWN);
      DeviceCache.getInstance().getLocalDevice().setHasSim(isSimReady);
      this.service.sendDeviceUpdate();
    }
  }

  public void onDataConnectionStateChanged(int state)
  {
    // Only logs the new data connection state; the device cache is not touched.
    Log.i("superdevicelink", String.valueOf(state));
  }
}
