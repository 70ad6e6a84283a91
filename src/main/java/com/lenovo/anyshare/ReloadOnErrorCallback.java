/*
 * When called, reports a failed load to its owner, whatever exception is passed.
 */
package com.lenovo.anyshare;

class ReloadOnErrorCallback extends ErrorCallback {
	final ServiceOwner holder;
	
	ReloadOnErrorCallback(ServiceOwner holder) {
		this.holder = holder;
	}

	@Override
	public void callback(Exception e) {
		this.holder.onLoadFailed();
	}
}
