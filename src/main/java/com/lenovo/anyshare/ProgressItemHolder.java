/*
 * Holder with public fields for one progress row's transfer item and its views, plus the adapter
 * it was built with.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ProgressItemHolder extends ItemViewHolder {
	public TransferItem item2;
    public TextView titleView;
    public TextView sizeView;
	public TextView statusView;
	public ProgressBar progressBar;
	public ImageView iconView;
	public Button leftButton;
	public Button rightButton;
	public TextView timeView;
	public View infoView;
	public View contentView;
	public View selectView;
	final ProgressAdapter adapter;

    ProgressItemHolder(ProgressAdapter adapter) {
        this.adapter = adapter;
    }
}
