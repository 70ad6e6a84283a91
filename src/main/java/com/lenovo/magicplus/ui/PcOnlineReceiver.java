/*
 * Listens for broadcasts for the instruction screen and switches it to the main UI when a PC comes
 * online.
 */
package com.lenovo.magicplus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.magicplus.util.Logger;

class PcOnlineReceiver extends BroadcastReceiver {
        final InstructionActivity activity;

        PcOnlineReceiver(InstructionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("InstructionActivity", "mReceiver onReceive action=  " + action);
            // Any other action delivered to this receiver is logged and otherwise ignored.
            if (action.equals("com.lenovo.magicplus.action.PC_ONLINE")) {
                activity.launchMainUi();
            }
        }

    }
