/*
 * Collects feedback items: displayed and clicked message IDs as strings, plus lists of app
 * installs, engine upgrades, app downloads and NAC results. isEmpty reports whether none of them
 * holds anything.
 */
package com.lenovo.lsf.push.stat.vo;

import android.util.Log;

import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;

import java.util.ArrayList;
import java.util.List;

public class FeedBackData {
    public String displayMessageIds = "";
    public String clickMessagesIds = "";
    public List<AppInstall> appInstalls = new ArrayList<AppInstall>();
    public List<AppInstall> engineUpgrades = new ArrayList<AppInstall>();
    public List<AppInstall> appDownloads = new ArrayList<AppInstall>();
    public List<NacData> nacDataList = new ArrayList<NacData>();

    /**
     * True only when both ID strings are exactly "" and all four lists have no entries; a null ID
     * string counts as not empty. Each call also writes the result to the Android log.
     */
    public boolean isEmpty() {
        boolean isEmpty = false;
        if ("".equals(displayMessageIds) && "".equals(clickMessagesIds)
                && appInstalls.size() == 0 && engineUpgrades.size() == 0
                && appDownloads.size() == 0 && nacDataList.size() == 0) {
            isEmpty = true;
        }
        Log.i("isEmpty:", isEmpty + "");
        return isEmpty;
    }

}
