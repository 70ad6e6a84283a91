package com.lenovo.lsf.sdac;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

/**
 * Rechecks only the newest call on each call-log change. On the first pass it stops listening and
 * moves the chain on.
 */
class CallLogObserver extends ContentObserver {

    final PhoneCheckHandler owner;
    final ContentResolver resolver;

    CallLogObserver(PhoneCheckHandler owner, Handler handler, ContentResolver resolver) {
        super(handler);
        this.owner = owner;
        this.resolver = resolver;
    }

    @Override
    public void onChange(boolean selfChange) {
        PushLogger.log(owner.context, LogLevel.INFO, "SDACPhoneCheckHandler", "onChange!");
        if (owner.checkRecentCalls(1)) {
            // Unregistering first keeps further changes from triggering the next handler again.
            resolver.unregisterContentObserver(this);
            owner.nextHandler.trigger();
        }
    }
}
