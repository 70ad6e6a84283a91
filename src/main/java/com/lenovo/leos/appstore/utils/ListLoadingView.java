/*
 * Inflates the list_loading row shown while a list loads, with clicks and selection off. When the
 * Context is null or not an Activity, it logs an error with a stack trace and returns null, so
 * callers must handle null. The overload taking text sets the R.id.text label, and the card
 * variant returns the same view.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;

/**
 * 列表加载显示组
 */
public final class ListLoadingView {

    public static View getLoadingView(Context c) {
        View view = null;
        if (c == null || !Activity.class.isInstance(c)) {
            Log.e("Leo", "getLoadingView", new Exception("context isnot an activity!"));
        } else {
            LayoutInflater inflater = LayoutInflater.from(c);
            view = inflater.inflate(R.layout.list_loading, null);
            view.setClickable(false);
            view.setSelected(false);
        }

        return view;
    }

    public static View getLoadingView(Context c, String content) {
        View view = getLoadingView(c);
        if (view != null) {
            TextView txt = (TextView) view.findViewById(R.id.text);
            txt.setText(content);
        }

        return view;
    }

    /** The loading row of the card-style lists. */
    public static View getLoadingViewCard(Context c) {
        return getLoadingView(c);
    }
}
