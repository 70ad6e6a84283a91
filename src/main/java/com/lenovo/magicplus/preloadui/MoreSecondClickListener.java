/*
 * Click listener bound to a MoreActivity; like its sibling for the first entry, its onClick body
 * is empty and clicks change nothing.
 */
package com.lenovo.magicplus.preloadui;

import android.view.View;

class MoreSecondClickListener implements View.OnClickListener {
    
    final MoreActivity moreActivity;
    
    MoreSecondClickListener(MoreActivity moreActivity) {
        this.moreActivity = moreActivity;
    }

    @Override
    public void onClick(View v) {
    }
}
