/*
 * Completes a phone checkup when package stats arrive. It adds the reported cache size to the
 * manager's totalSize, counts running processes and works out the memory use rate. It then sends a
 * checkup_mobile message with those three figures. The report says success "y" whether or not the
 * stats query succeeded.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class MemoryStatsObserver extends IPackageStatsObserver.Stub {
    final TrashCleanManager trashClean;

    MemoryStatsObserver(TrashCleanManager trashClean) {
        super();
        this.trashClean = trashClean;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean success) throws RemoteException {
        if (success && stats != null) {
            TrashCleanManager trashCleanManager = this.trashClean;
            // Synchronized on the manager because the other stats observers add into the same
            // totalSize.
            synchronized (trashCleanManager) {
                trashCleanManager.totalSize += stats.cacheSize;
            }
        } else {
            TrashCleanManager trashCleanManager = this.trashClean;
            trashCleanManager.totalSize += 0;
        }
        Logger.debug("TrashClean", "checkUpMobile#TotalCacheSize=" + this.trashClean.totalSize);
        // The count returned here is sent as running_proc_num.
        int processes = this.trashClean.scanRunningProcesses();
        double available = this.trashClean.getAvailableMemory();
        // Used share of memory as a whole percent, truncated toward zero: total 2048 and available
        // 512 give (1 - 0.25) * 100 = 75. The ratio holds only if getAvailableMemory uses the same
        // unit as totalMemoryMb.
        int memRate = (int) ((1.0d - (available / this.trashClean.totalMemoryMb)) * 100.0d);
        Logger.debug("TrashClean", "checkUpMobile#totalMemory=" + this.trashClean.totalMemoryMb + ", availMemory=" + available + ", MemoryUseRate=" + memRate);
        // Read once so the message and the final log show the same total.
        long junkSize = this.trashClean.totalSize;
        try {
            JSONObject data = new JSONObject();
            data.put("running_proc_num", processes);
            data.put("mem_use_rate", memRate);
            data.put("mobile_junk_size", junkSize);
            JSONObject msgObject = new JSONObject();
            msgObject.put("msg_type", "trash_clean");
            msgObject.put("src_device_id", this.trashClean.deviceId());
            msgObject.put("action", "checkup_mobile");
            msgObject.put("success", "y");
            msgObject.put("data", data);
            msgObject.put("context", this.trashClean.requestContext);
            this.trashClean.sendMessage(msgObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("TrashClean", "checkUpMobile#RunningProcess=" + processes + ", MemoryUseRate=" + memRate + ", TotalCacheSize=" + junkSize);
    }
}
