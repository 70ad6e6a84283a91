/*
 * Holds the binding to the device link service and the app's device, discovery, message and ready
 * listeners. The constructor requests the bind; until deviceService is set, add calls only queue
 * listeners and remote calls fail. Each remote callback kind has one forwarder object handed this
 * proxy, and the first listener added while bound registers its forwarder remotely while removing
 * the last unregisters it. disconnect tells the remote side, clears every list and, when a context
 * was given, unbinds and nulls the fields so later calls take the unbound path.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.MeplusDeviceService.DeviceListener;
import com.lenovo.meplus.deviceservice.MeplusDeviceService.DiscoveryListener;
import com.lenovo.meplus.deviceservice.MeplusDeviceService.MessageListener;
import com.lenovo.meplus.deviceservice.MeplusDeviceService.ReadyListener;
import com.lenovo.meplus.deviceservice.superdevicelink.SF3GCtrlListener;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Wraps the bound SuperDeviceLink service. Remote calls return -1 or null while unbound. A
 * RemoteException is printed and gives the same failure value.
 */
public class SuperDeviceLinkProxy {

	/**
	 * Set only for a non-null constructor context and nulled by disconnect; without it disconnect
	 * skips unbinding.
	 */
	private Context context = null;
	/**
	 * Binder interface of the bound device link service.
	 */
	SuperDeviceLink deviceService = null;

	/**
	 * Non-null from construction until disconnect; every remote call checks it with deviceService,
	 * so after disconnect all take the failure path.
	 */
	ServiceConnection serviceConnection = new SuperDeviceLinkConnection(this);

	/**
	 * Registered remotely when the first message listener is added while bound and unregistered
	 * when the last is removed.
	 */
	com.lenovo.meplus.deviceservice.superdevicelink.MessageListener messageCallback = new MessageCallbackForwarder(this);

	/**
	 * Handed to the remote startDiscovery as its callback, in place of the caller's listener.
	 */
	com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener deviceCallback = new DeviceCallbackForwarder(this);

	/**
	 * Same register-on-first, unregister-on-last rule as messageCallback, for device listeners;
	 * disconnect nulls it.
	 */
	com.lenovo.meplus.deviceservice.superdevicelink.DeviceListener connectionCallback = new ConnectionCallbackForwarder(this);

	SF3GCtrlListener discoveryCallback = new DiscoveryCallbackForwarder(this);

	/**
	 * Package name of the caller.
	 */
	String serviceName;

	/**
	 * Running mode passed by the caller.
	 */
	private int mode;

	/**
	 * listeners for different kinds of callbacks
	 */

	Vector<DeviceListener> deviceListeners;
	/**
	 * Discovery listeners are added only by a successful startDiscovery and removed only by
	 * disconnect.
	 */
	Vector<DiscoveryListener> discoveryListeners;
	Vector<MessageListener> messageListeners;
	Vector<ReadyListener> readyListeners;
	private Vector<String> pendingCommands;

	/**
	 * Assigned after the bind request and only for a non-null context; disconnect nulls it.
	 */
	MeplusRuntime.RuntimeListener runtimeListener;

	/**
	 * The vectors are created before the context check, so add and remove calls work even when
	 * nothing is bound.
	 */
	public SuperDeviceLinkProxy(Context context, String serviceName,
			int runType, MeplusRuntime.RuntimeListener runtimeListener) {
		deviceListeners = new Vector<DeviceListener>();
		discoveryListeners = new Vector<DiscoveryListener>();
		messageListeners = new Vector<MessageListener>();
		readyListeners = new Vector<ReadyListener>();
		pendingCommands = new Vector<String>();
		// With a null context nothing is bound.
		if (context == null) {
			return;
		}
		this.context = context;
		this.serviceName = serviceName;
		this.mode = runType;
		Intent intent = new Intent(
				"com.lenovo.superdevicelink.StartSuperDeviceLinkService");
		// Limits the intent to the caller's own package, so only a service declared in this app
		// can match.
		intent.setPackage(context.getPackageName());

		// Binding completes later, so right after construction deviceService is still null, calls
		// return -1 or null and add calls only queue.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		this.runtimeListener = runtimeListener;
	}

	/**
	 * Empties the four listener vectors but not pendingCommands; disconnect, its only caller,
	 * clears that separately.
	 */
	private void clearCaches() {

		deviceListeners.removeAllElements();
		discoveryListeners.removeAllElements();
		messageListeners.removeAllElements();
		readyListeners.removeAllElements();
	}

	/**
	 * Set option to SuperDeviceLink.
	 * 
	 * @param deviceId
	 *            option id
	 * @param value
	 *            option enable or disable.
	 * @return -1
	 */

	public int setOption(int deviceId, boolean value) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		try {
			// serviceName identifies the caller to the remote side, and the value named deviceId
			// is passed as the option id.
			deviceService.setOption(serviceName, deviceId, value);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * Dispatches commands to Super DeviceLink.
	 * 
	 * @param cmd
	 *            Commands sent on-the-fly
	 * @return Send result.
	 */

	public int dispatchCommand(String cmd) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		try {
			// The remote result is returned as is; a RemoteException leaves -1.
			errorcode = deviceService.dispatchCommand(cmd);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * Forwards to the remote three-argument sendMessage; notifyService uses it with its package
	 * name and the JSON command.
	 */
	public int dispatchWithArg(String source, String target, int param) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		try {
			errorcode = deviceService.sendMessage(source, target, param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errorcode;
	}
	
	/**
	 * Forwards to the remote sendMessageTo; sendPayload uses flag 0 and treats a result of 0 as
	 * delivered.
	 */
	public int dispatchWithFlag(String source, String target, String payload, int flag) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		try {
			errorcode = deviceService.sendMessageTo(source, target, payload, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * Sends message to target.
	 * 
	 * @param from
	 *            sender
	 * @param fromservice
	 *            sender service
	 * @param to
	 *            receiver's NAI
	 * @param id
	 *            message id
	 * @param msg
	 *            payload.
	 * @return errorcode.
	 */

	public int sendMessage(String from, String fromservice, String to,
			String id, String servicidFrom, String msg) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		try {
			// The fifth argument receives what the public API calls category.
			errorcode = deviceService.sendMessage(from, fromservice, to, id,
					servicidFrom, msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("superdevicelink",
					" DeviceProxy: responseeeeeeeeeeeeeeeeee null pointer exception");
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * Starts device discovery through Super DeviceLink.
	 * 
	 * @param discoveryListener
	 *            kept while discovery is running
	 * @return 0 if discovery started, -1 otherwise
	 */
	public int startDiscovery(String serviceName, String appName,
			String appVersion, boolean isPublic,
			DiscoveryListener discoveryListener) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		Log.d("superdevicelink",
				" DeviceProxy: DeviceProxy --- service name: " + serviceName);
		try {
			// The remote side gets deviceCallback, not the caller's listener; a non-zero result or
			// a RemoteException returns -1 and the listener is not kept.
			if (deviceService.startDiscovery(serviceName, appName, appVersion,
					isPublic, deviceCallback) != 0) {
				return errorcode;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return errorcode;
		}

		// Kept only after success; null is not filtered and a listener passed twice is stored
		// twice.
		discoveryListeners.addElement(discoveryListener);
		return 0;
	}

	/**
	 * Tells the remote side to disconnect and empties every local list. Unbinding and nulling the
	 * fields happen only while the connection object is held and with a context.
	 */
	public void disconnect() {
		// The remote side is told before the binder is dropped; a RemoteException is logged and
		// teardown continues.
		if (deviceService != null) {
			try {
				deviceService.disconnect(serviceName, mode);

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		// The unregister is sent only when listeners existed, mirroring the register done on the
		// first add.
		if (deviceListeners.size() > 0) {
			deviceListeners.removeAllElements();
			if (deviceService != null) {
				try {
					deviceService.unregisterConnectionCallback(connectionCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if (discoveryListeners.size() > 0) {
			discoveryListeners.removeAllElements();

		}

		// Same rule for the message callback.
		if (messageListeners.size() > 0) {
			messageListeners.removeAllElements();
			if (deviceService != null) {
				try {
					deviceService.unregisterMessageCallback(messageCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if (readyListeners.size() > 0) {
			readyListeners.removeAllElements();

		}

		// The null check covers a repeated disconnect, after which pendingCommands is already
		// null.
		if (pendingCommands != null && pendingCommands.size() > 0) {
			pendingCommands.removeAllElements();
		}

		// Once the connection object is gone, the lists are cleared and nothing is left to
		// unbind.
		if (serviceConnection == null) {
			return;
		}

		// With a null constructor context the lists are cleared but nothing was bound, so nothing
		// is unbound.
		if (context == null) {
			return;
		}

		clearCaches();
		pendingCommands.removeAllElements();
		// After unbinding, the fields are nulled so later remote calls return -1 or null and add
		// calls only queue locally.
		context.unbindService(serviceConnection);
		serviceConnection = null;
		deviceService = null;
		context = null;
		connectionCallback = null;
		pendingCommands = null;
		runtimeListener = null;
	}

	/**
	 * Adds a listener for device updates from Super DeviceLink.
	 */

	public void addDeviceListener(DeviceListener listener) {
		// While unbound the listener is only queued; remote registration happens only when an add
		// finds the list empty while bound.
		if (serviceConnection == null || deviceService == null) {
			deviceListeners.addElement(listener);
			return;
		}

		// Example: the first listener while bound registers connectionCallback and makes the size
		// 1, and a second only appends. A RemoteException is logged and the listener is still
		// added.
		if (deviceListeners.size() == 0) {
			try {

				deviceService.registerConnectionCallback(connectionCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		deviceListeners.addElement(listener);
	}

	public void addMessageListener(MessageListener listener) {
		// Null is ignored here, while addDeviceListener accepts it.
		if (listener == null)
			return;
		if (serviceConnection == null || deviceService == null) {
			Log.d("superdevicelink",
					" DeviceProxy: both null in message listener, connection: "
							+ serviceConnection + "idiscovery" + deviceService);
			messageListeners.addElement(listener);
			return;
		}

		if (messageListeners.size() == 0) {

			try {
				deviceService.registerMessageCallback(messageCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		messageListeners.addElement(listener);
		Log.d("superdevicelink",
				" DeviceProxy: messageListeners count is "
						+ messageListeners.size());
	}

	/**
	 * Send message to peer SuperDeviceLink.
	 * 
	 * @param from
	 *            NAI of sender
	 * @param fromservice
	 *            service of sender
	 * @param to
	 *            receiver NAI
	 * @param id
	 *            message id
	 * @param category
	 *            action content
	 * @return errorcode.
	 */
	public int pushMessage(String from, String fromservice, String to,
			String id, String serviceidFrom, String category) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		try {
			errorcode = deviceService.pushMessage(from, fromservice, to, id,
					serviceidFrom, category);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("superdevicelink",
					" DeviceProxy: pushhhhhhhhhhhhhhhhhhhhhhh null pointer exception");
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * Gets device info of a node.
	 * 
	 * @param nai
	 *            : identify a node
	 * @return device info, or null
	 */
	public DeviceInfo getDeviceInfo(String nai) {
		DeviceInfo info = null;
		if (serviceConnection == null || deviceService == null) {
			return info;
		}

		SFDeviceInfo sfNode;
		try {
			// A null SFDeviceInfo from the remote gives null; otherwise it is converted with
			// toDeviceInfo.
			sfNode = deviceService.getDeviceInfo(nai);
			if (sfNode != null) {
				info = sfNode.toDeviceInfo();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return info;
	}

	public String getServiceId() {
		String serviceid = null;
		if (serviceConnection == null || deviceService == null) {
			return serviceid;
		}
		try {
			serviceid = deviceService.getServiceId();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return serviceid;
	}

	/**
	 * Removes the first matching entry only; whenever the list ends up empty, including when it
	 * already was, an unregister is sent if bound.
	 */
	public void removeDeviceListener(DeviceListener listener) {
		deviceListeners.removeElement(listener);
		if (deviceListeners.size() == 0) {
			try {
				if (serviceConnection != null && deviceService != null) {
					deviceService.unregisterConnectionCallback(connectionCallback);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void removeMessageListener(MessageListener listener) {
		if (listener == null)
			return;
		// Same rule as removeDeviceListener, for the message callback; null is ignored.
		messageListeners.removeElement(listener);
		if (messageListeners.size() == 0) {
			if (deviceService != null && serviceConnection != null) {
				try {
					deviceService.unregisterMessageCallback(messageCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int queryStatus(String deviceId) {
		int errorcode = -1;
		if (serviceConnection == null || deviceService == null) {
			return errorcode;
		}
		try {
			errorcode = deviceService.queryStatus(deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	public List<DeviceInfo> getDeviceList() {
		if (serviceConnection == null || deviceService == null) {
			return null;
		}
		List<DeviceInfo> deviceInfos = null;
		try {
			List<SFDeviceInfo> sfDevices = deviceService.getDeviceList();
			// An empty remote list gives null, not an empty list; otherwise entries are converted
			// in order, so three SFDeviceInfo give three DeviceInfo.
			if (!sfDevices.isEmpty()) {
				deviceInfos = new ArrayList<DeviceInfo>();
				for (int i = 0; i < sfDevices.size(); i++) {
					deviceInfos.add(sfDevices.get(i).toDeviceInfo());
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return deviceInfos;
	}
}
