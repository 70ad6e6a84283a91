package com.lenovo.leos.appstore.gallery.data;

/**
 * Counts an album's photos and their size in the background, then tells the listener (on the
 * loading thread).
 */
public class AlbumLoader {
    public interface AlbumLoadSizeListener {
        void onAlbumSizeLoaded(Album album);
    }

    private final Album album;
    private AlbumLoadSizeListener listener;

    public AlbumLoader(Album album) {
        this.album = album;
    }

    public void setLoadListener(AlbumLoadSizeListener listener) {
        this.listener = listener;
    }

    public void startLoad() {
        new Thread(new Runnable() {
            public void run() {
                album.loadCountSize();
                album.setSizeChecked(true);
                if (listener != null) {
                    listener.onAlbumSizeLoaded(album);
                }
            }
        }, "AlbumLoader").start();
    }
}
