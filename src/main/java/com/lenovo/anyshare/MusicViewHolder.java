/*
 * A holder that caches the artist, header, name and size views of one MusicListAdapter row, on top
 * of ItemViewHolder's fields.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

class MusicViewHolder extends ItemViewHolder {
    final MusicListAdapter adapter;
    TextView artistText;
    TextView headerText;
    TextView nameText;
    TextView sizeText;

    MusicViewHolder(MusicListAdapter adapter) {
        this.adapter = adapter;
    }
}
