/*
 * Error callback that ignores the exception and reports the task's name, retry count, target, data
 * and type to the task's own callback.
 */
package com.lenovo.anyshare;

class PackageReportFailure extends ErrorCallback {

    final InstallQueue reporter;
    final PackageTask task;
    PackageReportFailure(InstallQueue reporter, PackageTask task)
    {
        this.reporter = reporter;
        this.task = task;
    }

    @Override
    public void onError(Exception e) {
        task.callback.onResult(task.packageName, task.retries, task.target, task.getData(), task.getType());
    }
}
