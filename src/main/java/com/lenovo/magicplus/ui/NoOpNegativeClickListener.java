/*
 * Empty negative-button listener that the builder uses in place of null, so the button still gets
 * a click handler and can dismiss.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class NoOpNegativeClickListener implements DialogInterface.OnClickListener
{
    final CustomDialog2.Builder builder;

    NoOpNegativeClickListener(CustomDialog2.Builder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

}
