/*
 * Handles the end of an app-cache clear. It kills the processes the manager recorded in
 * runningProcesses, then sends an optimize_mobile result to the remote side. The result sets
 * success to "y" or "n" and echoes the manager's requestContext.
 */
package com.lenovo.magicplus.device;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CacheClearObserver extends IPackageDataObserver.Stub {
    final TrashCleanManager trashClean;

    CacheClearObserver(TrashCleanManager trashClean) {
        super();
        this.trashClean = trashClean;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean success) throws RemoteException {
        Logger.debug("TrashClean", "optimizeMobile: clear application cache end!");
        // The kill runs before the report, so the reply goes out only after that call returns,
        // whatever the clear's own success was.
        this.trashClean.killRunningProcesses(this.trashClean.runningProcesses);
        try {
            JSONObject msgObject = new JSONObject();
            msgObject.put("msg_type", "trash_clean");
            msgObject.put("src_device_id", this.trashClean.deviceId());
            msgObject.put("action", "optimize_mobile");
            msgObject.put("success", success ? "y" : "n");
            msgObject.put("context", this.trashClean.requestContext);
            this.trashClean.sendMessage(msgObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
