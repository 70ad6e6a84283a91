package com.lenovo.anyshare;

/** An error of the sharing part with a numeric code. */
public class CoreException extends Exception {
    private final int code;

    public CoreException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CoreException(int code, Throwable t) {
        super(t);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
