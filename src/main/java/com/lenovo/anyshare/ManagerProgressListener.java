/*
 * Forwards each progress report unchanged to the download manager's reportProgress.
 */
package com.lenovo.anyshare;

class ManagerProgressListener implements ProgressListener {
    final DownloadManager2 manager;

    ManagerProgressListener(DownloadManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(PackageBaseTask task, long total, long completed) {
        manager.reportProgress(task, total, completed);
    }
}
