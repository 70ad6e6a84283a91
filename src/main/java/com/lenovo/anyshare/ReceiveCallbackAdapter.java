/*
 * Dialog callback for the receive screen: confirm notifies the first share listener, if any, that
 * sharing starts and closes the screen; cancel clears the activity's dialog reference.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveCallbackAdapter extends BaseDialogFragment {
    final ReceiveProgressActivity activity;

    public ReceiveCallbackAdapter(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Only the first entry of the listener list gets onStart; it must be a ShareListener or
        // the cast throws.
        if (ReceiveProgressActivity.getListeners(activity) != null)
            ((ShareListener) ReceiveProgressActivity.getListenerList(activity).itemAt(0)).onStart();
        activity.finish();
    }

    @Override
    public void onCancel() {
        // Cancel keeps the screen open; only the stored dialog is set to null.
        ReceiveProgressActivity.setDialog(activity, (BaseDialogFragment) null);
    }
}
