/*
 * Periodic UI refresh for a running receive: it redraws items and the sender avatar, sets the
 * progress ring, percentage and speed with time left, schedules hiding at 100%, and marks the
 * transfer finished once no items are pending.
 */
package com.lenovo.anyshare;

import android.widget.Button;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveProgressUpdateTask extends AsyncCallback {
    final ReceiveProgressActivity activity;

    public ReceiveProgressUpdateTask(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        ReceiveProgressActivity.refreshItems(activity, ReceiveProgressActivity.getItems(activity));
        // With a sender icon of 9 the customIcon value is drawn; any other value is passed as the
        // icon index itself.
        if (ReceiveProgressActivity.getSender(activity).icon == 9) {
            ReceiveProgressActivity.getAvatarView(activity).setBackgroundDrawable(UserIconUtil.getUserIcon(activity, ReceiveProgressActivity.getSender(activity).customIcon));
        } else {
            ReceiveProgressActivity.getAvatarView(activity).setBackgroundDrawable(UserIconUtil.getUserIcon(activity, ReceiveProgressActivity.getSender(activity).icon));
        }
        // The ring's inner radius follows half the avatar width; before layout that width is 0.
        ReceiveProgressActivity.getProgressCircle(activity).setMinRadius(ReceiveProgressActivity.getAvatarView(activity).getWidth() / 2);
        // The cast truncates, so 99.7 shows as 99% and only a full 100 triggers the hide below.
        int progress = (int) ReceiveProgressActivity.getProgressPercent(activity);
        ReceiveProgressActivity.getProgressCircle(activity).setProgress(progress);
        ReceiveProgressActivity.getPercentView(activity).setText(String.valueOf(progress) + "%");
        long bps = ReceiveProgressActivity.getSpeed(activity);
        // Seconds left round down and add one: start 10000, expected 5000, now 12500 gives
        // 2500/1000 + 1 = 3; past the deadline it can reach 0 or less.
        int secondLeft = (int) (((ReceiveProgressActivity.getStartTime(activity) + ReceiveProgressActivity.getExpectedDuration(activity)) - ReceiveProgressActivity.getCurrentTime(activity)) / 1000 + 1);
        String bpsText = SizeFormatter.format(bps);
        ReceiveProgressActivity.getInfoView(activity).setText(activity.getString(ResourceUtil.getId(activity, "string", "anyshare_receive_progress_information"), bpsText, Integer.valueOf((int) secondLeft)));

        if (progress == 100) {
            TaskRunner.schedule(new ReceiveProgressHideTask(this), 0, 200);
        }

        // This runs on every update while nothing is pending, so these calls can repeat.
        if (ReceiveProgressActivity.getPendingItems(activity).size() == 0) {
            ReceiveProgressActivity.setFinished(activity, true);
            ReceiveProgressActivity.onAllReceived(activity);
            ((Button) activity.findViewById(ResourceUtil.getId(activity, "id", "btn_quit"))).setEnabled(true);
        }
    }
}
