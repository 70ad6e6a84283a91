/*
 * Empty listener from the three-argument positive setter when no listener is passed; the dismiss
 * flag given to that setter alone decides closing.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;

class NoOpPositiveCloseListener implements DialogInterface.OnClickListener
{
    final CustomDialog2.Builder builder;

    NoOpPositiveCloseListener(CustomDialog2.Builder builder)
    {
        this.builder = builder;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }

}
