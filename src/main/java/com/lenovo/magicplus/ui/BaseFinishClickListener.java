/*
 * Finishes the owning content screen when the view this listener is set on is clicked.
 */
package com.lenovo.magicplus.ui;

import android.view.View;

class BaseFinishClickListener implements View.OnClickListener {
        final BaseContentActivity activity;

        BaseFinishClickListener(BaseContentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }
