package com.lenovo.leos.ams;

/** Answer of a store request run in the background: resultCode 0 is success, result its data. */
public interface RequestListener {
    void onResult(int resultCode, Object result);
}
