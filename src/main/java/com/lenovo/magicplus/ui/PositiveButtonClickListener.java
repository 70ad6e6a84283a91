/*
 * Wired to the positive button by CustomDialog2.Builder.create. At click time it calls the
 * builder's positive listener with BUTTON_POSITIVE, then closes the dialog if dismissOnPositive is
 * true.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.view.View;

class PositiveButtonClickListener implements View.OnClickListener
{
    final CustomDialog2.Builder builder;
    final CustomDialog2 dialog;

    PositiveButtonClickListener(CustomDialog2.Builder builder, CustomDialog2 dialog)
    {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        if (builder.dismissOnPositive)
        {
            dialog.dismiss();
        }
    }

}
