/*
 * Connects commands from a device service to three bound services. registerDeviceService
 * subscribes a ClientListener. Each event records the sender and receiver, acknowledges with a
 * success message and passes the body to dispatchCommand. That method routes by the JSON action:
 * virus and health actions go to their services, battery and rank-list queries are answered from
 * the app-info service, and kill_app stops a package. When a needed service isn't bound, the
 * command is stored on its connection and bindService is called; the connection replays it once
 * connected. Results return through callbacks posted to the handler.
 */
package com.lenovo.magicplus.service2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;

import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;
import com.lenovo.powercenter.appinfo.AppInfoService;
import com.lenovo.healthcheck.aidl.HealthCheckCallback;
import com.lenovo.healthcheck.aidl.HealthCheckService;
import com.lenovo.killvirus.aidl.ScanVirusCallback;
import com.lenovo.killvirus.aidl.ScanVirusService;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeServiceBridge {

	/**
	 * Each rememberCommand overwrites the one before, so only the last command sent before the
	 * binding completes is replayed.
	 */
	public interface CommandConnection extends ServiceConnection {
		abstract void rememberCommand(String from, String to, String clientname, String strMessage);
	}
	
    DeviceServiceApi deviceService = null;
    Context context;

    HealthCheckService healthService = null;
    ScanVirusService virusService = null;
    AppInfoService appInfoService = null;

    /**
     * Static, so shared by every bridge instance; index 0 holds the sender and index 1 the
     * receiver of the most recent event, and both are null until the first event arrives.
     */
    static String[] endpoints = new String[2];
    ClientListener listener = new ClientListener();
    
	CommandConnection healthConnection = new HealthConnection(this);
	CommandConnection virusConnection = new VirusConnection(this);
    private CommandConnection appInfoConnection = new AppInfoConnection(this);
	
	/**
	 * 3 after health_cancelscan, 0 after health_stop or a handled completion, otherwise the last
	 * status_id reported by the health service.
	 */
	int healthStatus = 0;
    
    /**
     * Created in a field initializer, so the handler uses the looper of the thread that constructs
     * the bridge, and that thread must have a looper.
     */
    Handler handler = new SafeMessageHandler(this);
    ScanVirusCallback virusCallback = new VirusCallback(this);
    HealthCheckCallback healthCallback = new HealthCallback(this);

    /**
     * Result codes 1 and 2 carry callback results; codes 301 and 302 are timeouts, sent with a
     * delay and cancelled with removeMessages.
     */
    static final int BUMP_MSG_VIRUS = 1;
    static final int BUMP_MSG_HEALTH = 2;
    static final int BUMP_MSG_VIRUS_TIMEOUT = 301;
    static final int BUMP_MSG_HEALTH_TIMEOUT = 302;
    
    public SafeServiceBridge(Context cxt) {
        context = cxt;
    }

	/**
	 * Callbacks are unregistered before unbinding; any exception from unregistering is ignored, so
	 * the unbinding below still runs when a service isn't bound.
	 */
	public void unbindServices() {

		 if (virusCallback != null) {
	            try {
	            	virusService.unregisterCallback(virusCallback);
	            } catch(Exception e) {}
	     }
	     if (healthCallback != null) {
		        try {
		        	healthService.unregisterCallback(healthCallback);
		        } catch(Exception e) {}
		 }
		      
		 // Only services with a proxy are unbound; a binding that hasn't completed yet is left as
		 // it is.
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
		 
		 Logger.debug("LesafeMessage","doUnbind...");
	}

	public void registerDeviceService(DeviceServiceApi dev) {
        deviceService = dev;
       // The device service is used at once, so dev must not be null.
       deviceService.sendRequest("safe_service", "0", "safe_service", true, listener);
    }

    class ClientListener implements DeviceServiceApi.EventListener {
        @Override
        public void onEvent(String from, String to, String clientname, String body) {
            Logger.debug("LesafeMessage","from " + from + "to " + to + "clientName " + clientname + "body " + body);

            // The endpoints are stored before the body check, so even an event without a body
            // changes where later results are sent.
            endpoints[0] = from;
            endpoints[1] = to;

            if (body != null) {
            	// The acknowledgement goes back with to and from swapped before the command runs,
            	// so it doesn't wait for a service to bind.
            	deviceService.sendMessage(to, from, clientname, "0", "safe_service", "{\"success\":1}");
            	dispatchCommand(from, to, clientname, body);
            }
           }
      }
    
    /**
     * A body that isn't JSON or lacks an action leaves actionString null and ends at the error
     * log. Order matters: the case-insensitive "virus" test runs before "health", so an action
     * containing both goes to the virus service.
     */
    public void dispatchCommand(String from, String to, String clientname, String body) {
        	Logger.debug("LesafeMessage","doScan -- " + body);
        	if (body != null) {
        		String actionString = null;
        		try {
        			actionString = new JSONObject(body).getString("action");
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		
        		if (actionString != null && actionString.toLowerCase().contains("virus")) {
        			if (virusService != null) {
        				try {
        					virusService.notifyStatus(body);
        				} catch (RemoteException e) {
        					Logger.debug("LesafeMessage","mVirus_Service.receiveCommand error!!   " + e);
        				} catch(Exception e) {
        					e.printStackTrace();
        				}
        			} else {
        				Logger.debug("LesafeMessage","starting bindService mVirus_Service...");
        				virusConnection.rememberCommand(from, to, clientname, body);
        				// BIND_AUTO_CREATE starts the service if needed; VirusConnection replays
        				// the stored command when the binding completes.
        				context.bindService(new Intent("com.lenovo.safecenter.aidl.killvirus.RemoteScanVirus"), virusConnection,Context.BIND_AUTO_CREATE);
        			}
        		} else if (actionString != null && actionString.toLowerCase().contains("health")) {
        			if (healthService != null) {
    					try {
    						// health_cancelscan sets status 3 and is still forwarded; the
    						// completion result then schedules the unbind in SafeMessageHandler.
    						if (actionString.equals("health_cancelscan"))
    							healthStatus = 3;
    						// health_stop is not forwarded to the service; it resets the status
    						// and schedules the unbind 500 ms later.
    						if (actionString.equals("health_stop")) {
    							healthStatus = 0;
    							handler.sendEmptyMessageDelayed(BUMP_MSG_HEALTH_TIMEOUT, 500);
    						} else {
    							healthService.notifyStatus(body);
    						}
    					} catch(Exception e) {
    						Logger.debug("LesafeMessage","mHealth_Service.receiveCommand error!!   " + e);
    					}
    				} else {
    					Logger.debug("LesafeMessage","starting bindService mHealth_Service...");
    					healthConnection.rememberCommand(from, to, clientname, body);
    	        		try {
    						context.bindService(new Intent("com.lenovo.safecenter.aidl.healthcheck.RemoteHealthCheck"), healthConnection,Context.BIND_AUTO_CREATE);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
        		} else if (actionString != null && actionString.equalsIgnoreCase("query_battery_info")) {
                    if (appInfoService != null) {
                        try {
                            JSONObject request = new JSONObject(body);
                            // The service's string is parsed as JSON and added to the request
                            // under "data", so the reply is the original command plus the result.
                            String batteryinfo = appInfoService.getAppVersion();
                            Logger.debug("LesafeMessage","getBatteryInfo data " + batteryinfo);
                            request.put("data", new JSONObject(batteryinfo));
                            deviceService.sendData(to, from, "WEBSOCKET_BROWSER", "0", "safe_service", request.toString());
                            Logger.debug("LesafeMessage","push data " + request.toString());
                        } catch (RemoteException e) {
                            Logger.debug("LesafeMessage","mAppInfo_Service.getBatteryInfo() error!!   " + e);
                        } catch(JSONException e) {
                            e.printStackTrace();
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        Logger.debug("LesafeMessage","starting bindService mAppInfo_Service...");
                        appInfoConnection.rememberCommand(from, to, clientname, body);
                        // Both query actions use the same connection, so a second query sent
                        // before the binding completes replaces the first.
                        context.bindService(new Intent("com.lenovo.safe.powercenter.INTENT_ACTION.GET_APP_INFO"), appInfoConnection,Context.BIND_AUTO_CREATE);
                    }
                } else if (actionString != null && actionString.equalsIgnoreCase("query_appranklist")) {
                    if (appInfoService != null) {
                        try {
                            JSONObject request = new JSONObject(body);
                            String applist = appInfoService.getAppLabel();
                            Logger.debug("LesafeMessage","getAppConsumptionRankList data " + applist);
                            // Same reply shape as the battery query, with the result under
                            // "appranklist".
                            request.put("appranklist", new JSONObject(applist));
                            deviceService.sendData(to, from, "WEBSOCKET_BROWSER", "0", "safe_service", request.toString());
                            Logger.debug("LesafeMessage","push data " + request.toString());
                        } catch (RemoteException e) {
                            Logger.debug("LesafeMessage","mAppInfo_Service.getAppConsumptionRankList() error!!   " + e);
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.debug("LesafeMessage","starting bindService mAppInfo_Service...");
                        appInfoConnection.rememberCommand(from, to, clientname, body);
                        context.bindService(new Intent("com.lenovo.safe.powercenter.INTENT_ACTION.GET_APP_INFO"), appInfoConnection,Context.BIND_AUTO_CREATE);
                    }
                } else if (actionString != null && actionString.equalsIgnoreCase("kill_app")) {
                    try {
                        JSONObject request = new JSONObject(body);
                        // A missing packagename throws and is only printed; kill_app never sends a
                        // reply.
                        String packageName = request.getString("packagename");
                        if (packageName != null) {
                            Logger.debug("LesafeMessage","killApp packageName = " + packageName);
                            AppUtil2.killBackgroundApp(context, packageName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
        			Logger.debug("LesafeMessage","doCommand Error: Cannot parse action = " + actionString);
        		}
        	}
    }

   public void onDestroy() {
        Logger.debug("LesafeMessage","onDestroy");
		// The device service is called only when one was registered; the bound services are
		// unbound either way.
		if (deviceService != null) {
			deviceService.connectDevice("safe_service");
		}
        unbindServices();
    }
}
