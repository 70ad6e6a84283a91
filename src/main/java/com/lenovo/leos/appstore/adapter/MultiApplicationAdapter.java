/*
 * Abstract BaseAdapter over lists of Application objects; each concrete subclass must implement
 * how data is added, returned, flagged finished and given a refer string.
 */
package com.lenovo.leos.appstore.adapter;

import android.widget.BaseAdapter;

import com.lenovo.leos.appstore.Application;

import java.util.List;

public abstract class MultiApplicationAdapter extends BaseAdapter {
	public abstract void addData(List<Application> list);
	public abstract List<Application> getApps();
	public abstract void setFinished(boolean isfinish);
	public abstract void setRefer(String refer);
}
