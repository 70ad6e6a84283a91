/*
 * View holder for one video row: the checkable holder plus a dateText view, which
 * VideoAlbumAdapter fills with the video's duration.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

public class VideoItemHolder extends com.lenovo.anyshare.CheckableViewHolder {
    TextView dateText;

    final VideoAlbumAdapter adapter;

    public VideoItemHolder(VideoAlbumAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }
}
