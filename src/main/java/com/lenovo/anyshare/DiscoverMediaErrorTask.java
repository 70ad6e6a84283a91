/*
 * Callback that shows a long toast with the apexpress_third_media_error string on the discover
 * screen; the exception passed in is ignored.
 */
package com.lenovo.anyshare;

import android.widget.Toast;

import com.lenovo.anyshare.apexpress.ApDiscoverActivity;

public class DiscoverMediaErrorTask extends AsyncCallback {
    final ApDiscoverActivity activity;

    public DiscoverMediaErrorTask(ApDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        // The string id is resolved by name through ResourceUtil rather than a generated constant.
        Toast.makeText(activity,
                ResourceUtil.getId(activity, "string", "apexpress_third_media_error"),
                Toast.LENGTH_LONG).show();
    }

}
