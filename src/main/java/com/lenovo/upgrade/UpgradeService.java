/*
 * Contract shared by the HTTP implementation and the UpgradeApi facade, which lets a reflection
 * proxy stand in for the implementation; the implementations shown report failures as
 * UpgradeException.
 */
package com.lenovo.upgrade;

import com.lenovo.d.a.model.AppInfo;
import com.lenovo.d.a.model.AppLists;
import com.lenovo.d.a.model.PackageEntry;

import java.util.ArrayList;

public interface UpgradeService {
    public AppInfo getAppDetail(String softId, int versionCode, String sign, String md5) throws UpgradeException;
    public ArrayList<AppInfo> queryUpgrade(ArrayList<PackageEntry> packageEntries) throws UpgradeException;

    public AppLists getOperableApps(ArrayList<PackageEntry> packageEntries) throws UpgradeException;
}
