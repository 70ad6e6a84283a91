/*
 * Debounces media change notifications for a PhotosView. Each change removes any pending
 * refreshRunnable from the view's handler and reposts it 5000 ms later, so a burst of changes
 * leads to a single refresh.
 */
package com.lenovo.anyshare;

import android.database.ContentObserver;
import android.os.Handler;

import com.lenovo.anyshare.content.photo.PhotosView;

public class PhotosContentObserver extends ContentObserver {
    final PhotosView view;

    public PhotosContentObserver(PhotosView view, Handler handler) {
        super(handler);
        this.view = view;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.view.handler.removeCallbacks(this.view.refreshRunnable);
        this.view.handler.postDelayed(this.view.refreshRunnable, 5000);
    }
}
