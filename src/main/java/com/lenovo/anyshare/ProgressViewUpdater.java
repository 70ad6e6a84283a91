/*
 * Refreshes the receive screen for one transfer item. It scrolls the progress list near the item
 * and updates the item's row through the activity. When showInfo is set, it also redraws the
 * sender icon, the progress ring, the percent text and the size and time line. At 100 percent it
 * clears the percent text and queues ProgressFinishCallback. All counters are read through
 * ReceiveProgressActivity's static accessors.
 */
package com.lenovo.anyshare;

import android.widget.ListView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

/**
 * 刷新接收进度
 *
 */
public class ProgressViewUpdater
        extends ErrorCallback {
    
    final ReceiveProgressActivity activity;

    final TransferItem device;

    /**
     * When false, only the list position and the item's row are updated.
     */
    final boolean showInfo;

    public ProgressViewUpdater(
            ReceiveProgressActivity activity,
            TransferItem item,
            boolean showMessage) {
        this.activity = activity;
        this.device = item;
        this.showInfo = showMessage;
    }

    @Override
    public void callback(Exception e) {
        // The scroll target sits two rows above the item, so earlier rows stay in view. Index 5
        // selects row 3, and indexes 0 and 1 select row 0. An item missing from the list (indexOf
        // gives -1) also selects row 0.
        int index = ReceiveProgressActivity.getTransferItems(this.activity).indexOf(
                this.device);
        if (index >= 2) {
            index -= 2;
        } else {
            index = 0;
        }
        ListView listView = (ListView) this.activity.findViewById(
                ResourceHelper.getIdentifier(this.activity, "id",
                        "express_progress_listview"));
        // setSelection is skipped when the list already reports that position.
        if (listView.getSelectedItemPosition() != index) {
            listView.setSelection(index);
        }
        ReceiveProgressActivity.updateTransferItem(
                this.activity, this.device);
        if (this.showInfo) {
            if (ReceiveProgressActivity.getSender(
                    this.activity).icon == 9) {
                ReceiveProgressActivity.getSenderIconView(this.activity).setBackgroundDrawable(
                        UserIconUtil.getIcon(this.activity,
                                ReceiveProgressActivity.getSender(this.activity).customIcon));
            } else {
                ReceiveProgressActivity.getSenderIconView(this.activity).setBackgroundDrawable(
                        UserIconUtil.getIcon(this.activity,
                                ReceiveProgressActivity.getSender(this.activity).icon));
            }
            // The inner radius is half the sender icon's width; a 120 px icon gives 60. Before
            // layout, getWidth returns 0.
            ReceiveProgressActivity.getProgressView(
                    this.activity).setMinRadius(
                    ReceiveProgressActivity.getSenderIconView(this.activity)
                            .getWidth()
                            / 2);
            int progress = (int) ReceiveProgressActivity.getProgress(
                    this.activity);
            ReceiveProgressActivity.getProgressView(
                    this.activity).setProgress(
                    progress);
            ReceiveProgressActivity.getPercentView(
                    this.activity).setText(
                    String.valueOf(progress) + "%");
            long totalSize = ReceiveProgressActivity
                    .getTotalSize(this.activity);
            // Time left is (start + duration - current) / 1000 + 1, and integer division drops the
            // fraction first. For example, start 10000, duration 30000 and current 25500 leave
            // 15000, which becomes 15 and then 16.
            int time = (int) ((ReceiveProgressActivity
                    .getStartTime(this.activity)
                    + ReceiveProgressActivity.getTotalDuration(this.activity) - ReceiveProgressActivity
                    .getCurrentTime(this.activity)) / 1000) + 1;
            String totalSize2 = SizeFormatter.formatSize(totalSize);
            ReceiveProgressActivity.getInfoView(this.activity).setText(
                    this.activity.getString(ResourceHelper.getIdentifier(this.activity, "string",
                            "anyshare_receive_progress_information"), new Object[]{totalSize2,
                            Integer.valueOf(time)}));
            // Only exactly 100 takes the finish path. The percent label is cleared, and
            // ProgressFinishCallback is queued with the extra arguments 0 and 200.
            if (progress == 100) {
                ReceiveProgressActivity.getPercentView(this.activity).setText("");
                TaskExecutor.execute(new ProgressFinishCallback(this), 0L, 200L);
            }
        }
    }
}
