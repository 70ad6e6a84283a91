/*
 * Shows the subscription screen as a set of swipeable list pages with a title indicator above
 * them. createActivityImpl sets up the header and the views, then calls loadPageList. loadPageList
 * builds the menu items and puts one SubscribeListView per valid item into the parallel lists
 * mMenuItemList and mPageList, picks the start page and wires up the pager. Pages load lazily: the
 * current page loads when scrolling settles, its neighbours are paused when a drag starts, and
 * every page is paused if the activity stays paused. The referer and page names sent to LeApp and
 * Tracer carry the menu code of the current page.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.activities.view.PageLoadingView;
import com.lenovo.leos.appstore.activities.view.SubscribeListView;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscribeContainer extends BaseActivityGroup {
	static final String TAG = "SubscribeContainer";

	/**
	 * Index of the page the user is on. The scroll listener and onResume both use it to index
	 * mPageList.
	 */
	int currPosition = 0;
	private LeTitlePageIndicator mTitleIndicator;
	private ViewPager mViewPage;
	/**
	 * Page views by position, kept in step with mMenuItemList. The adapter reuses these views
	 * instead of creating new ones.
	 */
	List<View> mPageList = new ArrayList<View>();
	private PagerAdapter mPagerAdpter = new MainPagerAdapter();
	/**
	 * Start page. -1 means none is chosen yet, so loadPageList falls back to the item with the
	 * lowest positive default order.
	 */
	private int mWhichPage = -1;
	/**
	 * Menu code of a page to open. When it matches an item, it overrides mWhichPage.
	 */
	private String mPageId = null;
	private List<MenuItem5> mMenuItemList = new ArrayList<MenuItem5>();
	private AppType5 at5 = new AppType5("-1", "subscribe", "subscribe");
	private PageLoadingView pageLoadingView;
	String referer = "magicplus://ptn/page.do?param=subscribe";

	/**
	 * Serves the prebuilt views in mPageList, with titles from mMenuItemList, so both lists must
	 * be filled before setAdapter.
	 */
	private class MainPagerAdapter extends PagerAdapter implements TitleProvider {

		/**
		 * Only detaches the page view. The view stays in mPageList so instantiateItem can add it
		 * again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(mPageList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public String getTitle(int position) {
			if (position >= 0 && position < mMenuItemList.size()) {
				return mMenuItemList.get(position).getName();
			}
			return "";
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = mPageList.get(position);
			try {
				// The same view object comes back each time its page is shown, so it is first
				// removed from any old parent. ViewGroup.addView throws if the child still has a
				// parent.
				ViewGroup vp = (ViewGroup) (view.getParent());
				if (vp != null) {
					vp.removeView(view);
				}
				((ViewGroup) container).addView(view);
			} catch (Exception e) {
				LogHelper.e(TAG, "instantiateItem", e);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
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

	/**
	 * Each page's referer is the base subscribe referer with the item's menu code appended, for
	 * example &menuCode=app.
	 */
	private View getListView(MenuItem5 mi5) {
		SubscribeListView listView = new SubscribeListView(this);
		listView.setContent(mi5);
		String curReferer = "magicplus://ptn/page.do?param=subscribe&menuCode=" + mi5.getCode();
		listView.setReferer(curReferer);
		return listView;
	}

	/**
	 * Returns "default" for an index outside the menu list, for example -1 or any index on an
	 * empty list.
	 */
	final String getMenuCode(int pos) {
		String menuCode = "default";
		if (pos >= 0 && pos < mMenuItemList.size()) {
			menuCode = mMenuItemList.get(pos).getCode();
		}
		return menuCode;
	}

	private String getParentPageName() {
		return "subscribe";
	}

	/**
	 * Clamps the position into 0..count-1. With one page, both -1 and 5 become 0; with no pages
	 * the result is -1.
	 */
	private int revisePosition(int pos) {
		if (pos < 0) {
			pos = 0;
		}
		if (pos >= mPagerAdpter.getCount()) {
			pos = mPagerAdpter.getCount() - 1;
		}
		return pos;
	}

	/**
	 * The page name is "subscribe" followed by the menu code, for example "subscribeapp" for the
	 * app tab.
	 */
	final void setCurrPageName(int pos) {
		String code = getMenuCode(pos);
		String pageName = getParentPageName() + code;
		LeApp.setCurrPageName(pageName);
	}

	private void setParentPageName() {
		String pn = getParentPageName() ;
		LeApp.setParentPageName(pn);
	}

	@Override
	protected void createActivityImpl() {
		LeApp.setReferer(referer);
		setContentView(R.layout.gift_container);
		at5.setName(getResources().getString(R.string.setting_windown_my_subscribe));
		// 设置头部
		TextView tv = (TextView) findViewById(R.id.header_title);
		if (TextUtils.isEmpty(at5.getName())) {
			tv.setText(R.string.setting_windown_my_subscribe);
		} else {
			tv.setText(at5.getName());
		}

		mTitleIndicator = (LeTitlePageIndicator) findViewById(R.id.titles2);
		mViewPage = (ViewPager) findViewById(R.id.viewpager);
		
		pageLoadingView = (PageLoadingView) findViewById(R.id.page_loading);
		pageLoadingView.setVisibility(View.GONE);

		loadPageList(); 
	}

	@Override
	protected void destroyActivityImpl() {
	}
	
	/**
	 * Back is consumed on both press and release, so the base class never sees it. finish runs
	 * only on the press.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					this.finish();
				} catch (Exception e) {
				}
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Matches menu codes case-insensitively and returns the first matching index. Returns -1 when
	 * the list is null, empty or has no match. menuCode must not be null.
	 */
	int findPageIndex(List<MenuItem5> list, String menuCode) {
		int retValue = -1;
		if (list == null || list.size() == 0) {
			return retValue;
		}
		int N = list.size();
		for (int i = 0; i < N; i++) {
			String code = list.get(i).getCode();
			if (menuCode.equalsIgnoreCase(code)) {
				retValue = i;
				break;
			}
		}
		return retValue;
	}

	void loadPageList() {
		long time = System.currentTimeMillis();
		List<MenuItem5> OfflineMenuList = new ArrayList<MenuItem5>();
		Collections.sort(OfflineMenuList);
		mMenuItemList.clear();
		mPageList.clear();
		try {
			// The only menu item built here is the local app tab, with default order 1.
			MenuItem5 recommondMi = new MenuItem5();
			recommondMi.setCode("app");
			recommondMi.setName(getString(R.string.my_subscirbe_app));
			OfflineMenuList.add(recommondMi);//第一个tab永远是应用
			recommondMi.setDefaultMenuOrder(1);
			int NN = OfflineMenuList.size();
			int mostLeftPage = -1;
			int mostLeftOrder = Integer.MAX_VALUE;
			int j = 0;
			for (int i = 0; i < NN; i++) {
				MenuItem5 mi = OfflineMenuList.get(i);
				String name = mi.getName();
				String menuCode = mi.getCode();
				// Items without a name or code get no page. j counts only the pages actually
				// added, so mostLeftPage indexes mPageList rather than the source list.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(menuCode)) {
					continue;
				}
				mMenuItemList.add(mi);
				View listView = getListView(mi);
				mPageList.add(listView);

				int order = mi.getDefaultMenuOrder();
				// Keeps the lowest positive order. With the single app item of order 1,
				// mostLeftPage becomes 0.
				if (order > 0 && order < mostLeftOrder) {
					mostLeftOrder = order;
					mostLeftPage = j;
				}
				j++;
			}

			if (mWhichPage < 0) {
				if (mostLeftPage >= 0) {
					mWhichPage = mostLeftPage;
				}
			}
			if (!TextUtils.isEmpty(mPageId)) {
				int newWhich = findPageIndex(mMenuItemList, mPageId);
				if (newWhich >= 0) {
					mWhichPage = newWhich;
				}
			}

			mViewPage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// On failure the pager is hidden, but the steps below still run on whatever pages were
			// already added.
			mViewPage.setVisibility(View.GONE);
		} 
		// Clamped before it is used as an index. The referer and the indicator then follow the
		// chosen page.
		mWhichPage = revisePosition(mWhichPage);
		currPosition = mWhichPage;
		referer = "magicplus://ptn/page.do?param=subscribe"
				+ "&menuCode=" + getMenuCode(currPosition);
		LeApp.setReferer(referer);
		mViewPage.setAdapter(mPagerAdpter);
		mTitleIndicator.setViewPager(mViewPage);
		mTitleIndicator.setCurrentItem(mWhichPage);

		// Loads the start page through LeHandler 250 ms later. Other pages load in the idle scroll
		// state below.
		if (mPageList.size() > mWhichPage) {
			View loadView = mPageList.get(mWhichPage);
			if (loadView != null && loadView instanceof IViewLazyLoad) {
				final IViewLazyLoad iviewLazyLoad = (IViewLazyLoad) loadView;
				LeHandler.getInstance().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						iviewLazyLoad.initForLoad();
					}
				}, 250);
			}
		}
		mTitleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// Relies on onPageSelected having already updated currPosition to the settled
				// page.
				case ViewPager.SCROLL_STATE_IDLE:
					// 载入当前View的内容
					View view = mPageList.get(currPosition);
					if (view != null && view instanceof IViewLazyLoad) {
						IViewLazyLoad iviewLazyLoad = (IViewLazyLoad) view;
						iviewLazyLoad.initForLoad();
					}
					break;
				// When a drag starts, both neighbours of the current page are freed. They load
				// again through initForLoad when they next become current at idle.
				case ViewPager.SCROLL_STATE_DRAGGING:
					// 前一个View释放内存 释放前一个View的内存
					if (currPosition - 1 >= 0) {
						View prevView = mPageList.get(currPosition - 1);
						if (prevView != null && prevView instanceof IViewLazyLoad) {
							IViewLazyLoad iviewLazyLoad = (IViewLazyLoad) prevView;
							iviewLazyLoad.pause();
						}
					}
					// 后一个View释放内存 释放后一个View的内存
					if (currPosition + 1 < mPageList.size()) {
						View nextView = mPageList.get(currPosition + 1);
						if (nextView != null && nextView instanceof IViewLazyLoad) {
							IViewLazyLoad iviewLazyLoad = (IViewLazyLoad) nextView;
							iviewLazyLoad.pause();
						}
					}
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// currPosition always updates. The referer changes only for pages that support
				// lazy loading.
				currPosition = position;
				// 取当前的View
				View view = mPageList.get(currPosition);
				if (view != null) {
					if (view instanceof IViewLazyLoad) {
						referer = "magicplus://ptn/page.do?param=subscribe";
						int pos = currPosition;
						referer = referer + "&menuCode=" + getMenuCode(pos);
						LeApp.setReferer(referer);
					}
				}
			}
		});
		LogHelper.i(TAG, "loadPageList cost : " + (System.currentTimeMillis() - time));		
		LogHelper.i(TAG, "loadPageList end @" + Tracer.getTick());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The header back button opens Main before finishing, unlike the hardware back key, which
		// only finishes.
		case R.id.header_back:// 返回按钮
			startActivity(new Intent(this, Main.class));
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		// Runs 100 ms later on the main handler. It pauses every lazy page only if onResume has
		// not cleared mPendingReset in the meantime, so a quick pause and resume keeps the page
		// contents.
		Runnable resetTask = new Runnable() {
			@Override
			public void run() {
				// 仍在暂停中时释放各页的内容
				if (mPendingReset) {
					mPendingReset = false;
					for (View view : mPageList) {
						if (view instanceof IViewLazyLoad) {
							((IViewLazyLoad) view).pause();
						}
					}
				}
			}
		};
		LeApp.getMainHandler().postDelayed(resetTask, 100);
		mPendingReset = true;
		Tracer.pausePage();
		String pageName = getParentPageName();
		Tracer.pausePage(pageName);
		super.onPause();
	}
	
	/**
	 * Set by onPause. Cleared by the delayed reset task, or by onResume when the current page
	 * supports lazy loading.
	 */
	boolean mPendingReset = false;

	/**
	 * Expects currPosition to index an existing page. Only the current page is resumed; the others
	 * reload at idle after a swipe.
	 */
	@Override
	public void onResume() {
		//载入当前View的内容
		View view = mPageList.get(currPosition);
		if (view instanceof IViewLazyLoad) {
			IViewLazyLoad iviewLazyLoad = (IViewLazyLoad) view;
			iviewLazyLoad.resume();
			mPendingReset = false;
		}
		LeApp.setReferer(referer);
		setParentPageName();
		// Tracer gets two resume calls with the same referer: one for the parent name "subscribe"
		// and one after the current page name is set.
		ContentValues values = new ContentValues();
		values.put("referer", referer);
		String pn = getParentPageName();
		Tracer.resumePage(pn, values);
		setCurrPageName(currPosition);
		Tracer.resumePage(values);

		super.onResume();
	}
}
