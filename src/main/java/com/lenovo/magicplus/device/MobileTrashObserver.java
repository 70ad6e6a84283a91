/*
 * Finishes a mobile trash query for one package's stats. It adds the cache size to
 * mobileTrashTotal when the stats are valid, then sends a "get_mobile_trash" reply with the total
 * under data.mobile_junk_size. The reply is sent even when the query failed, and it carries no
 * context field.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class MobileTrashObserver extends IPackageStatsObserver.Stub
{
    final TrashCleaner owner;

    MobileTrashObserver(TrashCleaner owner)
    {
        this.owner = owner;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
    throws RemoteException
    {
        if (succeeded&&stats!=null)
        {
            owner.mobileTrashTotal += stats.cacheSize;
        }
        else
        {
            // Adding zero leaves the total unchanged. This branch only lets a failure still reach
            // the reply.
            owner.mobileTrashTotal += 0;
        }
        Logger.debug("TrashClean", "getMobileTrash#totalTrashSize=" + owner.mobileTrashTotal);
        /* Create json string */

        long total = owner.mobileTrashTotal;
        try
        {
            JSONObject data = new JSONObject();
            data.put("mobile_junk_size", total);

            JSONObject req = new JSONObject();
            req.put("msg_type", "trash_clean");
            req.put("src_device_id", owner.getSourceDeviceId());
            req.put("action", "get_mobile_trash");
            // success is always 1, whether or not the stats query succeeded.
            req.put("success", 1 );
            req.put("data", data);
            String jsonReq = req.toString();
            owner.sendMessage(jsonReq);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
