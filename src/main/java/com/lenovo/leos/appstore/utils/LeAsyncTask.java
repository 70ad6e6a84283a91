package com.lenovo.leos.appstore.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The store's own AsyncTask: doInBackground runs on a shared pool of background threads;
 * onPreExecute runs in execute(), onProgressUpdate and onPostExecute (skipped once cancelled) on the main thread.
 */
public abstract class LeAsyncTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LeAsyncTask #" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    private static Handler sHandler;

    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private volatile Params[] mParams;
    private final FutureTask<Result> mFuture = new FutureTask<Result>(new Callable<Result>() {
        public Result call() throws Exception {
            return doInBackground(mParams);
        }
    }) {
        @Override
        protected void done() {
            Result result = null;
            try {
                result = get();
            } catch (CancellationException e) {
                // cancelled: onPostExecute is skipped
            } catch (Exception e) {
                LogHelper.e("LeAsyncTask", "doInBackground", e);
            }
            final Result r = result;
            getHandler().post(new Runnable() {
                public void run() {
                    finish(r);
                }
            });
        }
    };

    private static synchronized Handler getHandler() {
        if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
        return sHandler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    public final LeAsyncTask<Params, Progress, Result> execute(Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mParams = params;
        POOL.execute(mFuture);
        return this;
    }

    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            getHandler().post(new Runnable() {
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Status getStatus() {
        return mStatus;
    }

    private void finish(Result result) {
        if (!isCancelled()) {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }
}
