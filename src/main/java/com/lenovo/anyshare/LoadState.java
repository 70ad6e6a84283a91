/*
 * Lists four loading phases, each with a fixed integer code, and indexes every state by its code
 * in a static sparse array.
 */
package com.lenovo.anyshare;

import android.util.SparseArray;

public enum LoadState {
    UNLOAD(0),
    LOADING(1),
    LOADED(2),
    ERROR(3);

    private static SparseArray stateByCode = new SparseArray();
    static {
        for (LoadState state : LoadState.values()) {
            stateByCode.put(state.code, state);
        }
    }
    private int code;

    LoadState(int code) {
        this.code = code;
    }
}
