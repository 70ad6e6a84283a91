/*
 * Closes the owning apk manager activity when the title bar's back button is clicked.
 */
package com.lenovo.apkmgr;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ApkManagerMainActivity activity;

    BackClickListener(ApkManagerMainActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
