package com.lenovo.meplus.deviceservice;

import java.util.List;

/**
 * Entry point for the device link and web server services. Most calls return -1, false or null
 * while the backing service is not bound yet.
 */
public interface MeplusDeviceService {

	/**
	 * An app device listener for message feedback.
	 */
	public interface MessageListener {
		/**
		 * Receive point-point message.
		 */
		public void onMessage(String source, String message,
				String contentLen, String msgid);
	}

	/**
	 * startDiscovery keeps this listener only after the remote start returns 0. The remote side is
	 * handed a device callback, not this listener.
	 */
	public interface DiscoveryListener {
		public void onDiscovered(String status, String serviceId,
				String serviceName, String serviceType);
	}

	/**
	 * Listeners added before the service is bound are queued only. The remote connection callback
	 * is registered when the first listener is added while bound.
	 */
	public interface DeviceListener {
		public void onDeviceAdded(DeviceInfo info);

		public void onServiceAdded(String deviceId, ServiceInfo info);

		/**
		 * The device status changed.
		 */
		public void onDeviceEvent(String deviceId, String status);

		public void onDeviceRemoved(DeviceInfo info);

		public void onServiceRemoved(String deviceId, ServiceInfo info);

		/**
		 * An enhanced function of onDeviceRemoved, it supplies the reason
		 * the device was removed.
		 */

		public void onDeviceRemovedWithReason(DeviceInfo deviceInfo,
				String reason);

		/**
		 * An enhanced function of onDeviceAdded, it supplies the reason the
		 * device was added.
		 */
		public void onDeviceAddedWithReason(DeviceInfo deviceInfo, String reason);
	}

	public interface ReadyListener {
		public void onReady();
	}

	/**
	 * Get Wallpaper change finished reason.
	 *
	 */
	public interface WallpaperListener {
		/**
		 * The forwarder passes the remote package name as uri and the event type as status.
		 */
		public void onFinished(String uri,String status,String messsage);
	}
	public interface RingtoneListener {
		/**
		 * The forwarder passes the remote package name as uri and the event type as status.
		 */
		public void onFinished(String uri,String status,String messsage);
	}
	/**
	 * Provide to invoke app on behalf of super devicelink.
	 *
	 */
	public interface AppManageListener {
		/**
		 * get the application name which needs to support this interface.
		 * 
		 * @return the application name
		 */
		public String getAppName();

		/**
		 * notify application status.
		 * 
		 * @param appName
		 *            application name.
		 * @param operation
		 * @param message
		 */
		public void onAppEvent(String appName, String operation, String message);
		/**
		 * notify application status detail.
		 * @param appName
		 * @param operation
		 * @param message
		 * @param detailInfo
		 */
		public void onAppEventDetail(String appName, String operation,
				String message, String detailInfo);

		/**
		 * start a app action with params json string.
		 * 
		 * @param appName
		 *            application name.
		 * @param jsonParams
		 * @return result
		 */
		public int execute(String appName, String jsonParams);

		/**
		 * start a app action with params json string.
		 * 
		 * @param appName
		 *            application name.
		 * @param jsonParams
		 * @return result
		 */
		public int executeWithArgs(String appName, String[] jsonParams);

		/**
		 * query app status.
		 * 
		 * @param appName
		 * @param queryKey
		 * @return result
		 */
		public int query(String appName, String[] queryKey);
	}

	/**
	 * Null while not bound, or when the remote call fails.
	 */
	public String getServiceId();

	/**
	 * Starting service discovery.
	 * 
	 * @return The error code.
	 */
	public int startDiscovery(String serviceName, String appName,
			String appVersion, boolean isPublic,
			DiscoveryListener discoveryListener);

	/**
	 * Set runtime running option.
	 * 
	 * @param option
	 *            Option id
	 * @param value
	 *            Option status
	 */
	public void setOption(int option, boolean value);

	/**
	 * Add device listener to get device status update.
	 * 
	 * @param listener
	 */
	public void addDeviceListener(DeviceListener listener);

	/**
	 * Add message listener to receive device message.
	 * 
	 * @param listener
	 *            The message listener
	 * @return 0
	 */
	public int addMessageListener(MessageListener listener);

	/**
	 * Dispatches commands.
	 * 
	 * @param cmd
	 *            Messages sent on-the-fly
	 * @return Send result.
	 */
	public int dispatchCommand(String cmd);

	/**
	 * Sends messages on the fly.
	 * 
	 * @param from
	 *            Sender
	 * @param fromservice
	 *            Sender service
	 * @param to
	 *            Receiver's NAI
	 * @param id
	 *            Message id
	 * @param category
	 *            Message category
	 * @param msg
	 *            Payload, must be a json object.
	 * @return Error code.
	 */
	public int sendMessage(String from, String fromservice, String to,
			String id, String category, String msg);

	/**
	 * Pushes messages to peer SuperDeviceLink.
	 * 
	 * @param from
	 *            Sender
	 * @param fromservice
	 *            Sender service
	 * @param to
	 *            Receiver's NAI
	 * @param id
	 *            Message id
	 * @param category
	 *            Message category
	 * @param action
	 *            Payload, must be a json object.
	 * @return Error code.
	 */
	public int pushMessage(String from, String fromservice, String to,
			String id, String category, String action);

	/**
	 * Removes device listener.
	 * 
	 * @param listener
	 *            Device listener
	 */
	public void removeDeviceListener(DeviceListener listener);

	/**
	 * Removes message listener.
	 * 
	 * @param listener
	 *            Message listener
	 */
	public void removeMessageListener(MessageListener listener);

	/**
	 * Send a common point to point message.
	 * 
	 * @return Send result
	 */
	public boolean sendPayload(String target, String payload);

	/**
	 * Notify the service with a json payload.
	 */
	public void notifyService(String payload);

	/**
	 * Get the state of device.
	 * 
	 * @return the state.
	 */
	public int queryStatus(String deviceId);

	/**
	 * Null while not bound, when the node is unknown, or when the remote call fails.
	 */
	public DeviceInfo getDeviceInfo(String deviceId);

	/**
	 * Returns null, not an empty list, while not bound, when the remote list is empty, or when the
	 * remote call fails.
	 */
	public List<DeviceInfo> getDeviceList();
	
	/**
	 * Binding is asynchronous. Readiness arrives later as onWebServerServiceReady on the runtime
	 * listener. Listener registration before that is dropped.
	 */
	public void startWebServer();
	
	/**
	 * Only unbinds, so startWebServer can bind again. release is the final teardown.
	 */
	public void stopWebServer();

	/**
	 * Register the app manage listener to listen to the application state
	 * change etc.
	 * 
	 * @param ali
	 *            the AppManageListener
	 */
	public void registerAppManageListener(AppManageListener ali);

	/**
	 * Register the wallpaper change listener.
	 * 
	 * @param ali
	 *            the WallpaperListener
	 */
	public void registerWallpaperListener(WallpaperListener ali);

	/**
	 * Register the ringtone change listener.
	 * 
	 * @param ali
	 *            the RingtoneListener
	 */
	public void registerRingtoneListener(RingtoneListener ali);

	/**
	 * Unregister the wallpaper change listener.
	 * 
	 * @param ali
	 *            the WallpaperListener
	 */
	public void unregisterWallpaperListener(WallpaperListener ali);

	/**
	 * Unregister the ringtone change listener.
	 * 
	 * @param ali
	 *            the RingtoneListener
	 */
	public void unregisterRingtoneListener(RingtoneListener ali);

	/**
	 * If you finish using Meplus, you must call this before you exit your
	 * application.
	 */
	public void release();
}
