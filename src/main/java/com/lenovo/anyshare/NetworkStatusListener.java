/*
 * Receives a role and whether that role is now connected.
 */
package com.lenovo.anyshare;

public abstract interface NetworkStatusListener
{
    public abstract void onNetworkStatus(NetworkRole role, boolean connected);
}
