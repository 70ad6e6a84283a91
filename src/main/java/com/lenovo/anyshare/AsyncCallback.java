package com.lenovo.anyshare;

/**
 * A task run by TaskExecutor: doInBackground on a worker thread, then callback on the main thread
 * with the exception the background step threw, or null.
 */
public abstract class AsyncCallback {

    public void doInBackground() throws Exception {
    }

    public abstract void callback(Exception error);
}
