/*
 * Receives byte-level callbacks while one file of a collection download runs, and turns them into
 * task-wide progress reports through the owning strategy. onStart must come first, because it
 * creates the speed tracker that onProgress and onFinished read.
 */
package com.lenovo.anyshare;

import java.io.File;

class DownloadProgressListener implements DownloadCallback {
    final CollectionDownloadStrategy strategy;
    final DownloadTask task;
    final HttpDownloader downloader;
    final File file;
    SpeedTracker speedMeter;

    DownloadProgressListener(CollectionDownloadStrategy strategy, DownloadTask task, HttpDownloader downloader, File file) {
        this.strategy = strategy;
        this.task = task;
        this.downloader = downloader;
        this.file = file;
    }

    @Override
    public void onStart(long startOffset, long totalLength) {
        // A new tracker is created on every start, so speed is measured from this download's own
        // offset and length.
        this.speedMeter = new SpeedTracker(startOffset, totalLength);
    }

    /**
     * Only a download that reached its end is logged, together with the average speed over the
     * bytes this downloader fetched.
     */
    @Override
    public void onFinished(boolean reached) {
        if (!reached)
            return;
        Logger.info("Task.Scheduler.Download.Executor.Collection", this.speedMeter.getSpeed(this.downloader.getDownloadedBytes()) + " bytes/s, Download " + this.file.getName() + " completed and save at " + this.task.getFile().toString());
    }

    /**
     * Absolute progress is delta plus the task's completed size. A report is sent only when the
     * tracker allows one, and the tracker is updated only after a report has gone out.
     */
    @Override
    public void onProgress(long delta, long totalSize) {
        if (!this.speedMeter.shouldUpdate(delta + this.task.getCompletedSize()))
            return;
        this.strategy.notifyProgress(this.task, this.task.getTotalSize(), delta + this.task.getCompletedSize());
        this.speedMeter.update(delta + this.task.getCompletedSize());
    }
}
