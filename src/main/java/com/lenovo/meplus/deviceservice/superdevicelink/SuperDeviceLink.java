package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

import java.util.List;

/**
 * Binder interface of SuperDeviceLinkService, used by DeviceProxy, SuperDeviceLinkProxy, the
 * socket server and the web server. The clients run in the service's own process, so the stub
 * is handed out as a local object and no calls are parcelled.
 */
public interface SuperDeviceLink extends IInterface
{
    /**
     * Sends msg from the named service to every known device.
     */
    public abstract int sendMessage(String serviceName, String msg, int channel) throws RemoteException;

    /**
     * Sends msg from the named service to one device.
     */
    public abstract int sendMessageTo(String deviceId, String serviceName, String msg, int channel) throws RemoteException;

    /**
     * Answers a request: to device, from device, client name, message id, service name, body.
     */
    public abstract int sendMessage(String toDevice, String fromDevice, String clientName, String id, String serviceName, String body) throws RemoteException;

    public abstract int pushMessage(String toDevice, String fromDevice, String clientName, String id, String serviceName, String body) throws RemoteException;

    /**
     * Registers a phone-side service; requests for it reach the listener.
     */
    public abstract int startDiscovery(String serviceName, String appName, String appVersion, boolean isPublic, GeneralRequestListener listener) throws RemoteException;

    public abstract void disconnect(String serviceName, int mode) throws RemoteException;

    public abstract void registerConnectionCallback(DeviceListener listener) throws RemoteException;

    public abstract void unregisterConnectionCallback(DeviceListener listener) throws RemoteException;

    public abstract void registerMessageCallback(MessageListener listener) throws RemoteException;

    public abstract void unregisterMessageCallback(MessageListener listener) throws RemoteException;

    public abstract int queryStatus(String deviceId) throws RemoteException;

    /**
     * Dials the PC named by a discover (QR) code.
     */
    public abstract int dispatchCommand(String code) throws RemoteException;

    public abstract void setOption(String serviceName, int option, boolean value) throws RemoteException;

    public abstract SFDeviceInfo getDeviceInfo(String deviceId) throws RemoteException;

    public abstract List<SFDeviceInfo> getDeviceList() throws RemoteException;

    /**
     * The local device id.
     */
    public abstract String getServiceId() throws RemoteException;

    public abstract int getLastError() throws RemoteException;

    public static abstract class Stub extends Binder implements SuperDeviceLink
    {
        private static final String DESCRIPTOR = "com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static SuperDeviceLink asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof SuperDeviceLink) ? (SuperDeviceLink) iin : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
