/*
 * Implements the public device-service API by splitting calls between two proxies: device,
 * message, discovery and status calls go to a SuperDeviceLinkProxy, while web server control and
 * the app-manage, wallpaper and ringtone listeners go to a WebServerProxy. The device proxy starts
 * binding when this object is built, but the web server is bound only by startWebServer. Methods
 * carrying a payload first check that it parses as a JSON object.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeplusDeviceServiceImpl implements MeplusDeviceService{
	private String packageName;
	private WebServerProxy webServerProxy;
	private SuperDeviceLinkProxy deviceProxy;
	
	public MeplusDeviceServiceImpl(Context context, String packageName,String serviceId,
			String serviceName,int runType,MeplusRuntime.RuntimeListener listener) {
		this.packageName = packageName;
		deviceProxy =new SuperDeviceLinkProxy(context, packageName,runType,listener);
		webServerProxy=new WebServerProxy(context,listener);
	}
	/**
	 * Check if input is a json string.
	 * 
	 * @param message
	 *            The message to be checked
	 * @return true if the input message is a json string, false if not
	 */
	private boolean isJsonObject(String message) {
		// Only text that parses as a JSON object passes: {"a":1} gives true, while an array like
		// [1] or plain text throws JSONException and gives false.
		boolean flag = false;
		try {
			new JSONObject(message);
			flag = true;
		} catch (JSONException e) {
			Log.e("superdevicelink",
					"MeplusApplication message is not a json object, not support");
			flag = false;
		}
		return flag;
	}
	@Override
	public int addMessageListener(MessageListener listener) {
		deviceProxy.addMessageListener(listener);
		// Always answers 0, whether the listener was queued while unbound, registered remotely, or
		// ignored as null.
		return 0;
	}

	@Override
	public int dispatchCommand(String cmd) {
		return deviceProxy.dispatchCommand(cmd);
	}

	@Override
	public int sendMessage(String from, String fromservice, String to,
			String id, String category, String msg) {
		// A rejected payload gives -1 without reaching the service, the same code the proxy
		// returns while unbound.
		if (! isJsonObject(msg))
		{
			return -1;
		}
		return deviceProxy.sendMessage(from, fromservice, to, id, category, msg);
	}

	@Override
	public int startDiscovery(String serviceName, String appName,
			String appVersion, boolean isPublic,
			DiscoveryListener discoveryListener) {
		return deviceProxy.startDiscovery(serviceName, appName, appVersion, isPublic, discoveryListener);
	}

	@Override
	public String getServiceId() {
		return deviceProxy.getServiceId();
	}

	@Override
	public void setOption(int option, boolean value) {
		deviceProxy.setOption(option, value);
	}

	@Override
	public void registerAppManageListener(AppManageListener ali) {
		// Takes effect only if the web server is already connected; before that the listener is
		// dropped, not queued.
		webServerProxy.registerAppManageListener(ali);
	}

	@Override
	public void addDeviceListener(DeviceListener listener) {
		deviceProxy.addDeviceListener(listener);
		
	}

	@Override
	public void registerRingtoneListener(RingtoneListener ali) {
		webServerProxy.registerRingtoneListener(ali);
	}

	@Override
	public void registerWallpaperListener(WallpaperListener ali) {
		webServerProxy.registerWallpaperListener(ali);
	}

	@Override
	public boolean sendPayload(String target, String payload) {
		if (! isJsonObject(payload))
		{
			return false;
		}
		// Flag 0 is passed through and only a remote result of 0 counts as success, so unbound
		// (-1) and a non-JSON payload both give false.
		return deviceProxy.dispatchWithFlag(target,packageName,payload,0)==0;
	}

	@Override
	public int pushMessage(String from, String fromservice, String to,
			String id, String category, String action) {
		if (! isJsonObject(action))
		{
			return -1;
		}
		// The public category argument fills the proxy's serviceidFrom slot and action fills its
		// category slot.
		return deviceProxy.pushMessage(from,fromservice,to,id,category,action);
	}

	@Override
	public DeviceInfo getDeviceInfo(String deviceId) {
		return deviceProxy.getDeviceInfo(deviceId);
	}

	@Override
	public List<DeviceInfo> getDeviceList() {
		return deviceProxy.getDeviceList();
	}
	@Override
	public void removeDeviceListener(DeviceListener listener) {
		deviceProxy.removeDeviceListener(listener);
		
	}
	@Override
	public void removeMessageListener(MessageListener listener) {
		deviceProxy.removeMessageListener(listener);		
	}
	@Override
	public void unregisterRingtoneListener(RingtoneListener ali) {
		webServerProxy.unregisterRingtoneListener(ali);
	}
	@Override
	public void unregisterWallpaperListener(WallpaperListener ali) {
		webServerProxy.unregisterWallpaperListener(ali);
	}
	@Override
	public void release() {
		// The web server is released first, then the device link is disconnected, after which
		// device calls return -1 or null.
		webServerProxy.release();
		deviceProxy.disconnect();
	}
	@Override
	public void notifyService(String cmd) {
		if(isJsonObject(cmd)){
			// Non-JSON commands are dropped silently; a valid one goes out with this package as
			// source and the command in the target slot, and the result is discarded.
			deviceProxy.dispatchWithArg(packageName, cmd,0);
		}
	}
	@Override
	public int queryStatus(String deviceId) {
		return deviceProxy.queryStatus(deviceId);
	}
	@Override
	public void startWebServer() {
		webServerProxy.startWebServer();
	}
	@Override
	public void stopWebServer() {
		// Only unbinds: the connection object and listener fields are kept, so startWebServer can
		// bind again later.
		webServerProxy.unbindWebServer();
	}
}
