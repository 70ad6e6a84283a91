/*
 * Routes safe_service commands received through a DeviceServiceClient to remote scan, health-check
 * and app-info services, binding each one on demand. register hooks DeviceEventListener into the
 * client. Each incoming message records its route, gets an immediate success reply and is passed
 * to doScan, which dispatches on the JSON action field. When the target service is not yet bound,
 * the command goes to its CommandConnection and a bind is started; battery and rank-list queries
 * push the service's JSON back to the sender. onDestroy drops the client registration and then
 * calls doUnbind, which unregisters callbacks before unbinding.
 */
package com.lenovo.magicplus.lesafemsgservice;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.magicplus.utils.AppUtils;
import com.lenovo.meplus.deviceservice.DeviceServiceClient;
import com.lenovo.power.aidl.appinfo.AppInfoService;
import com.lenovo.remote.aidl.health.HealthCheckCallback;
import com.lenovo.remote.aidl.health.HealthCheckService;
import com.lenovo.remote.aidl.virus.VirusScanCallback;
import com.lenovo.remote.aidl.virus.VirusScanService;

import org.json.JSONException;
import org.json.JSONObject;

public class LesafeMsgService  {
    /**
     * Sender and receiver of the most recent incoming message, shared statically across instances;
     * index 0 holds from and index 1 holds to.
     */
    static String[] lastRoute = new String[2];
    /**
     * Shared health state: doScan sets 3 on health_cancelscan and 0 on health_stop.
     */
    static int healthState = 0;

    DeviceServiceClient deviceService = null;
    /**
     * Remote stubs stay null until bound; a null stub is what makes doScan bind instead of calling
     * directly, and doUnbind resets them to null.
     */
    HealthCheckService healthService = null;
    VirusScanService virusService = null;
    AppInfoService appInfoService = null;


    DeviceEventListener deviceListener = new DeviceEventListener();
    /**
     * Each connection is used to bind its own service, and it receives the pending command through
     * handleCommand before the bind starts.
     */
    CommandConnection healthConnection = new HealthServiceConnection(this);
    CommandConnection virusConnection = new VirusServiceConnection(this);
    private CommandConnection appInfoConnection = new AppInfoServiceConnection(this);

    Context context;

    public LesafeMsgService(Context context) {
        this.context = context;
    }

    public LesafeMsgService(Context context, Object servicesLock) {
        this.context = context;
    }



    /**
     * Unregisters the callbacks while the stubs are still set, then unbinds and clears each bound
     * stub so a later command triggers a fresh bind. Exceptions from unregistering, including a
     * stub that was never bound, are ignored so unbinding still proceeds.
     */
    public void doUnbind() {
        if (virusCallback != null) {
            try { virusService.unregisterCallback(virusCallback); } catch (Exception ex) {}
        }
        if (healthCallback != null) {
            try { healthService.unregisterCallback(healthCallback); } catch (Exception ex) {}
        }
        if (virusService != null) {
            context.unbindService(virusConnection);
            virusService = null;
        }
        if (healthService != null) {
            context.unbindService(healthConnection);
            healthService = null;
        }
        if (appInfoService != null) {
            context.unbindService(appInfoConnection);
            appInfoService = null;
        }

        Log.d("LesafeMessage", "doUnbind...");
    }
    /**
     * Must be called before messages can arrive: it stores the client used for replies and pushes,
     * and registers the listener under the safe_service name.
     */
    public void register(DeviceServiceClient service) {
        this.deviceService = service;
        deviceService.registerClient("safe_service", "0", "safe_service",true, deviceListener);
    }


    /**
     * Dispatch order matters: an action containing both "virus" and "health" goes to the scan
     * service. For example, "Virus_Scan" matches the first branch case-insensitively, while the
     * exact checks for health_cancelscan and health_stop are case-sensitive.
     */
    public void doScan(String from, String to, String clientName, String arg) {
        Log.d("LesafeMessage", "doScan -- " + arg);
        if (arg == null)
            return;

        String action = null;
        // A body that is not JSON, or has no action, leaves action null, and the command falls
        // through to the final error log.
        try {
            JSONObject jsonObj = new JSONObject(arg);
            action = jsonObj.getString("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (action != null && action.toLowerCase().contains("virus")) {
            if (virusService != null) {
                try {
                    virusService.receiveCommand(arg);
                } catch (RemoteException e) {
                    Log.d("LesafeMessage", "mVirus_Service.receiveCommand error!!   " + e);
                }
            } else {
                Log.d("LesafeMessage", "starting bindService mVirus_Service...");
                // The command is handed to the connection before bindService is called, because
                // the stub cannot receive it until the connection is established.
                virusConnection.handleCommand(from, to, clientName, arg);
                context.bindService(new Intent(
                        "com.lenovo.safecenter.aidl.killvirus.RemoteScanVirus"),
                        virusConnection, Context.BIND_AUTO_CREATE);
            }

        } else if (action != null && action.toLowerCase().contains("health")) {
            if (healthService != null) {
                try {
                    // Cancel marks state 3 and is still forwarded. Stop is not forwarded: it
                    // resets the state and posts message 302 to lc_handler after 500 ms.
                    if (action.equals("health_cancelscan"))
                        healthState = 3;
                    
                    if (action.equals("health_stop")){
                        healthState = 0;
                    	lc_handler.sendEmptyMessageDelayed(302,500);
                    	 
                    }else{                             	
                  	
                    	healthService.receiveCommand(arg);
                    }
                } catch (RemoteException e) {
                    Log.d("LesafeMessage", "mHealth_Service.receiveCommand error!!   " + e);
                }
            } else {
                Log.d("LesafeMessage", "starting bindService mHealth_Service...");
                healthConnection.handleCommand(from, to, clientName, arg);
                // Only this bind is guarded; an exception here is printed, and the command stays
                // with the connection.
                try
                {
                    context.bindService(new Intent(
                            "com.lenovo.safecenter.aidl.healthcheck.RemoteHealthCheck"),
                            healthConnection, Context.BIND_AUTO_CREATE);
                }
                catch(Exception ex)
                {
                	ex.printStackTrace();
                }
            }
        }else if (action != null && action.equalsIgnoreCase("query_battery_info")) {
            if (appInfoService != null) {
                try {
                    // The reply reuses the request JSON and adds the service's result under
                    // "data", then is pushed back to the WEBSOCKET_BROWSER client with to and from
                    // swapped.
                    JSONObject jsonObj = new JSONObject(arg);

                    String data = appInfoService.getBatteryInfo();
                    Log.d("LesafeMessage", "getBatteryInfo data " + data);

                    // The service result must itself be a JSON object string; otherwise a
                    // JSONException is printed and nothing is pushed.
                    jsonObj.put("data", new JSONObject(data));
                    deviceService.pushMessage(to, from, "WEBSOCKET_BROWSER", "0", "safe_service", jsonObj.toString());
                    Log.d("LesafeMessage", "push data " + jsonObj.toString());
                } catch (RemoteException e) {
                    Log.d("LesafeMessage", "mAppInfo_Service.getBatteryInfo() error!!   " + e);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("LesafeMessage", "starting bindService mAppInfo_Service...");
                appInfoConnection.handleCommand(from, to, clientName, arg);
                context.bindService(new Intent(
                        "com.lenovo.safe.powercenter.INTENT_ACTION.GET_APP_INFO"),
                        appInfoConnection, Context.BIND_AUTO_CREATE);
            }
        }else if (action != null && action.equalsIgnoreCase("query_appranklist")) {
            if (appInfoService != null) {
                try {
                    JSONObject jsonObj = new JSONObject(arg);
                    String data = appInfoService.getAppConsumptionRankList();
                    Log.d("LesafeMessage", "getAppConsumptionRankList data " + data);
                    // Same pattern as the battery query, but the result goes under "appranklist".
                    jsonObj.put("appranklist", new JSONObject(data));
                    deviceService.pushMessage(to, from, "WEBSOCKET_BROWSER", "0", "safe_service", jsonObj.toString());
                    Log.d("LesafeMessage", "push data " + jsonObj.toString());
                } catch (RemoteException e) {
                    Log.d("LesafeMessage", "mAppInfo_Service.getAppConsumptionRankList() error!!   " + e);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("LesafeMessage", "starting bindService mAppInfo_Service...");
                appInfoConnection.handleCommand(from, to, clientName, arg);
                context.bindService(new Intent(
                        "com.lenovo.safe.powercenter.INTENT_ACTION.GET_APP_INFO"),
                        appInfoConnection, Context.BIND_AUTO_CREATE);
            }
        } else if (action != null && action.equalsIgnoreCase("kill_app")) {
            try {
                JSONObject jsonObj = new JSONObject(arg);
                // getString throws when packagename is missing, so that case ends in the
                // JSONException handler without killing anything.
                String packageName = jsonObj.getString("packagename");
                if (packageName != null) {
                    Log.d("LesafeMessage", "killApp packageName = " + packageName);
                    AppUtils.killApp(context, packageName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("LesafeMessage", "doCommand Error: Cannot parse action = " + action);
        }
    }
    


    /**
     * Unregisters from the client first so no new commands arrive while the remote services are
     * being released.
     */
    public void onDestroy() {
        Log.d("LesafeMessage", "onDestroy");

        if (deviceService != null) {
            deviceService.unregisterClient("safe_service");
        }
        
		doUnbind();



    }

    class DeviceEventListener implements DeviceServiceClient.MessageListener
    {

        @Override
        public void onMessage(String from, String to, String clientName, String arg)
        {
            Log
                    .d("LesafeMessage", "from " + from + "to " + to + "clientName "
                            + clientName + "body " + arg);
            // The route is stored before the null-body check, so even a message without a body
            // updates lastRoute.
            lastRoute[0] = from;
            lastRoute[1] = to;
            if (arg == null)
                return;


            // The success acknowledgement goes back with from and to swapped before the command is
            // processed, so the sender is acknowledged even for actions doScan cannot handle.
            deviceService.sendReply(to, from, clientName, "0", "safe_service", "{\"success\":1}");

            doScan(from, to, clientName, arg);

        }
    }



    /**
     * A ServiceConnection that also accepts the routing data and body of a command received before
     * its service was bound.
     */
    public interface CommandConnection extends ServiceConnection {
        void handleCommand(String from, String to, String clientName, String body);
    }

	/**
	 * Declared last but, as a field initializer, created at construction before the constructor
	 * body runs; each of these objects receives this instance.
	 */
	Handler lc_handler = new HealthStopHandler(this);

	/**
	 * Created with the instance; doUnbind unregisters these callbacks from the scan and health
	 * services.
	 */
	VirusScanCallback virusCallback = new VirusScanListener(this);
    HealthCheckCallback healthCallback =  new HealthCheckListener(this);
}
