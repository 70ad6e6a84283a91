/*
 * A runnable that calls refresh(true) on its PhotosView when run, for example after a delayed
 * handler post.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.photo.PhotosView;

public class PhotosRefreshRunnable implements Runnable {
    final PhotosView view;

    public PhotosRefreshRunnable(PhotosView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.refresh(true);
    }
}
