/*
 * Base for classes that wrap an Android Context: it exposes that context's ContentResolver and a
 * name that starts as "ContextBasedProxy" and can be changed.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import android.content.ContentResolver;
import android.content.Context;

public abstract class ContextBasedProxy {
    
    protected Context mContext;
    
    private String mProxyName;
    
    /**
     * Looks up the resolver from the current mContext on each call, so it follows setContext; a
     * null context throws NullPointerException here.
     */
    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
    
    public ContextBasedProxy(Context context) {
        mContext = context;
        mProxyName = "ContextBasedProxy";
    }

    public Context getContext() {
        return mContext;
    }
    
    public String getProxyName() {
        return mProxyName;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setProxyName(String proxyName) {
        mProxyName = proxyName;
    }

}
