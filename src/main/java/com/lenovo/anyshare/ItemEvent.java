package com.lenovo.anyshare;

/** What changed in a history record; its rows are told with this as the observer's argument. */
public enum ItemEvent {
    PROGRESS, COMPLETE, ERROR, THUMBNAIL
}
