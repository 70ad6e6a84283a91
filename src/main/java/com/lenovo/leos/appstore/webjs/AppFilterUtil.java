package com.lenovo.leos.appstore.webjs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.download.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Lists for the web pages (queryDownloadInfo, queryInstalledApp) as JSON arrays. */
public final class AppFilterUtil {
    private static final String TAG = "AppFilterUtil";

    /** One object per download, with its app and progress and its status in the pages' terms. */
    public static JSONArray downloadInfos2Json(Context context, DownloadInfo[] downloadInfos) {
        JSONArray array = new JSONArray();
        try {
            for (DownloadInfo info : downloadInfos) {
                JSONObject obj = new JSONObject();
                obj.put("packageName", info.getPackageName());
                obj.put("versionName", info.getVersionName());
                obj.put("versionCode", info.getVersionCode());
                obj.put("name", info.getAppName());
                obj.put("size", info.getAppSize());
                obj.put("currentBytes", info.getCurrentBytes());
                obj.put("totalBytes", info.getTotalBytes());
                obj.put("isSmart", info.getSmart());
                obj.put("progress", info.getProgress());
                obj.put("icon", info.getIconAddr());
                obj.put("status", JsStatusTranslate.translateStatus(DataModel.getAppStatusBean(
                        info.getPackageName() + "#" + info.getVersionCode()).getStatus()));
                array.put(obj);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
        return array;
    }

    /** The apps the user installed (system apps are filtered out); null when none is left. */
    public static JSONArray installeds2Json(Context context, List<ApplicationInfo> apps) {
        PackageManager pm = context.getPackageManager();
        JSONArray array = new JSONArray();
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            try {
                PackageInfo pi = pm.getPackageInfo(app.packageName, 0);
                JSONObject obj = new JSONObject();
                obj.put("packageName", app.packageName);
                obj.put("versionName", pi.versionName);
                obj.put("versionCode", pi.versionCode);
                obj.put("name", String.valueOf(pm.getApplicationLabel(app)));
                array.put(obj);
            } catch (Exception e) {
                LogHelper.w(TAG, app.packageName, e);
            }
        }
        return array.length() == 0 ? null : array;
    }
}
