/*
 * Mirrors the view pager's movement onto the pagers' title bar: scroll state, the scroll fraction
 * between pages and the newly selected page are passed straight through, so the tab indicator
 * follows swipes.
 */
package com.lenovo.anyshare;

import android.support.v4.view.ViewPager;

import com.lenovo.anyshare.content.ContentPagers;

public class ContentPagesChangeListener implements ViewPager.OnPageChangeListener {
	final ContentPagers pagers;
	
	public ContentPagesChangeListener(ContentPagers pagers) {
		this.pagers = pagers;
	}

	public void onPageScrollStateChanged(int state) {
		ContentPagers.getTitleBar(this.pagers).setState(state);
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		ContentPagers.getTitleBar(this.pagers).onPageScrolled(position, positionOffset);
	}

	public void onPageSelected(int position) {
		ContentPagers.getTitleBar(this.pagers).setCurrentItem(position);
	}
}
