/*
 * Abstract base for app list adapters that open a pop-up area for one package at a time, keyed by
 * package name. It holds the ListView, the last clicked row position and package, and a map of
 * open flags that subclasses read while binding rows. initPopViewFlagMap and setListView must both
 * run before changePopViewFlag, which dereferences the map and the list.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;

public abstract class MultiAppAdapter extends BaseAdapter {
    protected int getLastClickPosition() {
        return lastClickPosition;
    }

    protected void setLastClickPosition(int lastClickPosition) {
        this.lastClickPosition = lastClickPosition;
    }

    private ListView listView;
    private HashMap<String, Boolean> popViewFlagMap;
    private int lastClickPosition;
    private String lastClickPopItem;

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The flag map stays null until initPopViewFlagMap is called.
     */
    protected MultiAppAdapter() {
        this.popViewFlagMap = null;
    }

    private Context context;

    protected MultiAppAdapter(Context context) {
        this();
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected HashMap<String, Boolean> getPopViewFlagMap() {
        return popViewFlagMap;
    }

    protected String getLastClickPopItem() {
        return lastClickPopItem;
    }

    protected void setLastClickPopItem(String lastClickPopItem) {
        this.lastClickPopItem = lastClickPopItem;
    }

    /**
     * Starts over with an empty map and no open package.
     */
    public void initPopViewFlagMap() {
        this.lastClickPopItem = null;
        this.popViewFlagMap = new HashMap<String, Boolean>();
    }

    /**
     * Handles three cases. With no previous package, packageName opens. The same package toggles
     * its flag. A different package drops the previous entry and opens the new one. After
     * notifyDataSetChanged, if the clicked row is the last visible row and is now open, the list
     * scrolls: with at least three rows visible it selects first+2 (first 10, last 14 selects 12),
     * otherwise it selects the clicked row.
     */
    public void changePopViewFlag(String packageName) {
        if (lastClickPopItem == null) {
            popViewFlagMap.put(packageName, true);
            this.lastClickPopItem = packageName;
            this.notifyDataSetChanged();
            if (listView.getLastVisiblePosition() == lastClickPosition) {
                if (listView.getLastVisiblePosition() > listView
                        .getFirstVisiblePosition() + 1) {
                    listView.setSelection(listView.getFirstVisiblePosition() + 2);
                } else {
                    listView.setSelection(lastClickPosition);
                }
            }
        } else if (packageName.equals(lastClickPopItem)) {
            if (popViewFlagMap.get(packageName)) {
                popViewFlagMap.put(packageName, false);
            } else {
                popViewFlagMap.put(packageName, true);
            }
            this.notifyDataSetChanged();
            if (listView.getLastVisiblePosition() == lastClickPosition
                    && popViewFlagMap.get(packageName)) {
                if (listView.getLastVisiblePosition() > listView
                        .getFirstVisiblePosition() + 1) {
                    listView.setSelection(listView.getFirstVisiblePosition() + 2);
                } else {
                    listView.setSelection(lastClickPosition);
                }
            }
        } else {
            // The old package is removed rather than set to false, so a later get on the map
            // returns null for it.
            popViewFlagMap.remove(lastClickPopItem);
            popViewFlagMap.put(packageName, true);
            this.lastClickPopItem = packageName;
            this.notifyDataSetChanged();
            if (listView.getLastVisiblePosition() == lastClickPosition) {
                if (listView.getLastVisiblePosition() > listView
                        .getFirstVisiblePosition() + 1) {
                    listView.setSelection(listView.getFirstVisiblePosition() + 2);
                } else {
                    listView.setSelection(lastClickPosition);
                }
            }
        }
    }

    public void dismissPopDialog(String packageName) {
    }
}
