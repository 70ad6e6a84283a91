/*
 * Bundles the installed application list with a map of icons keyed by string. Unlike the other
 * results here, it is a plain holder that neither extends DataResult nor implements Serializable.
 */
package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.appstore.Application;

import java.util.HashMap;
import java.util.List;

public class LocalAppDataResult {
    private List<Application> mInstalledAppList;
    /**
     * Values are typed as Object, so callers must cast each icon back to the type they stored.
     */
    private HashMap<String, Object> mLocalAppIcons;
    public List<Application> getInstalledAppList() {
        return mInstalledAppList;
    }
    public HashMap<String, Object> getLocalAppIcons() {
        return mLocalAppIcons;
    }
    public void setInstalledAppList(List<Application> mInstalledAppList) {
        this.mInstalledAppList = mInstalledAppList;
    }
    public void setLocalAppIcons(HashMap<String, Object> mLocalAppIcons) {
        this.mLocalAppIcons = mLocalAppIcons;
    }

}
