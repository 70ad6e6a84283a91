/*
 * Empty positive-button listener that the two-argument setter uses for null; the positive click
 * class still runs and may dismiss afterwards.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class NoOpPositiveClickListener implements DialogInterface.OnClickListener
{
    final CustomDialog2.Builder builder;

    NoOpPositiveClickListener(CustomDialog2.Builder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

}
