/*
 * Runs once the service is bound: stores it on the fragment, then signals onDataReady.
 */
package com.lenovo.anyshare;

class FragmentServiceCallback implements Task {
	final BaseFragment2 fragment;
	
	FragmentServiceCallback(BaseFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.service = ServiceHolder.get();
		this.fragment.onDataReady();
	}
}
