/*
 * Empty neutral-button listener used in place of null, so the neutral button stays clickable and
 * closes the dialog by default.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class NoOpNeutralClickListener implements DialogInterface.OnClickListener
{
    final CustomDialog2.Builder builder;

    NoOpNeutralClickListener(CustomDialog2.Builder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

}
