package com.lenovo.anyshare;

/**
 * A task with work of its own to do in the background before its callback.
 */
public abstract class AsyncTask2 extends AsyncCallback {

    @Override
    public abstract void doInBackground() throws Exception;
}
