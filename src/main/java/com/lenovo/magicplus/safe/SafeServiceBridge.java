/*
 * Routes JSON commands received over a device-discovery channel to remote services for virus
 * scans, health checks and power data, or kills a background app itself. register starts
 * discovery, and DeviceCallback acknowledges each message and passes it to dispatchCommand, which
 * branches on the action field. If the needed service is not bound yet, the request is stored in
 * the matching connection and a bind starts; the connection replays the request once connected.
 * Virus and health results arrive through callbacks that post to handler, and unbindAll and
 * destroy release the services.
 */
package com.lenovo.magicplus.safe;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;

import com.lenovo.powercenter.aidl.appinfo.AppInfoService;
import com.lenovo.safecenter.aidl.health.HealthService;
import com.lenovo.safecenter.aidl.health.HealthServiceCallback;
import com.lenovo.safecenter.aidl.virus.VirusService;
import com.lenovo.safecenter.aidl.virus.VirusServiceCallback;
import com.lenovo.magicplus.helper.Logger2;
import com.lenovo.magicplus.helper.MagicAppUtil;
import com.lenovo.meplus.deviceservice.MeplusDeviceService;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeServiceBridge {

	MeplusDeviceService deviceService = null;

	HealthServiceCallback healthCallback;
	HealthService healthService = null;
	VirusServiceCallback virusCallback;
	VirusService virusService = null;
	AppInfoService appInfoService = null;

	/**
	 * Sender at index 0 and receiver at index 1 of the latest discovered message; being static, it
	 * is shared and overwritten by every bridge instance.
	 */
	static String[] lastEndpoints = new String[2];

	Context context;

	DeviceCallback deviceCallback = new DeviceCallback();

	ServiceConnectionCallback healthConnection = new HealthConnection(this);
	ServiceConnectionCallback virusConnection = new VirusConnection(this);
	private ServiceConnectionCallback appInfoConnection = new AppInfoConnection(this);

	/**
	 * Last health control state set here: 3 after health_cancelscan is forwarded, 0 after
	 * health_stop.
	 */
	int pendingHealthCommand = 0;

	Handler handler;

	public SafeServiceBridge(Context context) {
		handler = new SafeMessageHandler(this);
		virusCallback = new VirusCallback(this);
		healthCallback = new HealthCallback(this);
		this.context = context;
	}

	/**
	 * Unregisters both result callbacks, unbinds all three connections and nulls each proxy, so
	 * the next command binds afresh. Every step swallows its own exception. A null or dead proxy,
	 * or a connection that was never bound (unbindService throws IllegalArgumentException), does
	 * not stop the remaining steps.
	 */
	public void unbindAll() {
		if (virusCallback != null) {
			try {
				virusService.unregisterCallback(virusCallback);
			} catch (Exception e) {
			}
		}
		if (healthCallback != null) {
			try {
				healthService.unregisterCallback(healthCallback);
			} catch (Exception e) {
			}
		}
		try {
			context.unbindService(virusConnection);
		} catch (IllegalArgumentException e) {
		}
		virusService = null;
		try {
			context.unbindService(healthConnection);
		} catch (IllegalArgumentException e) {
		}
		healthService = null;
		try {
			context.unbindService(appInfoConnection);
		} catch (IllegalArgumentException e) {
		}
		appInfoService = null;
		Logger2.log("LesafeMessage", "doUnbind...");
	}

	/**
	 * Must run before any query action, because those replies are pushed through deviceService;
	 * discovery on the safe_service channel delivers incoming messages to deviceCallback.
	 */
	public void register(MeplusDeviceService deviceService) {
		this.deviceService = deviceService;
		this.deviceService.startDiscovery("safe_service", "0", "safe_service", true, deviceCallback);
	}

	/**
	 * Branches on the body's action field in this order: contains virus, contains health (both
	 * case-insensitive, so an action holding both words goes to virus), then query_battery_info,
	 * query_appranklist or kill_app ignoring case; anything else is logged. A null body does
	 * nothing. Malformed JSON or a missing action leaves action null and ends in the log. Example:
	 * Health_Scan lowercases to health_scan and takes the health branch.
	 */
	public void dispatchCommand(String from, String to, String clientName, String body) {
		Logger2.log("LesafeMessage", "doScan -- " + body);

		if (body != null) {
			// COMMAND: 杀病毒(action 含 "virus")，体检(action 含 "health")，
			// 取消扫描({"action":"health_cancelscan"}),
			// 停止扫描({"action":"health_stop"})
			// App省电({"action":"query_battery_info"}),应用耗电({"action":"query_appranklist"}),省电软件({"action":"kill_app","packagename":...})
			String action = null;
			try {
				JSONObject jObject = new JSONObject(body);
				action = jObject.getString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (action != null && action.toLowerCase().contains("virus")) {
				if (virusService != null) {
					try {
						virusService.receiveCommand(body);
					} catch (RemoteException e) {
						Logger2.log("LesafeMessage", "mVirus_Service.receiveCommand error!!   " + e);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger2.log("LesafeMessage", "starting bindService mVirus_Service...");
					// Store the request before binding: bindService returns before the connection
					// exists, and onServiceConnected replays exactly this stored request.
					virusConnection.receiveCommand(from, to, clientName, body);
					context.bindService(new Intent("com.lenovo.safecenter.aidl.killvirus.RemoteScanVirus"),
							virusConnection, Context.BIND_AUTO_CREATE);
				}
			} else if (action != null && action.toLowerCase().contains("health")) {

				if (healthService != null) {
					try {
						// These two checks are case-sensitive, unlike the branch test, so
						// Health_Stop is forwarded as an ordinary command. health_cancelscan is
						// forwarded too; only health_stop stays local and posts message 302 to
						// handler after 500 ms.
						if (action.equals("health_cancelscan")) {
							pendingHealthCommand = 3;
						}
						if (action.equals("health_stop")) {
							pendingHealthCommand = 0;
							handler.sendEmptyMessageDelayed(302, 500);
						} else {
							healthService.receiveCommand(body);
						}
					} catch (Exception e) {
						Logger2.log("LesafeMessage", "mHealth_Service.receiveCommand error!!   " + e);
					}
				} else {
					Logger2.log("LesafeMessage", "starting bindService mHealth_Service...");
					healthConnection.receiveCommand(from, to, clientName, body);
					try {
						context.bindService(new Intent("com.lenovo.safecenter.aidl.healthcheck.RemoteHealthCheck"),
								healthConnection, Context.BIND_AUTO_CREATE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action != null && action.equalsIgnoreCase("query_battery_info")) {
				if (appInfoService != null) {
					String batteryInfo = null;
					try {
						JSONObject jObject = new JSONObject(body);
						batteryInfo = appInfoService.getBatteryInfo();
						Logger2.log("LesafeMessage", "getBatteryInfo data " + batteryInfo);
						// The reply is the original request with the service's JSON nested under
						// data, pushed with to and from swapped so it returns to the sender; for
						// example, {"action":"query_battery_info"} gains a data object. A service
						// answer that is not a JSON object throws JSONException, and nothing is
						// pushed.
						jObject.put("data", new JSONObject(batteryInfo));
						deviceService.pushMessage(to, from, "WEBSOCKET_BROWSER", "0", "safe_service", jObject
								.toString());
						Logger2.log("LesafeMessage", "push data " + jObject.toString());
					} catch (RemoteException e) {
						Logger2.log("LesafeMessage", "mAppInfo_Service.getBatteryInfo() error!!   " + e);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger2.log("LesafeMessage", "starting bindService mAppInfo_Service...");
					appInfoConnection.receiveCommand(from, to, clientName, body);
					context.bindService(
							new Intent("com.lenovo.safe.powercenter.INTENT_ACTION.GET_APP_INFO"),
							appInfoConnection, Context.BIND_AUTO_CREATE);
				}
			} else if (action != null && action.equalsIgnoreCase("query_appranklist")) {
				if (appInfoService != null) {
					String appConsumptionRankList = null;
					try {
						JSONObject jObject = new JSONObject(body);
						appConsumptionRankList = appInfoService.getAppConsumptionRankList();
						Logger2.log("LesafeMessage", "getAppConsumptionRankList data " + appConsumptionRankList);
						// Same reply shape as the battery query, with the result nested under
						// appranklist instead of data.
						jObject.put("appranklist", new JSONObject(appConsumptionRankList));
						deviceService.pushMessage(to, from, "WEBSOCKET_BROWSER", "0", "safe_service", jObject
								.toString());
						Logger2.log("LesafeMessage", "push data " + jObject.toString());
					} catch (RemoteException e) {
						Logger2.log("LesafeMessage", "mAppInfo_Service.getAppConsumptionRankList() error!!   " + e);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger2.log("LesafeMessage", "starting bindService mAppInfo_Service...");
					appInfoConnection.receiveCommand(from, to, clientName, body);

					context.bindService(
							new Intent("com.lenovo.safe.powercenter.INTENT_ACTION.GET_APP_INFO"),
							appInfoConnection, Context.BIND_AUTO_CREATE);
				}
			} else if (action != null && action.equalsIgnoreCase("kill_app")) {
				try {
					JSONObject jObject = new JSONObject(body);
					// A missing packagename makes getString throw and ends in the catch below, so
					// no app is killed.
					String packageName = jObject.getString("packagename");
					if (packageName != null) {
						Logger2.log("LesafeMessage", "killApp packageName = " + packageName);

						MagicAppUtil.killBackgroundApp(context, packageName);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Logger2.log("LesafeMessage", "doCommand Error: Cannot parse action = " + action);
			}
		}
	}

	/**
	 * Every message updates lastEndpoints. One with a body is first acknowledged with
	 * {"success":1}, addressed back to the sender, and then dispatched.
	 */
	class DeviceCallback implements MeplusDeviceService.DiscoveryListener {
		@Override
		public void onDiscovered(String from, String to, String clientName, String body) {
			Logger2.log("LesafeMessage", "from " + from + "to " + to + "clientName " + clientName + "body " + body);
			lastEndpoints[0] = from;
			lastEndpoints[1] = to;
			if (body != null) {
				deviceService.sendMessage(to, from, clientName, "0", "safe_service", "{\"success\":1}");
				dispatchCommand(from, to, clientName, body);
			}
		}

	}

	/**
	 * Lets the bridge hand a request to a connection before binding, so the connection can replay
	 * it when the service connects.
	 */
	public interface ServiceConnectionCallback extends ServiceConnection {
		void receiveCommand(String from, String to, String clientName, String body);
	}

	/**
	 * deviceService stays null until register is called, hence the check; unbinding follows in
	 * either case.
	 */
	public void destroy() {
		Logger2.log("LesafeMessage", "onDestroy");
		if (deviceService != null) {
			deviceService.dispatchCommand("safe_service");
		}
		unbindAll();
	}

}
