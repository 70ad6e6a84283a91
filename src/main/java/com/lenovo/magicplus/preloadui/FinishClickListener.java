/*
 * Click listener that closes the given activity by calling its finish method whenever the attached
 * view is clicked.
 */
package com.lenovo.magicplus.preloadui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    
    final MainBaseActivity activity;
    
    FinishClickListener(MainBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.finish();
    }

}
