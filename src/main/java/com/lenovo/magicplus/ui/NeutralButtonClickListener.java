/*
 * Wired to the neutral button by CustomDialog2.Builder.create. At click time it calls the
 * builder's neutral listener with BUTTON_NEUTRAL, then closes the dialog if dismissOnNeutral is
 * true.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.view.View;

class NeutralButtonClickListener implements View.OnClickListener
{
    final CustomDialog2.Builder builder;
    final CustomDialog2 dialog;

    NeutralButtonClickListener(CustomDialog2.Builder builder, CustomDialog2 dialog)
    {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        if (builder.dismissOnNeutral)
        {
            dialog.dismiss();
        }
    }

}
