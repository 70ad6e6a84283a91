/*
 * Process-wide holder for the current ConnectionMode, created on the first getInstance call and
 * starting at IDLE.
 */
package com.lenovo.anyshare;

public class ConnectionStateManager {

    private static ConnectionStateManager instance = null;

    private ConnectionMode state = ConnectionMode.IDLE;

    public static ConnectionStateManager getInstance() {
        if (instance == null) {
            instance = new ConnectionStateManager();
        }
        return instance;
    }

    public void setState(ConnectionMode state) {
        this.state = state;
    }

    public ConnectionMode getState() {
        return state;
    }

    /**
     * Returns the mode's enum name, e.g. WIFI_CLIENT.
     */
    @Override
    public String toString() {
        return state.toString();
    }
}
