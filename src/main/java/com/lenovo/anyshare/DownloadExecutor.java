/*
 * Shares one lazily built HTTP client and one progress listener among download strategies, using
 * the connect and read timeouts fixed at construction. Strategies fetch the client through
 * getHttpClient and report progress through notifyProgress.
 */
package com.lenovo.anyshare;

import org.apache.http.client.HttpClient;

class DownloadExecutor {
    private final int connectTimeout;
    private HttpClient httpClient;
    private ProgressListener listener;
    private final int readTimeout;

    /**
     * The listener is required up front, so a null one fails this precondition instead of failing
     * on the first progress report.
     */
    DownloadExecutor(int connectTimeout, int readTimeout, ProgressListener listener) {
        Preconditions.checkNotNull(listener);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.listener = listener;
    }

    /**
     * Synchronized so that concurrent callers get the same client, which is built on the first
     * call and reused after that.
     */
    synchronized HttpClient getHttpClient() {
        if (this.httpClient == null)
            this.httpClient = HttpClientFactory.create(this.connectTimeout, this.readTimeout);
        return this.httpClient;
    }

    /**
     * Exceptions from the listener are logged and swallowed, so a failing progress consumer never
     * interrupts the download that reported it.
     */
    void notifyProgress(PackageBaseTask task, long total, long completed) {
        try {
            listener.onProgress(task, total, completed);
        } catch (Exception e) {
            Logger.error("Task.Scheduler.Download.Executor", e);
        }
    }
}
