/*
 * Wraps android.util.Log with a fixed tag and two switches; each call returns -1 when suppressed,
 * and otherwise the value returned by Log.
 */
package com.lenovo.d.a.util;

import android.util.Log;

import com.lenovo.upgrade.UpgradeApi;

/**
 * Wrapper class of android.util.Log
 * 
 */
public class Logger {

    private String tag;

    private boolean debugEnabled;
    private boolean errorEnabled;

    public Logger() {
        // Takes the tag and both switches from UpgradeApi fields: the debug switch from
        // proxyEnabled and the error switch from loggingEnabled.
        this(UpgradeApi.TAG, UpgradeApi.proxyEnabled, UpgradeApi.loggingEnabled);
    }

    public Logger(String tag, boolean debugEnabled, boolean errorEnabled) {
        super();
        this.tag = tag;
        this.debugEnabled = debugEnabled;
        this.errorEnabled = errorEnabled;
    }

    /**
     * Send a debug message.
     * 
     * @param msg
     */
    public int debug(String msg) {
        
        if (!debugEnabled) {
        	return -1;
        }
        
        return Log.d(tag, msg);
    }

    public int error(String msg, Throwable tr) {
        
        // Errors are written only when both switches are on; with debug off nothing is logged at
        // all.
        if (!(debugEnabled && errorEnabled)) {
        	return -1;
        }
        
        return Log.e(tag, msg, tr);
    }
    
}
