package com.lenovo.anyshare;

/** A piece of content or a folder could not be read or changed. */
public class ContentException extends Exception {
    public ContentException(String message) {
        super(message);
    }
}
