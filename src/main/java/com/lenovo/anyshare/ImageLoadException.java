package com.lenovo.anyshare;

/** A thumbnail could not be made. */
public class ImageLoadException extends Exception {
    public ImageLoadException(Throwable cause) {
        super(cause);
    }
}
