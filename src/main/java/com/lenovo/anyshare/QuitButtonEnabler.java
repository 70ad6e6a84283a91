/*
 * When run, enables the btn_quit button on the activity held by ReceiveProgressListener. The
 * exception argument is not read.
 */
package com.lenovo.anyshare;

import android.widget.Button;

class QuitButtonEnabler extends ErrorCallback {

    final ReceiveProgressListener outer;

    QuitButtonEnabler(ReceiveProgressListener receiveProgressListener) {
        outer = receiveProgressListener;
    }

    @Override
    public void callback(Exception e) {
        Button button = (Button) this.outer.activity.findViewById(ResourceHelper.getIdentifier(this.outer.activity,
                "id", "btn_quit"));
        
        button.setEnabled(true);
    }
}
