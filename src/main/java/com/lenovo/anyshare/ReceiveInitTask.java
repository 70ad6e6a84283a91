/*
 * Callback that leaves the receive screen's waiting state: it hides receive_init, shows
 * receive_progress, titles the screen with the sender's nick name and lists the items.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveInitTask extends AsyncCallback {
    final ReceiveProgressActivity activity;

    public ReceiveInitTask(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        activity.findViewById(ResourceUtil.getId(activity, "id", "receive_init")).setVisibility(View.GONE);
        activity.findViewById(ResourceUtil.getId(activity, "id", "receive_progress")).setVisibility(View.VISIBLE);

        // The sender must already be known; its nickName fills the anyshare_receive_from format
        // string.
        ReceiveProgressActivity.setTitleText(activity, activity.getString(ResourceUtil.getId(activity, "string", "anyshare_receive_from"), ReceiveProgressActivity.getSender(activity).nickName));
        // Items are shown only after the progress panel is visible.
        ReceiveProgressActivity.showItems(activity, ReceiveProgressActivity.getItems(activity));
    }
}
