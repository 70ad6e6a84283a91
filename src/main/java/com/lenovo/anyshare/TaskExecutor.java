package com.lenovo.anyshare;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks: the background step on a worker thread, the callback on the main thread.
 */
public class TaskExecutor {

    private static final ExecutorService workers = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(AsyncCallback task) {
        execute(task, 0L, 0L);
    }

    public static void execute(AsyncCallback task, long delay) {
        execute(task, delay, 0L);
    }

    /**
     * Starts the background step after delay ms and runs the callback callbackDelay ms after it.
     */
    public static void execute(final AsyncCallback task, final long delay, final long callbackDelay) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }
                    task.doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final Exception result = error;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task.callback(result);
                    }
                }, callbackDelay);
            }
        });
    }
}
