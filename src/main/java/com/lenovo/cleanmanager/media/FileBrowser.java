/*
 * A placeholder browser page whose view is only a TextView showing its fixed title.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FileBrowser extends AbsBrowser {

    protected FileBrowser(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "FileBrowser";
    }
    
    @Override
    public View getView(int position, ViewGroup parent) {
        // Builds a new TextView on every call; position and parent are not used.
        TextView view = new TextView(getContext());
        view.setText(getTitle());
        return view;
    }


}
