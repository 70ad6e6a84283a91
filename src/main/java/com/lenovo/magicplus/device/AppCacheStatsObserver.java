/*
 * Handles the stats callback for a single installed package. When the query succeeds and the
 * package has a non-zero cache, it records a trash item on the owning TrashCleaner and sends one
 * "trash_scanning" JSON message about it. The owner supplies the package manager for the label,
 * the shared scanItems list, the source device id, msgContext and sendMessage. A failed query,
 * null stats or an empty cache produce no item, no message and no log line.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class AppCacheStatsObserver extends IPackageStatsObserver.Stub
{
    final TrashCleaner owner;
    /**
     * The package this callback reports on. PackageStats carries no label or version, so those
     * come from here.
     */
    final PackageInfo packageInfo;
    AppCacheStatsObserver( TrashCleaner parent, PackageInfo packageInfo )
    {
        this.owner = parent;
        this.packageInfo = packageInfo;
    }
    @Override
    public void onGetStatsCompleted(PackageStats stats,
    boolean succeeded)
    throws RemoteException
    {
        // A failed query or null stats is dropped silently, and this package then never reaches
        // scanItems.
        if (succeeded&&stats!=null)
        {
            long cacheSize = stats.cacheSize;
            // A zero cache is skipped, so only packages with something to clear are listed and
            // announced.
            if (cacheSize != 0)
            {
                TrashCleaner.TrashItem trashItem = new TrashCleaner.TrashItem();
                // key holds the user-visible label and name holds the package name. The message
                // below maps them to "name" and "pkg_name".
                trashItem.key   = packageInfo.applicationInfo.loadLabel(owner.packageManager).toString();
                trashItem.name  = packageInfo.packageName;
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
                    // org.json removes a key when it is put with a null value, so "name_cn",
                    // "category" and "is_install" are absent from the sent string.
                    req.put("name_cn", null);
                    req.put("pkg_name", trashItem.name);
                    req.put("ver_name", packageInfo.versionName);
                    req.put("ver_code", packageInfo.versionCode);
                    req.put("category", null);
                    req.put("is_install", null);
                    req.put("size", trashItem.size);
                    // "path" repeats the package name.
                    req.put("path", trashItem.name);
                    req.put("level", 1);
                    req.put("context", owner.msgContext);
                    String jsonReq = req.toString();
                    owner.sendMessage(jsonReq);
                }
                catch (JSONException e)
                {
                    // A JSON failure only prints the stack trace. The item stays in scanItems, and
                    // the debug line below still runs.
                    e.printStackTrace();
                }
                Logger.debug("TrashClean", "getInstalledAppCache# " + trashItem.key + ", cacheSize = " + trashItem.size);
            }
        }
    }
}
