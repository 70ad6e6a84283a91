/*
 * Callback that puts the receive screen's scroll_view, a CustomSlidingViewGroup, back to its
 * initial state; the view must have that type or the cast throws.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.widget.CustomSlidingViewGroup;

class ReceiveScrollResetTask extends AsyncCallback {
    final ReceiveStartTask owner;

    ReceiveScrollResetTask(ReceiveStartTask owner) {
        this.owner = owner;
    }

    @Override
    public void callback(Exception e) {
        ((CustomSlidingViewGroup) owner.activity.findViewById(ResourceUtil.getId(owner.activity, "id", "scroll_view"))).setInitialState();
    }
}
