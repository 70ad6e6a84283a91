package com.lenovo.cleanmanager;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
