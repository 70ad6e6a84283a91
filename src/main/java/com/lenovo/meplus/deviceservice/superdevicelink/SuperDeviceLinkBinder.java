package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.SuperDeviceLinkApi;
import com.lenovo.meplus.deviceservice.superdevicelink.service.channel.CupBus;

import java.util.List;

/**
 * Server side of the SuperDeviceLink binder: each call goes to the service's routing or to
 * SuperDeviceLinkApi.
 */
class SuperDeviceLinkBinder extends SuperDeviceLink.Stub {
    final SuperDeviceLinkService service;

    SuperDeviceLinkBinder(SuperDeviceLinkService service) {
        this.service = service;
    }

    private SuperDeviceLinkApi api() {
        return service.getDeviceManager();
    }

    @Override
    public int sendMessage(String serviceName, String msg, int channel) throws RemoteException {
        int result = 0;
        for (String deviceId : api().getDeviceIds()) {
            if (service.sendToDevice(deviceId, serviceName, serviceName, msg, channel) != 0) {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public int sendMessageTo(String deviceId, String serviceName, String msg, int channel) throws RemoteException {
        return service.sendToDevice(deviceId, serviceName, serviceName, msg, channel);
    }

    @Override
    public int sendMessage(String toDevice, String fromDevice, String clientName, String id, String serviceName, String body) throws RemoteException {
        MacAddressCollector response = new MacAddressCollector();
        service.fillMessage(response, toDevice, fromDevice, serviceName, id, clientName, body);
        return api().responseMessage(response);
    }

    @Override
    public int pushMessage(String toDevice, String fromDevice, String clientName, String id, String serviceName, String body) throws RemoteException {
        ServiceNameCollector push = new ServiceNameCollector();
        service.fillMessage(push, toDevice, fromDevice, serviceName, null, clientName, body);
        return api().pushMessage(push);
    }

    @Override
    public int startDiscovery(String serviceName, String appName, String appVersion, boolean isPublic, GeneralRequestListener listener) throws RemoteException {
        return api().registerService(new CupBus(serviceName, appName, appVersion, isPublic ? "public" : "private", listener));
    }

    @Override
    public void disconnect(String serviceName, int mode) throws RemoteException {
        api().unregisterService(serviceName);
    }

    @Override
    public void registerConnectionCallback(DeviceListener listener) throws RemoteException {
        api().registerStatusCallback(listener);
    }

    @Override
    public void unregisterConnectionCallback(DeviceListener listener) throws RemoteException {
        api().unregisterStatusCallback(listener);
    }

    @Override
    public void registerMessageCallback(MessageListener listener) throws RemoteException {
        api().registerMessageCallback(listener);
    }

    @Override
    public void unregisterMessageCallback(MessageListener listener) throws RemoteException {
        api().unregisterMessageCallback(listener);
    }

    /**
     * The channel mask of a known device (4 USB, 2 LAN, 1 cloud), or -1.
     */
    @Override
    public int queryStatus(String deviceId) throws RemoteException {
        SFDeviceInfo info = api().getDeviceInfo(deviceId);
        return info == null ? -1 : info.getVersion();
    }

    @Override
    public int dispatchCommand(String code) throws RemoteException {
        return api().discoverByCode(code);
    }

    /**
     * Option 0 is the mobile-data control kept in "3GCtrl".
     */
    @Override
    public void setOption(String serviceName, int option, boolean value) throws RemoteException {
        if (option == 0) {
            service.control3gEnabled = value;
            service.prefs.edit().putBoolean("3GCtrl", value).commit();
        }
    }

    @Override
    public SFDeviceInfo getDeviceInfo(String deviceId) throws RemoteException {
        return api().getDeviceInfo(deviceId);
    }

    @Override
    public List<SFDeviceInfo> getDeviceList() throws RemoteException {
        return api().getDeviceInfos();
    }

    @Override
    public String getServiceId() throws RemoteException {
        return api().getSelfId();
    }

    /**
     * The local channel mask; 0 when no channel is up.
     */
    @Override
    public int getLastError() throws RemoteException {
        return api().getLaunchBus().getSelfInfo().getVersion();
    }
}
