package com.lenovo.anyshare;

/** Whether a transfer carries one item or a collection of items. */
public enum ContentKind {
    ITEM, COLLECTION
}
