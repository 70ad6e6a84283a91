/*
 * Handles the stats callback for one package, like AppCacheStatsObserver, but with a package
 * filter and an end marker. Packages whose name contains "magicplus" or "leos.appstore" are
 * treated as having no cache, so they are neither listed nor announced. After any successful
 * callback it also sends a "cache_scan_end" message. Because every successful callback sends that
 * marker, attaching this observer to several packages would send several end markers. A failed
 * query or null stats sends nothing, not even the end marker.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class FilteredAppCacheStatsObserver extends IPackageStatsObserver.Stub
{
    final TrashCleaner owner;
    final PackageInfo packageInfo;

    FilteredAppCacheStatsObserver( TrashCleaner parent, PackageInfo packageInfo )
    {
        this.owner = parent;
        this.packageInfo = packageInfo;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats,
    boolean succeeded)
    throws RemoteException
    {
        if (succeeded&&stats!=null)
        {
            long cacheSize = stats.cacheSize;
            //Filter out some applications
            if (   packageInfo.packageName.contains("magicplus")
            || packageInfo.packageName.contains("leos.appstore") )
            {
                // Only the local copy is zeroed. For example, a package containing "magicplus"
                // with 4096 bytes of cache skips the item block, but the end message below is
                // still sent.
                cacheSize = 0L;
            }
            if (cacheSize != 0)
            {
                TrashCleaner.TrashItem trashItem = new TrashCleaner.TrashItem();
                trashItem.key   = packageInfo.applicationInfo.loadLabel(owner.packageManager).toString();
                trashItem.name  = packageInfo.packageName;
                // stats.cacheSize equals the local cacheSize here, because this block runs only
                // for packages that were not filtered.
                trashItem.size  = stats.cacheSize;
                owner.scanItems.add(trashItem);

                //trash clean scanning info (specified app cache)
                try
                {
                    JSONObject req = new JSONObject();
                    req.put("msg_type", "trash_clean");
                    req.put("src_device_id", owner.getSourceDeviceId());
                    req.put("action", "trash_scanning");
                    req.put("is_junk", true);
                    req.put("group", "app_cache");
                    req.put("key", "app_cache");
                    req.put("name", trashItem.key);
                    // A null value makes org.json drop "name_cn", and the same holds for
                    // "category" and "is_install" below.
                    req.put("name_cn", null);
                    req.put("pkg_name", trashItem.name);
                    req.put("ver_name", packageInfo.versionName);
                    req.put("ver_code", packageInfo.versionCode);
                    req.put("category", null);
                    req.put("is_install", null);
                    req.put("size", trashItem.size);
                    req.put("path", trashItem.name);
                    req.put("level", 1);
                    req.put("context", owner.msgContext);
                    String jsonReq = req.toString();
                    owner.sendMessage(jsonReq);
                }
                catch (JSONException e)
                {
                    // A JSON failure here only prints the trace. The item is already in scanItems,
                    // and the end message is still attempted.
                    e.printStackTrace();
                }
                Logger.debug("TrashClean", "getInstalledAppCache# " + trashItem.key + ", cacheSize = " + trashItem.size);
            }
            //the last application
            try
            {
                // Sent whether this package was listed, filtered or had an empty cache.
                JSONObject req = new JSONObject();
                req.put("msg_type", "trash_clean");
                req.put("src_device_id", owner.getSourceDeviceId());
                req.put("action", "cache_scan_end");
                // success here is the number 1, while the check-up reply uses the string "y".
                req.put("success", 1  );
                req.put("context", owner.msgContext);
                String jsonReq = req.toString();
                owner.sendMessage(jsonReq);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
