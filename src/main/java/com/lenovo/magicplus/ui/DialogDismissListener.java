/*
 * Dismisses whichever dialog delivered the click. The stored activity is never used by the
 * handler.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
        final MainBaseActivity activity;

        DialogDismissListener(MainBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
