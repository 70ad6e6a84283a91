/*
 * Debounces media change notifications for a MusicView. Each change removes any pending
 * refreshRunnable from the view's handler and posts it again 3000 ms later, so a burst of changes
 * leads to a single run after the last one.
 */
package com.lenovo.anyshare;

import android.database.ContentObserver;
import android.os.Handler;

import com.lenovo.anyshare.content.music.MusicView;

public class MusicContentObserver extends ContentObserver {
    final MusicView view;

    public MusicContentObserver(MusicView view, Handler handler) {
        super(handler);
        this.view = view;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.view.handler.removeCallbacks(this.view.refreshRunnable);
        this.view.handler.postDelayed(this.view.refreshRunnable, 3000);
    }
}
