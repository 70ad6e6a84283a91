/*
 * Sends the page a JSON array of every record returned by DownloadHelpers.getAllDownloadInfo,
 * through the outer object's doCallback. When there are no records, it sends an empty string
 * instead.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AppStoreJsInterfaceVersion1$6 implements Runnable{
    final AppStoreJsInterfaceVersion1 outer;
    final String callback;

    AppStoreJsInterfaceVersion1$6(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1, String s) {
        outer = appStoreJsInterfaceVersion1;
        callback = s;
        
    }

    public void run() {
        List downloadlist;
        String str;
        downloadlist = DownloadHelpers.getAllDownloadInfo(outer.mContext, false);
        // A null or empty list gets the empty-string callback and returns here, so the page gets
        // an empty string instead of "[]".
        if(downloadlist == null || downloadlist.size() == 0){
            outer.doCallback(callback, "");
            return;
        }
       
        JSONArray jsonarray = new JSONArray();
        // A failure on any record is logged and ends the loop, and the records built so far are
        // still sent.
        try {
            for(Iterator iterator = downloadlist.iterator(); iterator.hasNext();){
                DownloadInfo downloadinfo = (DownloadInfo)iterator.next();
                JSONObject jsonobject = new JSONObject();
                // Each entry copies the record's identity, size, byte counts, smart flag, progress
                // and icon address. Its status is looked up separately.
                jsonobject.put("packageName", downloadinfo.getPackageName());
                jsonobject.put("versionName", downloadinfo.getVersionName());
                jsonobject.put("versionCode", downloadinfo.getVersionCode());
                jsonobject.put("name", downloadinfo.getAppName());
                jsonobject.put("size", downloadinfo.getAppSize());
                jsonobject.put("currentBytes", downloadinfo.getCurrentBytes());
                jsonobject.put("totalBytes", downloadinfo.getTotalBytes());
                jsonobject.put("isSmart", downloadinfo.getSmart());
                jsonobject.put("progress", downloadinfo.getProgress());
                jsonobject.put("icon", downloadinfo.getIconAddr());
                // The status comes from DataModel, keyed by the package and version code joined
                // with "#", e.g. "com.example.app#12". JsStatusTranslate then maps it to the value
                // the page receives.
                jsonobject.put("status", JsStatusTranslate.translateStatus(DataModel.getAppStatusBean((new StringBuilder()).append(downloadinfo.getPackageName()).append("#").append(downloadinfo.getVersionCode()).toString()).getStatus()));
                jsonarray.put(jsonobject);
            }
        } catch(Exception e) {
            LogHelper.w("AppStoreJsInterface", "", e);
        }
        str = jsonarray.toString();
        outer.doCallback(callback, str);
    }
}
