/*
 * Posted once from DisplayTrigger's init. It reloads every stored body into sysMsgs, re-enables
 * apps saved under "DisableApps", restarts apps saved under "StopApps", then retries pending
 * installs. A saved app list is removed only when its NacUtil call returns true, so a failed list
 * is tried again on the next load. An exception at any step skips the remaining steps and is only
 * logged.
 */
package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.install.InstallManager;
import com.lenovo.lsf.push.util.NacUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class SysMsgLoader implements Runnable {
    final DisplayTrigger displayTrigger;
    SysMsgLoader(DisplayTrigger ins) {
        displayTrigger = ins;
    }
    
    @Override
    public void run() {
        try {
            Set<Map.Entry<Integer, String>> msgs = displayTrigger.msgStore.getStatusNames().entrySet();
            for(Map.Entry<Integer,String> msg: msgs) {
                // Each body is parsed and put under its stored id. A body that fails to parse is
                // stored as null under its id.
                displayTrigger.sysMsgs.put(msg.getKey().intValue(), 
                        displayTrigger.parseMsgs(msg.getValue()));
            }
            DisplayTrigger.log(displayTrigger.context, "loadSysMsg >>> msg count="+msgs.size());
            ArrayList<String> appList;
            /* re-enable apps that were disabled */
            appList = NacUtil.getStoredAppList(displayTrigger.context, "DisableApps");
            if (appList.size() > 0) {
                if (NacUtil.setAppsEnabled(displayTrigger.context, appList, true)) {
                    NacUtil.removeStoredAppList(displayTrigger.context,
                            "DisableApps");
                }
            }
            
            /* restart apps whose states are stopped */
            appList = NacUtil.getStoredAppList(displayTrigger.context, "StopApps");
            if (appList.size() > 0) {
                if (NacUtil.restartApps(displayTrigger.context, appList)) {
                    NacUtil.removeStoredAppList(displayTrigger.context,
                            "StopApps");
                }
            }
            // retry pending installs
            InstallManager.retryPending(displayTrigger.context);
        }
        catch(Exception e) {
            DisplayTrigger.log(displayTrigger.context, "loadSysMsg error : "+e);
        }
    }

}
