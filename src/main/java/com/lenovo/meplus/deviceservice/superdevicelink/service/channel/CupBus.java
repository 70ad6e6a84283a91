/*
 * Forwards traffic arriving on a channel to the single GeneralRequestListener given at
 * construction. Each handler strips both device ids down to the text after their last "@". It then
 * hands sender, target, client name and payload to onGeneralRequest, returning 0, or -1 when that
 * call throws RemoteException.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.channel;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.BaseChannel;

public class CupBus extends BaseChannel {

    /**
     * The channel counts as connected as soon as it is built. traction becomes the deviceLink that
     * receives every forwarded call, so it must not be null.
     */
    public CupBus(String name, String displayName, String description, String group, GeneralRequestListener traction) {

        super.serviceInfo.setName(name);
        super.serviceInfo.setDisplayName(displayName);
        super.serviceInfo.setDescription(description);
        super.serviceInfo.setGroup(group);

        super.deviceLink = traction;
        super.connected = true;
    }
    @Override
    public int handleMessage(DiscardingStringCollector event) {

        int retValue = 0;
        // Example: "user@dev1" becomes "dev1", and "a@b@dev1" also becomes "dev1". With no "@",
        // lastIndexOf gives -1, so the whole id is kept. A null id throws NullPointerException,
        // which the RemoteException handler does not catch.
        String deviceFrom = event.fromDevice.substring(event.fromDevice.lastIndexOf("@") + 1, event.fromDevice.length());
        String deviceTo = event.toDevice.substring(event.toDevice.lastIndexOf("@") + 1, event.toDevice.length());

        try {
            // Both branches make the same call, and only the log line differs. A RemoteException
            // is printed and the result is -1.
            if(event.serviceName.equalsIgnoreCase("P2PPROXY")) {
                Log.d("superdevicelink", "onRecvMessage before~~~~~~~~~~ onRecvMessage has been dispatched! ");
                this.deviceLink.onGeneralRequest(deviceFrom, deviceTo, event.clientName, event.content);
                Log.d("superdevicelink", "onRecvMessage after~~~~~~~~~~ onRecvMessage has been dispatched!");
            } else {
                Log.d("superdevicelink", "general onRequest but cup, thirdparty service " + event.serviceName + " raise now... ");
                this.deviceLink.onGeneralRequest(deviceFrom, deviceTo, event.clientName, event.content);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            retValue = -1;
        }

        return retValue;
    }

    @Override
    public int request(DeviceIdCollector m) {

        int retValue = 0;
        String deviceFrom = m.fromDevice.substring(m.fromDevice.lastIndexOf("@") + 1, m.fromDevice.length());
        String deviceTo = m.toDevice.substring(m.toDevice.lastIndexOf("@") + 1, m.toDevice.length());
        try {
            // The name compared here is "cup", while handleMessage compares "P2PPROXY". The
            // getItem(0) call runs before the delegate is reached.
            if(m.serviceName.equalsIgnoreCase("cup")) {
                Log.d("superdevicelink", "onRequest before~~~~~~~~~~ onRequestSendTo has been dispatched! ");
                // Only the first item is forwarded, with clientName as the name.
                this.deviceLink.onGeneralRequest(deviceFrom, deviceTo, m.clientName, m.getItem(0));
                Log.d("superdevicelink", "onRequest after~~~~~~~~~~ onRequestSendTo has been dispatched!");
            } else {
                Log.d("superdevicelink", "general onRequest but cup, thirdparty service " + m.serviceName + " raise now... ");
                this.deviceLink.onGeneralRequest(deviceFrom, deviceTo, m.clientName, m.getItem(0));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            retValue = -1;
        }

        return retValue;
    }
}
