/*
 * Fills the remaining-amount widgets. The size value and unit come from fileTransSize times
 * needTransTime divided by 18. The time value and unit come from the time left (start plus
 * duration minus current) times needTransTime divided by 18. The exception argument is not read.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

/**
 * 计算剩余量
 *
 */
public class RemainInfoCallback
        extends ErrorCallback {
    
    final ReceiveProgressActivity activity;

    final long fileTransSize;

    final int needTransTime;

    public RemainInfoCallback(
            ReceiveProgressActivity activity,
            long fileTransSize,
            int needTransTime) {
        this.activity = activity;
        this.fileTransSize = fileTransSize;
        this.needTransTime = needTransTime;
    }

    @Override
    public void callback(Exception e) {
        // Multiplying before dividing keeps precision in long arithmetic. fileTransSize 36 and
        // needTransTime 3 give 108 / 18 = 6, while any product under 18 gives 0.
        ReceiveProgressActivity.getSizeValueView(this.activity).setText(
                SizeFormatter.formatSizeValue(
                        (this.fileTransSize * this.needTransTime) / 18));
        // Uses the same product as the value, so the number and its unit describe one amount.
        ReceiveProgressActivity.getSizeUnitView(this.activity).setText(
                SizeFormatter.formatSizeUnit(
                        (this.fileTransSize * this.needTransTime) / 18));
        // Example: start 1000, duration 10000, current 5000 and needTransTime 9 give 6000 * 9 / 18
        // = 3000, which feeds both the time value and its unit text.
        ReceiveProgressActivity.getTimeValueView(this.activity).setText(
                SizeFormatter.formatTime((((ReceiveProgressActivity
                        .getStartTime(this.activity) + ReceiveProgressActivity.getTotalDuration(this.activity))
                        - ReceiveProgressActivity.getCurrentTime(this.activity)) * this.needTransTime)
                        / 18));
        ReceiveProgressActivity.getTimeUnitView(this.activity).setText(
                ContentActions.formatDuration(this.activity,
                        (((ReceiveProgressActivity.getStartTime(this.activity)
                                + ReceiveProgressActivity.getTotalDuration(this.activity))
                                - ReceiveProgressActivity.getCurrentTime(this.activity)) * this.needTransTime)
                                / 18));
    }
}
