package com.lenovo.cleanmanager.ui;

/**
 * Creates its object on the first get() and hands out the same one afterwards.
 */
public abstract class Singleton<T> {
    private T mInstance;

    protected abstract T create();

    public final synchronized T get() {
        if (mInstance == null) {
            mInstance = create();
        }
        return mInstance;
    }
}
