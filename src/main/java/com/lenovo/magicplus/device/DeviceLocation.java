/*
 * Answers location queries and ring requests from a remote device by turning them into handler
 * messages and JSON replies sent through a LocationCallback. A query posts message 1 to the
 * handler and at once reports the stored coordinates. Each later fix delivered to the inner
 * LocationClient overwrites those coordinates and reports again. The callback also supplies the
 * device id placed in each reply.
 */
package com.lenovo.magicplus.device;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLocation  {
    private LocationCallback listener = null;
    /**
     * province and city start empty and nothing in this class assigns them, so every reply carries
     * empty strings for both.
     */
    private String province = "";
    private String city = "";
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number, so replies sent
     * before any fix carry a tiny positive latitude and longitude.
     */
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    /**
     * Built in a field initializer with this. What messages 1 and 2 do is decided by
     * LocationHandler.
     */
    private Handler handler=new LocationHandler(this);
    private Context context;

    public DeviceLocation(Context context, LocationCallback listener) {
        Logger.debug("DeviceLocation", "BaiDuLocation");
        this.listener = listener;
        this.context=context;
    }

    private void sendToListener(String content) {
        if (this.listener != null) {
            this.listener.onResult(content);
        }
    }

    /**
     * Falls back to an empty device id when no callback was given; sendToListener likewise drops
     * replies when there is none.
     */
    private String getDeviceId() {
        if (this.listener != null) {
            return this.listener.getDeviceId();
        }
        return "";
    }

    private void sendLocation(){
        JSONObject object = new JSONObject();
        try {
            object.put("src_device_id", getDeviceId()).
                    put("msg_type", "phone_location_message");
            object.put("action", "query_device_location");
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("province", province);
            object.put("city", city);
            object.put("context", "DeviceLocation");
            sendToListener(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryLocation() {
        handler.sendEmptyMessage(1);
        // This first reply is sent right away with whatever coordinates are stored, possibly the
        // defaults; a fresh fix arrives later through onLocationChanged.
        sendLocation();
    }

    final LocationClient locationClient = new LocationClient();
    /**
     * Starts as the network provider and is changed only by configureLocationOption.
     */
    private String provider = LocationManager.NETWORK_PROVIDER;

    /** Picks the provider that the phone's location service offers for a coarse fix. */
    void configureLocationOption() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // With enabledOnly true, getBestProvider returns null when no enabled provider fits, and
        // the previous provider is then kept.
        String best = locationClient.manager().getBestProvider(criteria, true);
        if (best != null) {
            provider = best;
        }
    }

    public void stopLocation() {
        locationClient.stop();
    }

    /** Asks the phone's location service for one fix and reports it to the listener. */
    final class LocationClient implements LocationListener {
        /**
         * Only start and stop change this flag; requesting a location does not set it.
         */
        private boolean started = false;

        LocationManager manager() {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        boolean isStarted() {
            return started;
        }

        void start() {
            started = true;
        }

        void stop() {
            started = false;
            // Removing updates for this listener also cancels a single update that is still
            // pending.
            manager().removeUpdates(this);
        }

        void requestLocation() {
            try {
                // Delivers to this listener on the main looper. An unknown provider or a missing
                // location permission throws a RuntimeException, which is logged instead of
                // reaching the caller.
                manager().requestSingleUpdate(provider, this, Looper.getMainLooper());
            } catch (RuntimeException e) {
                Logger.debug("DeviceLocation", "requestLocation " + e);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Only the coordinates change here; the reply goes through the same sendLocation path
            // as a query.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            sendLocation();
        }
    }

    public void handleCommand( JSONObject object) {
        try {
            // A missing action key throws JSONException, which is printed, and the command is
            // ignored.
            String action = object.getString("action");
            if (action.equals("query_device_location")) {
                queryLocation();
            } else if (action.equals("ring_device")) {
                handler.sendEmptyMessage(2);
            } else {
                Logger.debug("DeviceLocation", "JSON ERROR " + object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
