/*
 * Receives the package-stats result for one scanned app and, when that app has cache to clean,
 * records it and sends it to the remote side at once. Each non-empty result is appended to the
 * manager's cacheEntries list. It is then sent as a trash_scanning message that echoes the
 * manager's requestContext, so the remote list grows as results arrive.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class AppCacheObserver extends IPackageStatsObserver.Stub {
    final PackageInfo packageInfo;
    final TrashCleanManager trashClean;

    AppCacheObserver(TrashCleanManager trashClean, PackageInfo packageInfo) {
        super();
        this.trashClean = trashClean;
        this.packageInfo = packageInfo;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean success) throws RemoteException {
        // Failed queries, null stats and apps with zero cache are skipped silently, producing
        // neither an entry nor a message.
        if (success && stats != null && stats.cacheSize != 0) {
            TrashCleanManager.ScanSummary summary = new TrashCleanManager.ScanSummary();
            summary.label = this.packageInfo.applicationInfo.loadLabel(this.trashClean.packageManager).toString();
            summary.packageName = this.packageInfo.packageName;
            summary.size = stats.cacheSize;
            this.trashClean.cacheEntries.add(summary);
            try {
                // cache_id is the list size after the add, so ids start at 1 in arrival order: the
                // first app found gets 1 and the third gets 3.
                int i = this.trashClean.cacheEntries.size();
                JSONObject object = new JSONObject();
                object.put("cache_id", i);
                object.put("app_name", summary.label);
                object.put("pkg_name", summary.packageName);
                object.put("cache_size", summary.size);
                // Every entry carries the same fixed suggestion text.
                object.put("suggest", "建议清理");
                JSONObject trashItem = new JSONObject();
                trashItem.put("group", "app_cache");
                trashItem.put("TrashItemDetail", object);
                JSONObject msgObject = new JSONObject();
                msgObject.put("msg_type", "trash_clean");
                msgObject.put("src_device_id", this.trashClean.deviceId());
                msgObject.put("action", "trash_scanning");
                msgObject.put("status", "scanning_app_cache");
                msgObject.put("scan_path", "");
                msgObject.put("is_junk", true);
                msgObject.put("TrashItem", trashItem);
                // requestContext is copied unchanged into each message, as in the other
                // trash-clean replies.
                msgObject.put("context", this.trashClean.requestContext);
                this.trashClean.sendMessage(msgObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug("TrashClean", "getPackageSizeInfo.invoke# " + summary.label + ", cacheSize = " + summary.size);
        }
    }
}
