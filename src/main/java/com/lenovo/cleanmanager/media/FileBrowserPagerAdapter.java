/*
 * Feeds the browsers of a BrowsersHolder to a ViewPager. The page count and titles come from the
 * holder, and each page view is built by the browser at that position and then added to the
 * container. No pager state is saved or restored.
 */
package com.lenovo.cleanmanager.media;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class FileBrowserPagerAdapter extends PagerAdapter {
	private BrowsersHolder mBrwosersHolder;
	private final ViewPager mViewPager;
	
	public FileBrowserPagerAdapter(ViewPager viewPager) {
		mViewPager = viewPager;
		mBrwosersHolder = new BrowsersHolder(mViewPager.getContext());
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return mBrwosersHolder.getBrowserSize();
	}
	
	public CharSequence getPageTitle(int position) {
		// getBrowser returns null outside 0 to count-1, so this relies on the pager asking only
		// for valid positions.
		return mBrwosersHolder.getBrowser(position).getTitle();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page = mBrwosersHolder.getBrowser(position).getView(position, (ViewGroup) container);
		
		((ViewGroup) container).addView(page, 0);
		
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key object.
		return view.equals(object);
	}

	public void onBackPressed(){
		mBrwosersHolder.getAudioBrowser().onChanged();
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
