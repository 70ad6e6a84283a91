package com.lenovo.meplus.deviceservice.superdevicelink;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;

class ServiceStateListener extends PhoneStateListener
{
  final SuperDeviceLinkService service;

  ServiceStateListener(SuperDeviceLinkService service)
  {
    this.service = service;
  }

  public void onServiceStateChanged(ServiceState serviceState)
  {
    // 0 is ServiceState.STATE_IN_SERVICE. Every other state, not only emergency-only, takes the
    // else branch.
    if (serviceState.getState() == 0)
    {
      Log.i("superdevicelink", "PhoneStateListener: ServiceState.STATE_IN_SERVICE");
      DeviceCache.getInstance().getLocalDevice().setHasSim(true);
      this.service.sendDeviceUpdate();
    }
    else {
      Log.i("superdevicelink", "PhoneStateListener: ServiceState.STATE_EMERGENCY_ONLY");
      // "phone" is Context.TELEPHONY_SERVICE.
      TelephonyManager telephonyManager = (TelephonyManager)this.service.getSystemService("phone");
      int simState = telephonyManager.getSimState();
      // SIM is usable unless it is absent (1) or in an unknown state (0)
      boolean isSimReady = (simState != 1) && (simState != 0);
      DeviceCache.getInstance().getLocalDevice().setHasSim(isSimReady);
      this.service.sendDeviceUpdate();
    }
  }

  /**
   * Only logs the raw state and changes nothing.
   */
  public void onDataConnectionStateChanged(int state)
  {
    Log.i("superdevicelink", String.valueOf(state));
  }
}
