/*
 * Click handler that dismisses the given dialog and then calls its cancel method, in that order.
 */
package com.lenovo.anyshare;

import android.view.View;

class DialogCancelListener implements  android.view.View.OnClickListener
{
    final BaseDialogFragment dialog;
    DialogCancelListener(BaseDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.cancel();
    }
}
