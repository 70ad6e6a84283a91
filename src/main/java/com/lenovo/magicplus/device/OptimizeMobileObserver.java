package com.lenovo.magicplus.device;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after the cache clear of an optimize request. It kills the recorded processes and then
 * replies. The reply reports success y or n as the clear succeeded or not; packageName is
 * ignored.
 */
class OptimizeMobileObserver extends IPackageDataObserver.Stub
{
    final TrashCleaner owner;

    OptimizeMobileObserver(TrashCleaner owner)
    {
        this.owner = owner;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded)
    throws RemoteException
    {
        Logger.debug("TrashClean", "optimizeMobile: clear application cache end!");

        // end the running processes once caches are cleared
        owner.killRunningProcesses( owner.runningProcesses );

        try
        {
            JSONObject req = new JSONObject();
            req.put("msg_type", "trash_clean");
            req.put("src_device_id", owner.getSourceDeviceId());
            req.put("action", "optimize_mobile");
            req.put("success", succeeded ? "y" : "n" );
            req.put("context", owner.checkupContext);
            String jsonReq = req.toString();
            owner.sendMessage(jsonReq);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
