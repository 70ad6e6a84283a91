/*
 * Receives download callbacks for one task. Start creates a speed tracker. Progress stores
 * completed bytes on the task and passes throttled updates to the strategy. A successful
 * completion logs speed and save location.
 */
package com.lenovo.anyshare;

class DownloadTaskListener implements DownloadCallback {
    final DownloadTask task;
    final FileDownloadStrategy manager;
    SpeedTracker tracker;

    DownloadTaskListener(FileDownloadStrategy manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void onStart(long position, long length) {
        // Must run before progress or completion callbacks, because both use tracker.
        tracker = new SpeedTracker(position, length);
    }

    @Override
    public void onComplete(boolean completed) {
        if (completed) {
            Logger.debug("Task.Scheduler.Download.Executor.Item",
                    tracker.getSpeed(task.getCompletedLength()) + " bytes/s, " +
                            "Download " + task.getFile().getName() + " completed " +
                            "and save at " + task.getFile().toString()
            );
        }
    }

    @Override
    public void onProgress(long length, long total) {
        task.setCompletedLength(length);
        // Marking the reported length after notifying lets the tracker judge the next report from
        // it.
        if (tracker.shouldReport(length)) {
            manager.notifyProgress(task, total, length);
            tracker.markReported(length);
        }
    }
}
