package com.lenovo.magicplus.preloadui;

import android.view.View;

/**
 * Keeps a reference to its activity, but its onClick does nothing.
 */
class MoreFirstClickListener implements View.OnClickListener {
    
    final MoreActivity moreActivity;
    
    MoreFirstClickListener(MoreActivity moreActivity2) {
        moreActivity = moreActivity2;
    }

    @Override
    public void onClick(View v) {
    }
}
