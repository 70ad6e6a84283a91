/*
 * Cancel button of the delete-all confirmation. It reaches the dialog through the listener that
 * built it and closes it without deleting anything.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
        final DeleteConfirmClickListener owner;

        DeleteCancelListener(DeleteConfirmClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            owner.activity.dialog.dismiss();
        }
    }
