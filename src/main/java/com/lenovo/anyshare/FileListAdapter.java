package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The rows of the file browser: folders (shown with a trailing "/") and files, by name. */
class FileListAdapter extends BaseAdapter {
    private final Context context;
    private final List items;
    private ThumbnailLoader source;

    FileListAdapter(Context context, List items, ContentType type) {
        this.context = context;
        this.items = items;
    }

    void setSource(ThumbnailLoader source) {
        this.source = source;
    }

    void refreshLayout() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Object item = items.get(position);
        row.setText(item instanceof ContentContainer ? ((ContentContainer) item).getName() + "/" : ((MediaItem) item).getName());
        return row;
    }
}
