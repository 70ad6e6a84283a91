/*
 * Clears the activity's progressDialog reference when a dialog it is attached to is dismissed, so
 * later null checks on that field find no dialog.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class ClearDialogListener implements DialogInterface.OnDismissListener {
        final MainBaseActivity activity;

        ClearDialogListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            activity.progressDialog = null;
        }
    }
