/*
 * Tab actions: switch to a page, or set a page's checked state.
 */
package com.lenovo.anyshare;

public abstract interface PagerTabListener {
	public abstract void selectPage(int index);

	public abstract void setPageChecked(int index, boolean checked);
}
