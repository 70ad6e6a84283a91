/*
 * When run, finds the scroll_view sliding group on the receive screen and switches it to its
 * finish state. The exception argument is not read.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;
import com.lenovo.anyshare.widget.CustomSlidingViewGroup;

public class FinishStateCallback
        extends ErrorCallback {

    final ReceiveProgressActivity activity;

    public FinishStateCallback(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        CustomSlidingViewGroup customSlidingViewGroup = (CustomSlidingViewGroup) this.activity.findViewById(
                ResourceHelper.getIdentifier(this.activity, "id", "scroll_view"));
        
        // The scroll_view id must exist in the activity's current layout, since findViewById
        // returns null otherwise.
        customSlidingViewGroup.setFinishState();
    }
}
