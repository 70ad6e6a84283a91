package com.lenovo.anyshare;

/**
 * The kind of placeholder row, read through HistoryPlaceholderItem.getType().
 */
public enum HistoryItemType {
    /**
     * HISTORY_MORE
     * <p>
     * Used by more placeholder item
     * </p>
     */
    HISTORY_MORE,

    /**
     * HISTORY_TIP
     * <p>
     * Used by tip placeholder item
     */
    HISTORY_TIP,

    /**
     * HISTORY_PADDING
     * <p>
     * Used by padding placeholder item
     */
    HISTORY_PADDING;
}
