/*
 * Sends the page a JSON array that describes every installed app, through the outer object's
 * doCallback. When the list is null or empty, it sends an empty string instead.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AppStoreJsInterfaceVersion1$5 implements Runnable {
    final AppStoreJsInterfaceVersion1 outer;
    final String callback;

    AppStoreJsInterfaceVersion1$5(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s) {
        outer = appStoreJsInterfaceVersion1;
        callback = s;
    }

    public void run() {
        List list = AbstractLocalManager.getAllInstalledAppList();
        String str;
        if(list == null || list.size() == 0) {
            outer.doCallback(callback, "");
        } else {
            JSONArray jsonarray = new JSONArray();
            // The try wraps the whole loop. A failure on one app is logged and stops the loop, and
            // the entries built so far are still sent.
            try {
                for(Iterator iterator = list.iterator(); iterator.hasNext();) {
                    Application app = (Application)iterator.next();
                    // Each entry holds packageName, versionName, versionCode, name and size. It
                    // also holds two flags written as 1 or 0: location from isAppLocation and
                    // isSystem from isSystemApp.
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("packageName", app.getPackageName());
                    jsonobject.put("versionName", app.getVersion());
                    jsonobject.put("versionCode", app.getVersioncode());
                    jsonobject.put("name", app.getName());
                    jsonobject.put("location", app.isAppLocation() ? 1 : 0);
                    jsonobject.put("size", app.getSize());
                    jsonobject.put("isSystem", app.isSystemApp() ? 1 : 0);
                    jsonarray.put(jsonobject);
                }

            } catch(Exception e) {
                LogHelper.w("AppStoreJsInterface", "", e);
            }
            str = jsonarray.toString();
            outer.doCallback(callback, str);
        }
    }
}
