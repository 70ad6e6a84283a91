package com.lenovo.anyshare;

import android.os.Binder;

/** The sharing service's binder inside the app's process. */
public class LocalBinder extends Binder {
    private final AccountProfile profile;

    public LocalBinder(AccountProfile profile) {
        this.profile = profile;
    }

    public AccountProfile getService() {
        return profile;
    }
}
