/*
 * Queues package-install tasks through a single lazily created instance. init stores the Context
 * and creates the InstallQueue, and must run before installPackage or shutdown, because both use
 * the queue, which is null until then. Each install becomes a PackageTask keyed by
 * PackageTask.getPackageKey and is added to the front or the back of the queue.
 */
package com.lenovo.anyshare;

import android.content.Context;

public class PackageInstaller {

    private static PackageInstaller instance = null;
    private InstallQueue taskQueue;

    Context context;

    private PackageInstaller() {
        this.taskQueue = null;
    }

    public static PackageInstaller getInstance() {
        if(instance == null) {
            instance = new PackageInstaller();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        this.taskQueue = new InstallQueue(this);
    }

    public void installPackage(String packageName, Object arg1, Object arg2, InstallCallback callback, boolean forwardFirst) {
        String pkgTaskId = PackageTask.getPackageKey(context, packageName, PackageAction.INSTALL);
        PackageTask pkgTask = new PackageTask(packageName, arg1, arg2, pkgTaskId, PackageAction.INSTALL, callback);
        // When forwardFirst is true, the task goes ahead of those already waiting.
        if(forwardFirst) { // add forward
            taskQueue.addFirst(pkgTask);
        } else { // add post
            taskQueue.addLast(pkgTask);
        }
        Logger.d("PackageInstaller", "installPackage task added: " + pkgTask.toString());
    }

    public void shutdown() {
        taskQueue.stop();
    }
}
