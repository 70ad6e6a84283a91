package com.lenovo.anyshare;

/**
 * Argument checks that throw at once when a caller breaks its contract.
 */
public class Preconditions {

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotEmpty(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    /** Reached a case that must not happen. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
