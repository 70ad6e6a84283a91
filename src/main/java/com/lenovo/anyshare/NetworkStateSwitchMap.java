/*
 * Maps NetworkState ordinals to case numbers, 1 for ONLINE and 2 for OFFLINE.
 */
package com.lenovo.anyshare;

class NetworkStateSwitchMap {
    /**
     * Sized to the current constant count; any other state keeps the default 0.
     */
    static final int[] $SwitchMap$com$lenovo$anyshare$NetworkState = new int[NetworkState.values().length];

    static {
        // a constant missing at runtime is skipped
        try {
            $SwitchMap$com$lenovo$anyshare$NetworkState[NetworkState.ONLINE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lenovo$anyshare$NetworkState[NetworkState.OFFLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
