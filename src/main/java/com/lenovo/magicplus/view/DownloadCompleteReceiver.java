/*
 * Handles download-complete broadcasts for the AppView's own download. When the broadcast's id
 * matches AppView.downloadId, it asks AppView for the download status and then either hands the
 * file to installRunnable on a background handler or resets the button. On success it also
 * registers AppView.packageReceiver for package added and removed broadcasts, so the install
 * result reaches the UI.
 */
package com.lenovo.magicplus.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.lenovo.magicplus.BackgroundHandlers;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final AppView appView;

    DownloadCompleteReceiver(AppView appView) {
        this.appView = appView;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.debug("AppView", "action " + intent.getAction());
        // A broadcast without the id extra yields -1, which matches only if AppView.downloadId is
        // also -1.
        long downloadId = intent.getLongExtra("extra_download_id", -1L);
        Logger.verbose("AppView", "download_id=" + downloadId);
        if(appView.downloadId == downloadId)
        {
            int status = appView.queryDownloadStatus(downloadId);
            // STATUS_SUCCESSFUL with a known path starts the install. STATUS_FAILED restores the
            // download button. Any other status leaves the UI unchanged.
            if(DownloadManager.STATUS_SUCCESSFUL == status && appView.downloadPath != null)
            {
                // The install runs off the UI thread. Meanwhile the button is disabled and
                // relabelled, so it cannot be tapped again while installing.
                BackgroundHandlers.getBusiness1Handler().post(appView.installRunnable);
                appView.appButton.setEnabled(false);
                appView.appButton.setText(R.string.installing_appstore);
                IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                filter.addAction("android.intent.action.PACKAGE_REMOVED");
                filter.addDataScheme("package");
                appView.context.registerReceiver(appView.packageReceiver, filter);
            } else if(DownloadManager.STATUS_FAILED == status)
            {
                appView.appButton.setEnabled(true);
                appView.appButton.setText(R.string.download_appstore);
                Toast.makeText(appView.context, R.string.download_app_fail_toast, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
