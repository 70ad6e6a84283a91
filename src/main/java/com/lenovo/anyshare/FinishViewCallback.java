/*
 * Switches the receive screen to its finished look. It shows the finish view with the sender's
 * icon and empties the given frame. It also hides the progress info while keeping its space, shows
 * the sender icon view, and paints both finish areas with the receive title colour. The exception
 * argument is not read.
 */
package com.lenovo.anyshare;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class FinishViewCallback
        extends ErrorCallback {

    final ReceiveProgressActivity activity;

    final FrameLayout layout;

    public FinishViewCallback(
            ReceiveProgressActivity activity,
            FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void callback(Exception e) {
        // 0 is View.VISIBLE.
        ReceiveProgressActivity.getFinishView(
                this.activity).setVisibility(0);
        ImageView icon = (ImageView) ReceiveProgressActivity.getFinishInfoView(
                this.activity).findViewById(
                ResourceHelper.getIdentifier(this.activity, "id", "icon"));
        // When the sender's icon is 9, the sender's customIcon is drawn instead of the icon
        // number.
        if (ReceiveProgressActivity.getSender(
                this.activity).icon == 9) {
            icon.setBackgroundDrawable(UserIconUtil.getIcon(
                    this.activity, ReceiveProgressActivity.getSender(this.activity).customIcon));
        } else {
            icon.setBackgroundDrawable(UserIconUtil.getIcon(
                    this.activity, ReceiveProgressActivity.getSender(this.activity).icon));
        }
        // Removes every child of the frame passed to the constructor, whatever it held.
        this.layout.removeAllViews();
        // 4 is View.INVISIBLE, so the layout keeps the progress area's space instead of collapsing
        // it.
        this.activity.findViewById(
                ResourceHelper.getIdentifier(this.activity, "id", "progress_info")).setVisibility(4);
        ReceiveProgressActivity.getSenderIconView(this.activity).setVisibility(0);
        this.activity.findViewById(
                ResourceHelper.getIdentifier(this.activity, "id", "finish_info_area")).setBackgroundResource(
                ResourceHelper.getIdentifier(this.activity, "color", "anyshare_express_receive_title_color"));
        this.activity.findViewById(
                ResourceHelper.getIdentifier(this.activity, "id", "finish_action_area")).setBackgroundResource(
                ResourceHelper.getIdentifier(this.activity, "color", "anyshare_express_receive_title_color"));
    }
}
