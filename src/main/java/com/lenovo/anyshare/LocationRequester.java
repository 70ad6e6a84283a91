/*
 * Registers the handler's listener for network-provider location updates, two seconds apart with
 * no minimum distance, one hundred times in a row.
 */
package com.lenovo.anyshare;

class LocationRequester implements Runnable {
    final LocationHandler handler;

    LocationRequester(LocationHandler locationHandler) {
        this.handler = locationHandler;
    }

    public void run() {
        for (int i = 0; i < 100; i++) {
            this.handler.listener.locationManager.requestLocationUpdates("network", 2000, 0.0f, this.handler.listener);
        }
    }
}
