/*
 * Opens the capture screen when the view it is attached to is tapped.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.view.View;

class CaptureClickListener implements android.view.View.OnClickListener {
        final MainBaseActivity activity;

        CaptureClickListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The intent names CaptureActivity explicitly. It is built with the activity as its
            // context but started through activity.context.
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.context.startActivity(intent);
        }
    }
