/*
 * Chooses and runs the download routine that fits a task's record type, and gives subclasses the
 * shared executor's HTTP client and progress reporting. release drops the executor, so it belongs
 * after execute has returned.
 */
package com.lenovo.anyshare;

import org.apache.http.client.HttpClient;

abstract class DownloadStrategy {
    private DownloadExecutor executor;

    DownloadStrategy(DownloadExecutor executor) {
        this.executor = executor;
    }

    /**
     * The class is matched by exact identity, so a subclass of either record type is rejected with
     * IllegalArgumentException.
     */
    static DownloadStrategy create(Class recordClass, DownloadExecutor executor) {
        DownloadStrategy strategy;
        if (recordClass == TransferItem2.class) {
            strategy = new FileDownloadStrategy(executor);
        } else {
            if (recordClass != TransferCollection.class) {
                throw new IllegalArgumentException("can not surport record class type:" + recordClass.getName());
            }
            strategy = new CollectionDownloadStrategy(executor);
        }
        return strategy;
    }

    abstract void execute(DownloadTask downloadTask)
            throws TransferException;

    HttpClient getHttpClient() {
        return this.executor.getHttpClient();
    }

    void notifyProgress(PackageBaseTask task, long total, long completed) {
        this.executor.notifyProgress(task, total, completed);
    }

    /**
     * After this call, getHttpClient and notifyProgress throw NullPointerException, so it must be
     * the last call made on a strategy.
     */
    void release() {
        this.executor = null;
    }
}
