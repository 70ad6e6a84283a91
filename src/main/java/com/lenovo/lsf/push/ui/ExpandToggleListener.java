package com.lenovo.lsf.push.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The "more" arrow of a long description: shows all of it, or four lines again. */
class ExpandToggleListener implements View.OnClickListener {
    final DisplayActivity activity;
    final TextView descText;
    final ImageView descMore;
    private boolean expanded;

    ExpandToggleListener(DisplayActivity activity, TextView descText, ImageView descMore) {
        this.activity = activity;
        this.descText = descText;
        this.descMore = descMore;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        descText.setMaxLines(expanded ? Integer.MAX_VALUE : 4);
        descMore.setSelected(expanded);
    }
}
