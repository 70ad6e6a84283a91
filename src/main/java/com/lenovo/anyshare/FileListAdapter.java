package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** The rows of the file browser: folders (shown with a trailing "/") and files, by name. */
class FileListAdapter extends ContentAdapter {

    FileListAdapter(Context context, List items, ContentType type) {
        super(context, items);
    }

    void refreshLayout() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Object item = items.get(position);
        row.setText(item instanceof ContentContainer ? ((ContentContainer) item).getName() + "/" : ((MediaItem) item).getName());
        return row;
    }
}
