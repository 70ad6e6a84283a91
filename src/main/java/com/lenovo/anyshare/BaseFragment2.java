/*
 * Base fragment that binds to a shared service once its view is created and unbinds it on destroy.
 * The bind callback stores the service in the protected field and then calls onDataReady, so
 * subclasses can rely on service only from that hook on.
 */
package com.lenovo.anyshare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment2 extends Fragment {
	protected AccountProfile service;

	private void bindService() {
		ServiceHolder.bind(getActivity().getApplicationContext(),
				new FragmentServiceCallback(this));
	}

	private void unbindService() {
		this.service = null;
		ServiceHolder.unbind(getActivity().getApplicationContext());
	}

	public abstract void onDataReady();

	// Returns true when the view was clicked less than a second ago; the click time is kept in the view's tag.
	protected boolean isFastClick(View view) {
		try {
			Object tag = view.getTag();
			// A null tag reads as time zero, so a first click is never fast; a tag of any other
			// type throws and ends in false.
			long lastClickTime = tag == null ? 0L : ((Long) tag).longValue();
			long now = System.currentTimeMillis();
			if (now - lastClickTime < 1000L) {
				return true;
			}

			view.setTag(now);
			return false;

		} catch (Exception e) {
		}
		return false;
	}

	public void onDestroy() {
		unbindService();
		super.onDestroy();
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindService();
	}
}
