package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;

/** The tip row at the end of the history list. */
public class ItemFooterView extends BaseItemView {

    public ItemFooterView(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    public View getContentView() {
        return rootView.findViewById(ResourceHelper.getResourceId(rootView.getContext(), "id", "tip_view"));
    }
}
