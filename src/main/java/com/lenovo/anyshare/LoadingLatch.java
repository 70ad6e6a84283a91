/*
 * Lets threads block while a load is in progress and wakes them when it ends; every state read and
 * write goes through one private lock.
 */
package com.lenovo.anyshare;

public class LoadingLatch {
    private LoadState state;
    private Object lock;
    
    public LoadingLatch(LoadState state)
    {
        this.state = state;
        lock = new Object();
    }
    
    public final void waitWhileLoading(long timeout)
    {
        synchronized (lock) {
            if (state == LoadState.LOADING) {
                try {
                    // A timeout of zero or less waits until the state leaves LOADING; a positive
                    // timeout waits once, up to that many milliseconds, and may return still
                    // loading. An interrupt ends the wait and the method returns normally.
                    if (timeout <= 0)
                        while (state == LoadState.LOADING)
                            lock.wait();
                    else
                        lock.wait(timeout);
                } catch (InterruptedException e) {
                }
            }
        }
    }
    
    public final void setState(LoadState state)
    {
        synchronized (lock) {
            this.state = state;
            // Only LOADED and ERROR wake waiters.
            if (state == LoadState.LOADED || state == LoadState.ERROR) lock.notifyAll();
        }
    }
    
    public final boolean isLoaded()
    {
        synchronized (lock) {
            return state == LoadState.LOADED;
        }
    }

    public final boolean isLoading()
    {
        synchronized (lock) {
            return state == LoadState.LOADING;
        }
    }

    public final LoadState getState()
    {
        synchronized (lock) {
            return state;
        }
    }
}
