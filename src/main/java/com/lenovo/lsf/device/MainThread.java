package com.lenovo.lsf.device;

import android.os.Handler;
import android.os.Looper;

/** A handler on the main thread, for work that touches the UI (toasts). */
public class MainThread {
    private static MainThread instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized MainThread getInstance() {
        if (instance == null) {
            instance = new MainThread();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
