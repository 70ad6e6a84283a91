package com.lenovo.anyshare;

/** How a piece of content is opened: RAW opens the item itself in the app that views it. */
public enum OpenMode {
    RAW
}
