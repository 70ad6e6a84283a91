/*
 * Bridges the device event framework and one LanConnection: outgoing events, service lists and MAC
 * lists become JSON packets sent over the connection, while incoming JSON text is dispatched by
 * message_type in handleMessage. Connection work runs on separate threads through ConnectTask,
 * DisconnectTask and ReconnectTask, which reach into the package-private connection, logger,
 * listener and connect parameters. remoteInfo holds the last remote device info parsed from an
 * online or launch_service response; findDevice returns it and notifyDiscovery reports it. Replies
 * such as pong and lan_response are built from the local device in the shared DeviceCache.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventHandler;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MessageBuilder;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MessageParser;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.BusMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LanBus extends DeviceEventHandler {
	/**
	 * Package-private so the task classes can drive it; it is created once, in the constructor.
	 */
	LanConnection connection;
	
	LogUtils logger = LogUtils.getInstance();
	
	private DeviceCache serviceHost = null;
	/**
	 * Set only when a listener is present and a response body parses; until then it stays null, so
	 * findDevice returns null.
	 */
	private SFDeviceInfo remoteInfo = null;
	DeviceEventListener messageListener = null;
	private Context context = null;
	/**
	 * These three are set together by setConnectParams, and ConnectTask uploads QR info only when
	 * token and code are both non-null.
	 */
	String serverAddress = null;
	String connectToken = null;
	String authCode = null;

	public LanBus(Context context) {
		connection = null;
		this.context = context;
		serviceHost = DeviceCache.getInstance();
		// Built after serviceHost is fetched so that the connection receives the shared cache.
		connection = new LanConnection(context, this, serviceHost);
		
	}
	
	/**
	 * Returns 0 whether or not a reconnect was needed (a running server skips it), and -1 only
	 * when isRunning or reconnect throws.
	 */
	public int reconnect() {
		try {
			logger.log("superdevicelink", "SFLanBus: reconnect");
			if(!connection.isRunning()) {
				connection.reconnect();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Sends the event as a "message" packet from the local device id; returns -1 without sending
	 * when toDevice is null or empty.
	 */
	@Override
	public int handleEvent(DiscardingStringCollector message) {
		logger.log("superdevicelink", "SFLanBus: sendMessage(SFChatMsg chatMsg)");
		// Requires the cache to hold a local device with device info, since neither is
		// null-checked here.
		String fromSrc = serviceHost.getLocalDevice().getDeviceInfo().deviceId;
		String toSrc = message.toDevice;
		if (TextUtils.isEmpty(toSrc)) {
			return -1;

		} else {
			String body = MessageBuilder.buildMessage("message", fromSrc,
					toSrc, message.clientName, message.serviceName, message.content);
			connection.sendPacket(body);
			return 0;
		}
	}

	/**
	 * Same flow as handleEvent, but with type "push", and only the first item is sent as the body.
	 */
	@Override
	public int handleServiceList(ServiceNameCollector pushMessage) {
		logger.log("superdevicelink", "SFLanBus: push Message(SFChatMsg chatMsg)");
		String fromSrc = serviceHost.getLocalDevice().getDeviceInfo().deviceId;
		String toSrc = pushMessage.toDevice;
		if (TextUtils.isEmpty(toSrc)) {
			return -1;

		} else {
			String body = MessageBuilder.buildMessage("push", fromSrc,
					toSrc, pushMessage.clientName, pushMessage.serviceName, pushMessage.getItem(0));
			connection.sendPacket(body);
			return 0;
		}
	}

	/**
	 * Does nothing and reports success.
	 */
	@Override
	public int handleDeviceList(DeviceIdCollector message) {
		return 0;
	}

	/**
	 * Ignores both arguments and returns the remoteInfo cached by handleMessage, which may be
	 * null.
	 */
	@Override
	public SFDeviceInfo findDevice(DeviceIdCollector request,
			String error) {
		return remoteInfo;
	}

	/**
	 * Same flow as handleEvent, but with type "response" and the first item as the body.
	 */
	@Override
	public int handleMacList(MacAddressCollector response) {
		logger.log("superdevicelink", "SFLanBus: response (SFChatMsg chatMsg)");
		String fromSrc = serviceHost.getLocalDevice().getDeviceInfo().deviceId;
		String toSrc = response.toDevice;
		if (TextUtils.isEmpty(toSrc)) {
			return -1;

		} else {
			String body = MessageBuilder.buildMessage("response", fromSrc,
					toSrc, response.clientName, response.serviceName, response.getItem(0));
			connection.sendPacket(body);
			return 0;
		}
	}

	public void setListener(DeviceEventListener messageListener) {
		this.messageListener = messageListener;	
	}
	
	public void setConnectParams(String server, String token, String code) {
		this.serverAddress = server;
		this.connectToken = token;
		this.authCode = code;
		
	}

	/**
	 * isDaemon is ignored; every call starts a ReconnectTask thread, which stops the server and
	 * shuts down with an offline status.
	 */
	@Override
	public void setEnabled(boolean isDaemon) {
		new Thread(new ReconnectTask(this)).start();
		
	}
	
	/**
	 * protocalVersion is handed to ConnectTask as its port; a null address or a zero value starts
	 * no thread.
	 */
	public void connectWithRetry(final String[] address, final int protocalVersion) {
		if(address==null || protocalVersion == 0 ) {
			return;
		}
		new Thread(new ConnectTask(this, address, protocalVersion)).start();
	}
		
	/**
	 * Reads the optional fields, then branches on message_type. Returns false only when a
	 * JSONException is thrown, including from getString on a key a branch requires, such as
	 * device_id or is_ready. Other exceptions propagate, and unknown types are ignored and return
	 * true.
	 */
	public boolean handleMessage(String msg) {
		boolean isOk = true;
		try {
			JSONObject jsonObj = new JSONObject(msg);
			String methodName = null;
			// service_name is stored as methodName and client_name as serviceName; the branches
			// below use them under those names.
			if (jsonObj.has("service_name"))
				methodName = jsonObj.getString("service_name");
			String serviceName = null;
			if (jsonObj.has("client_name"))
				serviceName = jsonObj.getString("client_name");
			String messageType = null;
			if (jsonObj.has("message_type"))
				messageType = jsonObj.getString("message_type");
			String fromSrc = null;
			if (jsonObj.has("from_device"))
				fromSrc = jsonObj.getString("from_device");

			String toSrc = null;
			if (jsonObj.has("to_device"))
				toSrc = jsonObj.getString("to_device");
			String body = null;
			if (jsonObj.has("body"))
				body = jsonObj.getString("body");
			
			logger.log("superdevicelink", "SFLanBus: ######message type is "+messageType);
			
			// Asks the remote for its device info unless the reply carries this device's own id.
			if ("lan_response".equalsIgnoreCase(messageType)) {
				
				String remoteDeviceId = jsonObj.getString("device_id");
				EnhanceDevice mDevice = serviceHost.getLocalDevice();
				if(!remoteDeviceId.equals(mDevice.getDeviceInfo().deviceId)) {
					String result = MessageBuilder.buildDeviceInfoRequest(mDevice.getDeviceInfo(),remoteDeviceId);
					connection.sendPacket(result);
				}
			} else if ("request".equalsIgnoreCase(messageType) &&
					"launch_service".equalsIgnoreCase(serviceName) &&
					"launch_service".equalsIgnoreCase(methodName)){

				EnhanceDevice mDevice = serviceHost.getLocalDevice();
				SFDeviceInfo deviceInfo = null;
				if(mDevice != null)
					deviceInfo = mDevice.getDeviceInfo();
				// Marks the local device online, fills mac with the IP address when it is empty,
				// and answers the sender with a launch_service response.
				if (deviceInfo != null && fromSrc != null) {
					deviceInfo.state = "online";
					if (TextUtils.isEmpty(deviceInfo.mac)) {
						deviceInfo.mac = DeviceUtils.getIpAddress(context);
					}
					String result = MessageBuilder.buildResponse(mDevice, fromSrc);
					connection.sendPacket(result);
				}
			} else if ("response".equalsIgnoreCase(messageType) &&
					"launch_service".equalsIgnoreCase(serviceName) &&
					"launch_service".equalsIgnoreCase(methodName)){
				// body must be a JSON object here; a plain string value throws JSONException, so
				// the method returns false.
				if (jsonObj.has("body")) {
					JSONObject obj = jsonObj.getJSONObject("body");
					obj.put("message_type", "response");
					BusMessage device = MessageParser.parse(obj.toString());
					// notifyDiscovery runs even when no listener is set, and it returns early if
					// remoteInfo is still null.
					if(device != null && messageListener != null){
						remoteInfo = device.getDeviceInfo();
					}
					notifyDiscovery("online");
				}
				
				
			} else if ("offline".equalsIgnoreCase(messageType)) {
				// The shutdown runs on a new thread, so this handler returns before it has
				// finished.
				new Thread(new DisconnectTask(this)).start();
				logger.log("superdevicelink", "SFLanBus: STATUS_OFFLINE ENDS");
			
			} else if("pong".equalsIgnoreCase(messageType)) {
				// a pong needs no handling
			} else if ("stop".equalsIgnoreCase(messageType)) {
				logger.log("superdevicelink", "SFLanBus: receive stop message, stop DeviceService");
				if(context!=null) {
					Intent intent = new Intent("com.lenovo.magicplus.device.DeviceService.Stop");
					// Limits the stop intent to this app's own package.
					intent.setPackage(context.getPackageName());
					context.stopService(intent);
				}
			} else if ("push".equals(messageType)) {
				if (messageListener != null) {
					ServiceNameCollector pMessage = new ServiceNameCollector();
					pMessage.clientName = serviceName;
					pMessage.fromDevice = fromSrc;
					pMessage.toDevice = toSrc;
					pMessage.senderName = serviceName;
					pMessage.serviceName = methodName;
					pMessage.items.add(body);
					pMessage.channel = "2";

					// To notify who send the message
					messageListener.onServiceList(pMessage);
				}
				
			} else if ("request".equals(messageType)) {
				// launch_service requests never reach this branch, since the earlier branch
				// matches them case-insensitively.
				if (messageListener != null) {
					if ((methodName == null)){
						// no service name: pass it on as a plain message
						DiscardingStringCollector sfMessage = new DiscardingStringCollector();
						sfMessage.fromDevice = fromSrc;
						sfMessage.toDevice = toSrc;
						sfMessage.clientName = serviceName;
						sfMessage.channel = "2";
						sfMessage.content = body;
						messageListener.onEvent(sfMessage);
					} else {
						// With a service name, the body becomes the single item and the request
						// goes to onDeviceList.
						DeviceIdCollector sfr = new DeviceIdCollector();
						sfr.clientName = serviceName;
						sfr.fromDevice = fromSrc;
						sfr.toDevice = toSrc;
						sfr.senderName = serviceName;
						sfr.serviceName = methodName;
						sfr.items.add(body);
						sfr.channel = "2";

						// To notify who send the request
						messageListener.onDeviceList(sfr);
					}
				}

			} else if ("response".equals(messageType)) {
				if (messageListener != null) {
					if ((methodName == null)){
						// no service name: pass it on as a plain message
						DiscardingStringCollector sfMessage = new DiscardingStringCollector();
						sfMessage.fromDevice = fromSrc;
						sfMessage.toDevice = toSrc;
						sfMessage.clientName = serviceName;
						sfMessage.channel = "2";
						sfMessage.content = body;
						messageListener.onEvent(sfMessage);
					} else {
						// With a service name, the body becomes the single item and the response
						// goes to onMacList.
						MacAddressCollector sfr = new MacAddressCollector();
						sfr.clientName = serviceName;
						sfr.fromDevice = fromSrc;
						sfr.toDevice = toSrc;
						sfr.senderName = serviceName;
						sfr.serviceName = methodName;
						sfr.items.add(body);
						sfr.channel = "2";

						// To notify who send the response
						messageListener.onMacList(sfr);
					}
				}

			} else if ("message".equals(messageType)) {
				DiscardingStringCollector chatMsg = new DiscardingStringCollector();
				chatMsg.fromDevice = fromSrc;
				chatMsg.toDevice = toSrc;
				chatMsg.clientName = serviceName;
				chatMsg.serviceName = methodName;
				chatMsg.channel = "2";
				// content is the whole raw packet, not just body, unlike the request and response
				// branches.
				chatMsg.content = msg;
				if (messageListener != null) {
					messageListener.onEvent(chatMsg);
				}
			} else if("ping".equalsIgnoreCase(messageType)) {
				// is_ready and _id are both required, and a ping missing either makes the method
				// return false; the pong echoes the ping's _id.
				String ret = jsonObj.getString("is_ready");
				if("is_ready".equalsIgnoreCase(ret)) {
					
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("message_type", "pong");
					jsonObject.put("is_ready", "ready_ok");
					
					jsonObject.put("_id", jsonObj.getString("_id"));
					EnhanceDevice mDevice = serviceHost.getLocalDevice();
					if(mDevice != null) {
						SFDeviceInfo deviceInfo = mDevice.getDeviceInfo();
						if(deviceInfo != null) {
							jsonObject.put("device_id", deviceInfo.deviceId);
							// The pong maps group to protocol_version, ssid to build_version and
							// ip to device_model.
							jsonObject.put("protocol_version", deviceInfo.group);
							jsonObject.put("build_version", deviceInfo.ssid);
							jsonObject.put("device_model", deviceInfo.ip);
						}
					}
					String result = jsonObject.toString();
					connection.sendPacket(result);
				}
			
			} else if("online".equalsIgnoreCase(messageType)) {
					// Replies with a lan_response carrying the local id, then asks the remote for
					// its device info unless the id is this device's own. It then caches
					// remoteInfo from the body, as in the launch_service response.
					String remoteDeviceId = jsonObj.getString("device_id");
					EnhanceDevice mDevice = serviceHost.getLocalDevice();
					SFDeviceInfo deviceInfo = null;
					if(mDevice != null)
						deviceInfo = mDevice.getDeviceInfo();
					String result = null;
					if (deviceInfo != null) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("message_type", "lan_response");
						jsonObject.put("device_id", deviceInfo.deviceId);
						jsonObject.put("device_alias", deviceInfo.address);
						jsonObject.put("protocol_version", deviceInfo.group);
					
						result = jsonObject.toString();
						connection.sendPacket(result);	
					}
					if(remoteDeviceId != null && deviceInfo != null && !remoteDeviceId.equals(deviceInfo.deviceId)) {
						result = MessageBuilder.buildDeviceInfoRequest(deviceInfo, remoteDeviceId);
						connection.sendPacket(result);
					}
					
					if (jsonObj.has("body")) {
						JSONObject obj = jsonObj.getJSONObject("body");
						obj.put("message_type", "response");
						BusMessage device = MessageParser.parse(obj.toString());
						if(device != null && messageListener != null) {
							remoteInfo = device.getDeviceInfo();
						}
						notifyDiscovery("online");
						
					}
			}

		} catch (JSONException e) {
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Starts the server and returns the port the connection reports.
	 */
	public int startConnection() {
		connection.startServer();	
		return connection.getServerPort();
		
	}
	
	/**
	 * Builds, for example,
	 * {"message_type":"online","device_id":...,"device_alias":...,"protocol_version":...} from id,
	 * address and group. Returns null when the local device or its info is missing, or when a put
	 * throws.
	 */
	public String buildStatusMessage(boolean isOnline) {
		EnhanceDevice mDevice = serviceHost.getLocalDevice();
		SFDeviceInfo deviceInfo = null;
		if(mDevice != null)
			deviceInfo = mDevice.getDeviceInfo();
		if (deviceInfo != null) {
			JSONObject jsonObject = new JSONObject();
			String statusMsg= null;
			try {
				if(isOnline) {
					jsonObject.put("message_type", "online");
				} else {
					jsonObject.put("message_type", "offline");
				}
				jsonObject.put("device_id", deviceInfo.deviceId);
				jsonObject.put("device_alias", deviceInfo.address);
				jsonObject.put("protocol_version", deviceInfo.group);
				
				statusMsg = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return statusMsg;
		} else {
			logger.log("superdevicelink", "SFLanBus: device info is null");
			return null;
		}
	}
	
	/**
	 * Reports the remote device to the listener on channel "2" with the given status; does nothing
	 * when remoteInfo is null, no listener is set, or the remote id is empty.
	 */
	public void notifyDiscovery(String connectionStatus) {
		logger.log("superdevicelink", "SFLanBus: notifyDiscovery and status is "
				+ connectionStatus);
		if (remoteInfo == null) {
			logger.log("superdevicelink", "SFLanBus: deviceinfo == null");
			return;
		}
		
		logger.log("superdevicelink", "SFLanBus: msgCallback " + messageListener);
		if (messageListener != null
				&& !TextUtils.isEmpty(remoteInfo.deviceId)) 
			messageListener.sendMessage(remoteInfo.address, remoteInfo.deviceId, "2",
					connectionStatus);
		
	}

	/**
	 * Returns the server port rather than a separate state value.
	 */
	public int getConnectionState() {
		
		return connection.getServerPort();
	}

	/**
	 * Reports whether the server is running, which ConnectTask checks separately from isConnected
	 * on the connection.
	 */
	public boolean isConnected() {
		return connection.isRunning();
	}

	/**
	 * Only resets the connection's address; it neither stops the server nor sends an offline
	 * status.
	 */
	public void disconnect() {
		if(connection!=null) {
			connection.resetAddress();
		}
	}
	
}
