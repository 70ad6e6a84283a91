package com.lenovo.lsf.payment;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
