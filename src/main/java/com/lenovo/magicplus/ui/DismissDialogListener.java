/*
 * Dismisses the activity's current promptDialog on a button click, whichever dialog delivered the
 * click. It behaves the same as CancelDialogListener.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
        final MainBaseActivity activity;

        DismissDialogListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.promptDialog.dismiss();
        }
    }
