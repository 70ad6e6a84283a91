/*
 * Finishes a phone check-up for one package's stats. It adds the cache size to checkupTotal, reads
 * the running-process count and memory figures from the owner, and sends one "checkup_mobile"
 * reply carrying all three under "data". Unlike CacheSizeAccumulator, it replies even when the
 * stats query failed or returned null.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CheckupMobileObserver extends IPackageStatsObserver.Stub
{
    final TrashCleaner owner;

    CheckupMobileObserver(TrashCleaner owner)
    {
        this.owner = owner;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
    throws RemoteException
    {
        if (succeeded&&stats!=null)
        {
            synchronized (owner) {
                owner.checkupTotal += stats.cacheSize;
            }
        }
        else
        {
            // Adding zero leaves the total unchanged. This branch only lets a failed query fall
            // through to the reply.
            owner.checkupTotal += 0;
        }
        Logger.debug("TrashClean", "checkUpMobile#TotalCacheSize=" + owner.checkupTotal);

        int  RunningProcess = owner.countRunningProcesses();
        double availMemory = owner.getAvailableMemory();
        // availMemory is a double, so the division is floating point and the cast truncates. For
        // example, totalMemory 2000 and availMemory 490 give (1 - 0.245) * 100 = 75.5, which
        // becomes 75.
        int  MemoryUseRate = (int)((1-availMemory/owner.totalMemory)*100);
        Logger.debug("TrashClean", "checkUpMobile#totalMemory=" + owner.totalMemory+", availMemory="+availMemory+", MemoryUseRate="+MemoryUseRate);
        /* Create json string */
        long total = owner.checkupTotal;
        try
        {
            JSONObject data = new JSONObject();
            data.put("running_proc_num", RunningProcess);
            data.put("mem_use_rate", MemoryUseRate);
            data.put("mobile_junk_size", total);

            JSONObject req = new JSONObject();
            req.put("msg_type", "trash_clean");
            req.put("src_device_id", owner.getSourceDeviceId());
            req.put("action", "checkup_mobile");
            // success is fixed at "y", even when the stats query failed.
            req.put("success", "y" );
            req.put("data", data);
            // The reply echoes checkupContext, not the msgContext used by the scan messages.
            req.put("context", owner.checkupContext);
            String jsonReq = req.toString();
            owner.sendMessage(jsonReq);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Logger.debug("TrashClean", "checkUpMobile#RunningProcess="+RunningProcess +", "
            +"MemoryUseRate="+MemoryUseRate +", "
            +"TotalCacheSize="+total);
    }
}
