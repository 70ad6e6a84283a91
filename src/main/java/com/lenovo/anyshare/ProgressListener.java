/*
 * Callback that receives a task's total and completed sizes during a download.
 */
package com.lenovo.anyshare;

abstract interface ProgressListener {
    abstract void onProgress(PackageBaseTask task, long total, long completed);
}
