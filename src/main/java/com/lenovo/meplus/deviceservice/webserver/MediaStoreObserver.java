package com.lenovo.meplus.deviceservice.webserver;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Starts a media sync a second after the media store stops changing.
 */
class MediaStoreObserver extends ContentObserver {
    final IJettyService service;

    MediaStoreObserver(IJettyService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (service.messageHandler != null) {
            service.messageHandler.removeMessages(4);
            service.messageHandler.sendEmptyMessageDelayed(4, 1000);
        }
    }
}
