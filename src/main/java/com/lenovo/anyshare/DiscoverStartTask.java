/*
 * Task whose execute step starts discovery on the given activity through
 * ApDiscoverActivity.startDiscover; its callback has no follow-up work and returns at once.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ApDiscoverActivity;

public class DiscoverStartTask extends AsyncTask2 {
    final ApDiscoverActivity activity;

    public DiscoverStartTask(ApDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        ApDiscoverActivity.startDiscover(activity);
    }

    @Override
    public void callback(Exception e) {
        return;
    }

}
