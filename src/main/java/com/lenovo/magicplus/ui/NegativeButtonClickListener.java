/*
 * Wired to the negative button by CustomDialog2.Builder.create. At click time it calls the
 * builder's negative listener with BUTTON_NEGATIVE, then closes the dialog if dismissOnNegative is
 * true.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.view.View;

class NegativeButtonClickListener implements View.OnClickListener
{
    final CustomDialog2.Builder builder;
    final CustomDialog2 dialog;

    NegativeButtonClickListener(CustomDialog2.Builder builder, CustomDialog2 dialog)
    {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        if (builder.dismissOnNegative)
        {
            dialog.dismiss();
        }
    }

}
