/*
 * Callbacks for a transfer item being added, removed or updated.
 */
package com.lenovo.anyshare;

public abstract interface ItemListener {
	public abstract void onItemAdded(TransferItem item);

	public abstract void onItemRemoved(TransferItem item);

	public abstract void onItemUpdated(TransferItem item);
}
