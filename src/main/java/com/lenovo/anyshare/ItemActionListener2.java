package com.lenovo.anyshare;

/**
 * 历史记录项事件监听
 */
public interface ItemActionListener2 {

    /**
     * 历史记录项的更新
     *
     * @param itemView
     *            HistoryItemView3
     * @param removeFile
     *            boolean
     */
	void onItemUpdate(HistoryItemView3 itemView, boolean removeFile);

	/**
	 * Called with the record to send or receive again.
	 */
	void onItemResend(HistoryRecord record);
}
