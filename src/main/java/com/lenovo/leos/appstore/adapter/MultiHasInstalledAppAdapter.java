package com.lenovo.leos.appstore.adapter;

/**
 * The base of the local-management list adapter that LocalManageData keeps for its screen.
 */
public abstract class MultiHasInstalledAppAdapter extends MultiAppAdapter {}
