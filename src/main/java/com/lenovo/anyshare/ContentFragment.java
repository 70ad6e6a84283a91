/*
 * Fragment base that adds load, unload and release hooks; onLoad does nothing by default.
 */
package com.lenovo.anyshare;

public abstract class ContentFragment extends BaseFragment2 {

	public void onLoad() {
	}

	public abstract void onUnload();

	public abstract void onRelease();
}
