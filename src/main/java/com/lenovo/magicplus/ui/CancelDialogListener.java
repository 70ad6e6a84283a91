/*
 * Dialog button handler that dismisses the activity's current promptDialog rather than the dialog
 * passed in, so it closes whatever that field refers to.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
        final MainBaseActivity activity;

        CancelDialogListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.promptDialog.dismiss();
        }
    }
