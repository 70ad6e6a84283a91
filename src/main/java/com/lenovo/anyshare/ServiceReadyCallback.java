/*
 * Once the service is bound, stores it on the owner, then signals onDataReady.
 */
package com.lenovo.anyshare;

class ServiceReadyCallback implements Task {
	final ServiceOwner holder;
	
	ServiceReadyCallback(ServiceOwner holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		this.holder.service = ServiceHolder.get();
		this.holder.onDataReady();
	}
}
