/*
 * Dialog button listener that saves the network-tips preference from the checkbox inside
 * PreLoadMain's user tips dialog.
 */
package com.lenovo.magicplus.preloadui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lenovo.magicplus.R;

class NetworkTipsDialogListener implements DialogInterface.OnClickListener {
    
    final PreLoadMain preLoadMain;
    
    NetworkTipsDialogListener(PreLoadMain preLoadMain) {
        this.preLoadMain = preLoadMain;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox checkBox = (CheckBox)preLoadMain.userTipsDialog.findViewById(R.id.can_network_tips);
        // Stores the inverse of the checkbox, so ticking it saves CAN_NETWORK_TIPS as false;
        // commit writes the value synchronously on the calling thread.
        preLoadMain.aboutPrefs.edit().putBoolean("CAN_NETWORK_TIPS", !checkBox.isChecked()).commit();
    }

}
