/*
 * Content observer that sets ContentActions' changed flag on every change, whatever selfChange
 * says; callbacks arrive on the Handler passed in.
 */
package com.lenovo.anyshare;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver {

    final ApMainActivity activity;

    SettingsObserver(ApMainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        ContentActions.setChanged(true);
    }
}
