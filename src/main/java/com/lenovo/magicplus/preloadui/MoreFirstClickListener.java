/*
 * Click listener bound to a MoreActivity whose onClick body is empty, so clicks on the attached
 * view change nothing.
 */
package com.lenovo.magicplus.preloadui;

import android.view.View;

class MoreFirstClickListener implements View.OnClickListener {
    
    final MoreActivity moreActivity;
    
    MoreFirstClickListener(MoreActivity moreActivity) {
        this.moreActivity = moreActivity;
    }

    @Override
    public void onClick(View v) {
    }
}
