/*
 * Connects taps in the builder's plain item list to its item listener. The tapped position is
 * passed as the which argument, and then the dialog is dismissed.
 */
package com.lenovo.magicplus.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.magicplus.util.Logger;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
    final CustomDialog2.Builder builder;
    final CustomDialog2 dialog;

    ListItemClickListener(CustomDialog2.Builder builder, CustomDialog2 dialog)
    {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // With no item listener set, a tap does nothing and the dialog stays open.
        if (builder.itemListener != null)
        {
            builder.itemListener.onClick(dialog, position);
            Logger.info("devlog", "noChoiceListonClickListener onItemClick=" + position);
            dialog.dismiss();
        }
    }

}
