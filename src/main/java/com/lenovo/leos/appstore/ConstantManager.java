package com.lenovo.leos.appstore;

/** Build switches of the store. */
public final class ConstantManager {
    /** Print the stack traces of swallowed exceptions (debug builds). */
    public static final boolean DEBUG_TEST = false;
}
