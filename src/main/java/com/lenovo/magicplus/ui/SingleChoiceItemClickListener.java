/*
 * Forwards taps in the builder's single-choice list to its single-choice listener, passing the row
 * position as which. The dialog is never dismissed here, so the caller's listener or a button must
 * close it.
 */
package com.lenovo.magicplus.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.magicplus.util.Logger;

class SingleChoiceItemClickListener implements AdapterView.OnItemClickListener
{
    final CustomDialog2.Builder builder;
    final CustomDialog2 dialog;

    SingleChoiceItemClickListener(CustomDialog2.Builder builder, CustomDialog2 dialog)
    {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        if (builder.singleChoiceListener != null)
        {
            builder.singleChoiceListener.onClick(dialog, position);
            Logger.info("devlog", "singleChoiceItemsCheckListener onItemClick="
                            + position);
        }
    }

}
