/*
 * Finishes the main screen when the view it is set on is clicked.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class MainFinishClickListener implements View.OnClickListener {
        final MainBaseActivity activity;

        MainFinishClickListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }
