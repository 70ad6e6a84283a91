package com.lenovo.apkmgr.installed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The APK manager's pages (not installed / installed), one per browser of BrowsersHolder.
 */
public class ApkPagerAdapter extends PagerAdapter {
	private final BrowsersHolder mBrowsersHolder;

	public ApkPagerAdapter(ViewPager viewPager) {
		mBrowsersHolder = new BrowsersHolder(viewPager.getContext());
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return mBrowsersHolder.getBrowserCount();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page = mBrowsersHolder.getBrowser(position).getView(position, (ViewGroup) container);
		((ViewGroup) container).addView(page, 0);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
