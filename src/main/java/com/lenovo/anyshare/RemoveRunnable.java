/*
 * Removes the stored position from the adapter, skipping it when the list has shrunk so that the
 * position is past its end.
 */
package com.lenovo.anyshare;

class RemoveRunnable implements Runnable {
	final RemoveAnimationListener listener;
	
	RemoveRunnable(RemoveAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if ((this.listener.fragment.adapter.getCount() > 0)
				&& (this.listener.position < this.listener.fragment.adapter.getCount()))
			this.listener.fragment.adapter.removeItemAt(this.listener.position);
	}
}
