/*
 * Empty listener set by the three-argument negative setter when no listener is passed; the dismiss
 * flag alone then decides whether the dialog closes.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class NoOpNegativeCloseListener implements DialogInterface.OnClickListener
{
    final CustomDialog2.Builder builder;

    NoOpNegativeCloseListener(CustomDialog2.Builder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

}
