/*
 * Callback that pushes one progress step, an index with a time value, into the discover activity's
 * progressPanel.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ApDiscoverActivity;

public class DiscoverProgressTask extends AsyncCallback {
    final ApDiscoverActivity activity;
    /**
     * Both values are fixed at construction, so each update needs its own instance.
     */
    final int index;
    final long time;

    public DiscoverProgressTask(ApDiscoverActivity activity, int index, long time) {
        this.activity = activity;
        this.index = index;
        this.time = time;
    }

    @Override
    public void callback(Exception e) {
        activity.progressPanel.setProgress(index, time);
    }
}
