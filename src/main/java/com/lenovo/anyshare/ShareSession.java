package com.lenovo.anyshare;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/** Thumbnails loaded for the history rows, kept while the history screen lives. */
public class ShareSession {
    private static final ShareSession instance = new ShareSession();
    private final Map<String, Drawable> thumbnails = new HashMap<String, Drawable>();

    public static ShareSession getInstance() {
        return instance;
    }

    public synchronized void release() {
        thumbnails.clear();
    }
}
