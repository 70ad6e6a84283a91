/*
 * A runnable that calls refresh(true) on its MusicView when run, for example after a delayed post
 * on a handler.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.music.MusicView;

public class MusicRefreshRunnable implements Runnable {
    final MusicView view;

    public MusicRefreshRunnable(MusicView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.refresh(true);
    }
}
