/*
 * Handles an uninstall result for one adapter row, holding the row's advice function and the
 * advice name it had before. On failure it puts that name back, so getView no longer treats the
 * row as uninstalling, and redraws the adapter both through its handler and through the main
 * handler. A new LocalManagerImpl then refreshes its items and broadcasts the installed-app count.
 * A successful result is only logged.
 */
package com.lenovo.leos.appstore.adapter;

import android.os.Message;

import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResultFunction;
import com.lenovo.leos.appstore.localmanage.LocalManagerImpl;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

class UninstallCallback implements InstallHelper.OnUninstallListener {
    final AppCloudScanAdapter owner;
    final String oldAdviceName;
    final CloudDangerResultFunction function;

    UninstallCallback(AppCloudScanAdapter owner, String oldAdviceName, CloudDangerResultFunction function) {
        super();
        this.owner = owner;
        this.oldAdviceName = oldAdviceName;
        this.function = function;
    }

    @Override
    public void onUninstalled(final boolean success) {
        LogHelper.d(owner.TAG, "uninstallCallBack:" + success + ", advice:" + oldAdviceName);
        if (!success) {
            function.setAdviceName(oldAdviceName);
            // refresh the list
            Message.obtain(owner.mHandler, 1).sendToTarget();
            LeApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    owner.notifyDataSetChanged();
                }
            });
            LocalManagerImpl localManager = new LocalManagerImpl();
            localManager.notifyDataSetChanged();
            localManager.sendAppNumChangeBroadcastForHasInstalled(owner.mContext);
            localManager.updateAllItem();
        }
    }
}
