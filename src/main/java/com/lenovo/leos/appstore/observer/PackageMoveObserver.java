package com.lenovo.leos.appstore.observer;

/**
 * The result of one package move. A waiting caller synchronizes on the observer and waits until
 * isFinished; packageMoved stores the code, wakes it, and hands the result on to the observer
 * given to reset(observer).
 */
public class PackageMoveObserver {

    private boolean finished;
    private String packageName;
    private int resultCode;
    private PackageMoveObserver target;

    public synchronized void reset() {
        finished = false;
        target = null;
    }

    public synchronized void reset(PackageMoveObserver observer) {
        reset();
        target = observer == this ? null : observer;
        if (target != null) {
            target.reset();
        }
    }

    public void packageMoved(String pkg, int returnCode) {
        PackageMoveObserver next;
        synchronized (this) {
            packageName = pkg;
            resultCode = returnCode;
            finished = true;
            next = target;
            notifyAll();
        }
        if (next != null) {
            next.packageMoved(pkg, returnCode);
        }
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public synchronized int getResultCode() {
        return resultCode;
    }

    public synchronized String getPackageName() {
        return packageName;
    }
}
