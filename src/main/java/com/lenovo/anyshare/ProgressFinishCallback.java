/*
 * Queued by ProgressViewUpdater when progress reads 100. It turns the vertical scroll bar and fast
 * scroll back on for the progress list, then tells the activity that progress is finished. The
 * exception argument is not read.
 */
package com.lenovo.anyshare;

import android.widget.ListView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ProgressFinishCallback
        extends ErrorCallback {

    final ProgressViewUpdater outer;

    ProgressFinishCallback(ProgressViewUpdater updater) {
        outer = updater;
    }

    @Override
    public void callback(Exception e) {
        ListView listView = (ListView) outer.activity.findViewById(
                ResourceHelper.getIdentifier(outer.activity, "id", "express_progress_listview"));
        listView.setVerticalScrollBarEnabled(true);
        listView.setFastScrollEnabled(true);
        ReceiveProgressActivity.onProgressFinished(outer.activity);
    }
}
