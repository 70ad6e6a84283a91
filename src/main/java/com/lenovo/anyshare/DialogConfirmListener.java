/*
 * Click handler that dismisses the dialog, passes the current check box state to its confirm
 * method, then resets the dialog; the check box is read after dismissal.
 */
package com.lenovo.anyshare;

import android.view.View;

class DialogConfirmListener implements  android.view.View.OnClickListener
{
    final BaseDialogFragment dialog;
    DialogConfirmListener(BaseDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.confirm(dialog.checkBox.isChecked());
        dialog.reset();
    }
}
