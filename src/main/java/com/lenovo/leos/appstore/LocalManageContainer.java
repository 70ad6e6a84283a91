/*
 * Hosts the app-management screen: four child activities (downloads, updatable apps, installed
 * apps, favorites) are started through the local activity manager, and their decor views become
 * the pages of a swipeable pager with a title indicator. createActivityImpl reads the launching
 * intent (shortcut flag, notify flag, page extra or data URI) to pick the first page and referer.
 * It then schedules the local data load after one second and the page list after 500 ms, and
 * starts a background fetch of the uninstall-feedback list. The static currPosition tracks the
 * selected page through page changes, onNewIntent and onResume, where the matching adapter in
 * LocalManageData is redrawn. Each page change reports a new referer and page name to Tracer and
 * LeApp, and the updatable page may show an auto-update popup five seconds later.
 */
package com.lenovo.leos.appstore;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.ams.LocalManageUninstallFeedbackItemlistRequest;
import com.lenovo.leos.appstore.activities.NotifyHelperActivity;
import com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity;
import com.lenovo.leos.appstore.activities.view.HeaderView;
import com.lenovo.leos.appstore.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.activities.view.LeViewPager;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.update.AutoUpdateUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.net.HttpReturn;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class LocalManageContainer extends BaseActivityGroup {
	private static final String TAG = "LocalManageContainer";

	/**
	 * Index of the page on screen (0 downloads, 1 updatable, 2 installed, 3 favorites). It is
	 * written on creation, on page selection and in onNewIntent, and read by updateViews and the
	 * tracing calls; being static, it is shared by every instance.
	 */
	static int currPosition = 1;
	/**
	 * Set true at the end of createActivityImpl and back to false in destroyActivityImpl.
	 */
	public static boolean isInLocalManager = false;

	LeViewPager mViewPage;
	private LeTitlePageIndicator mTitlePageIndicator;
	private List<View> mPageList;
	/**
	 * getCount reads mPageList, which exists only after loadPageList, so the pager is given this
	 * adapter only once that list is built.
	 */
	private MainPagerAdapter mPagerAdpter = new MainPagerAdapter();
	// 标记当前页页位置。
	private int mWhichPage = 2;
	/**
	 * Filled with four titles in createActivityImpl; index i is the title of page i, read by the
	 * adapter's getTitle.
	 */
	private static String[] titles;

	/**
	 * 页面加载中视图。
	 */
	private View pageLoadingView;
	
	
	/**
	 * A pending page switch requested by a notification is applied once and its flag cleared. Then
	 * the current page's adapter has its pop-view flags reset and is redrawn; a page whose adapter
	 * has not been created yet is skipped.
	 */
	private void updateViews() {
		if (NotifyHelperActivity.isNotifyChangePage()) {
			mViewPage.setCurrentItem(NotifyHelperActivity.getWhichPage());
			currPosition = NotifyHelperActivity.getWhichPage();
			NotifyHelperActivity.setNotifyChangePage(false);
		}
		switch (currPosition) {
			case 0:
				if (LocalManageData.getDownloadManageAdapter() != null) {
					LocalManageData.getDownloadManageAdapter().initPopViewFlagMap();
					LocalManageData.getDownloadManageAdapter().notifyDataSetChanged();
				}
				return;
				
			case 1:
				if (LocalManageData.getCanUpdateAdapter() != null) {
					LocalManageData.getCanUpdateAdapter().initPopViewFlagMap();
					LocalManageData.getCanUpdateAdapter().notifyDataSetChanged();
				}
				return;
			case 2:
				if (LocalManageData.getHasInstalledAdapter() != null) {
					LocalManageData.getHasInstalledAdapter().initPopViewFlagMap();
					LocalManageData.getHasInstalledAdapter().notifyDataSetChanged();
				}
				return;
			case 3:
				if (LocalManageData.getCollectionAdapter() != null) {
					LocalManageData.getCollectionAdapter().initPopViewFlagMap();
					LocalManageData.getCollectionAdapter().notifyDataSetChanged();
				}
				return;
			case 4:
				return;
		}
	}

	
	/**
	 * Rewrites the title at index 1 with the can_update string, whatever the argument.
	 */
	public void setCanUpdateTitle(int type) {
		//可更新
		titles[1] = getString(R.string.can_update);
	}

	
	/**
	 * Starts the given activity under id in the local activity manager and returns its window's
	 * decor view to serve as a pager page; the IsFromNotify extra is passed on only while the
	 * chosen page is 2.
	 */
	private View getView(String id, Class<?> acitivtyName) {
		Intent intent = new Intent();
		intent.setClass(this, acitivtyName);
		// 是否为通知进入的标志
		if(mWhichPage == 2) {
			intent.putExtra("IsFromNotify", fromNotify);
		}
		Window w = getLocalActivityManager()
				.startActivity(id, intent);
		return w.getDecorView();
	}

	/**
	 * The order of the adds sets the page indexes that titles, getMenuCode and currPosition rely
	 * on. Runs from BackgroundLoading, after createActivityImpl has set mViewPage and
	 * pageLoadingView.
	 */
	void loadPageList() {
		mPageList = new ArrayList<View>();
		mPageList.add(getView(getString(R.string.download_manage),
				DownloadManageAcitivity.class)); // 0
		mPageList.add(getView(getString(R.string.can_update),
				CanUpdateAcitivity.class)); // 1
		mPageList.add(getView(getString(R.string.is_installed),
				HasInstalledAcitivity.class));//2
		mPageList.add(getView(getString(R.string.app_collection),
				CollectionAcitivity.class)); // 3

		mViewPage.setAdapter(mPagerAdpter);
		mViewPage.setCurrentItem(mWhichPage, false);

		mTitlePageIndicator = (LeTitlePageIndicator) findViewById(R.id.titles2);
		mTitlePageIndicator.setViewPager(mViewPage);
		mTitlePageIndicator.setCurrentItem(mWhichPage);

		mTitlePageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Tracing for the old page is paused here and resumed at the end with the
						// new page's referer.
						Tracer.pausePage();
						currPosition = position;
						if(currPosition == 0 && LocalManageData.getDownloadManageAdapter() != null) {
							LocalManageData.getDownloadManageAdapter().postDataSetChanged();
						}
						// isPopupFlag is set once the popup is shown, so it appears at most once
						// per instance.
						if (currPosition == 1 && isPopupFlag == false) {
							final LeViewPager mViewPage2= mViewPage;
							final Context applicationContext = getApplicationContext();
							LeHandler.getInstance().postDelayed(new Runnable() {
								@Override
								public void run() {
									// 仅在WIFI状态下且用户没有设置过自动更新时，才弹出此窗
									boolean isAutoUpdateSet = LeAppStoreUtil.isAutoUpdateSet();
									boolean isAutoUpdate = LeAppStoreUtil.isAutoUpdate();
									boolean isNeverRemind = InstallHelper.isEnableAutoInstall();
									// isPopupFlag is checked again because another delayed check
									// may have shown the popup during the five seconds. The popup
									// needs auto-update off and never set, Wi-Fi, and
									// isEnableAutoInstall true.
									if(!isPopupFlag && !isAutoUpdate && !isAutoUpdateSet
											&& applicationContext != null
											&& Tool.isWifi(applicationContext)
											&& isNeverRemind) {
										isPopupFlag = true;
										AutoUpdateUtil.showAutoPopupWindow(applicationContext, mViewPage2, 0.875);
									}
								}
							}, 5000);
						}
						setCanUpdateTitle(currPosition);
						referer = "magicplus://ptn/appmanager.do?page="
								+ getMenuCode(currPosition);
						LeApp.setReferer(referer);
						setCurrPageName(currPosition);
						ContentValues v = new ContentValues();
						v.put("referer", referer);
						Tracer.resumePage(v);
					}
				});
		// The listener is attached after the first setCurrentItem, so onPageSelected does not run
		// for the first page; starting on page 1 therefore schedules the same popup check here.
		if ((mWhichPage == 1) && isPopupFlag == false) {
			final LeViewPager mViewPage2= mViewPage;
			final Context applicationContext = getApplicationContext();
			LeHandler.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 仅在WIFI状态下且用户没有设置过自动更新时，才弹出此窗
					boolean isAutoUpdateSet = LeAppStoreUtil.isAutoUpdateSet();
					boolean isAutoUpdate = LeAppStoreUtil.isAutoUpdate();
					boolean isNeverRemind = InstallHelper.isEnableAutoInstall();
					if(!isAutoUpdate && !isAutoUpdateSet
							&& applicationContext != null
							&& Tool.isWifi(applicationContext) && isNeverRemind) {
						isPopupFlag = true;
						AutoUpdateUtil.showAutoPopupWindow(applicationContext, mViewPage2, 0.875);
					}
				}

			}, 5000);
		}
		NotificationUtil.getInstance(this).cancelNotify(NotificationUtil.NOTIFY_UPDATE);
		// The list is ready, so the loading placeholder is hidden.
		pageLoadingView.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		LocalManageData.releaseData();
		super.onBackPressed();
	}
	
	@Override
	protected void destroyActivityImpl() {
		isInLocalManager = false;
		(new Thread(new Runnable() {
			@Override
			public void run() {
				LeAppStoreUtil.delayGC(LocalManageContainer.this);
			}
		})).start();
	}

	/**
	 * Pages are the prebuilt views in mPageList. instantiateItem inserts the view at child index 0
	 * and returns the view itself as the key, so isViewFromObject compares identity. saveState
	 * returns null, so no pager state is kept across recreation.
	 */
	private class MainPagerAdapter extends PagerAdapter implements TitleProvider
	{

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageList.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mPageList.size();
		}

		@Override
		public String getTitle(int position) {
			return titles[position];
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageList.get(position), 0);
			return mPageList.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

	}

	@Override
	protected void createActivityImpl() {
		LocalManageDataLoad.start = System.currentTimeMillis();
		Context applicationContext = getApplicationContext();

		setContentView(R.layout.localmanage);

		HeaderView headerView = (HeaderView)findViewById(R.id.header_view);
		headerView.setBackVisible(true);
		headerView.setHeaderText(R.string.application_manage);

		// Entry order must match the page order built in loadPageList.
		titles = new String[] { getString(R.string.download_manage),//"下载管理",  
				getString(R.string.can_update),//"可更新",  
				getString(R.string.is_installed),//"已安装",  
				getString(R.string.personal_center_secondary_category_manage_favorite),//我的收藏  
		};

		// 一秒钟后载入本地管理数据
		LeApp.getBusiness0Handler().postDelayed(new RunLocalManageThread(LocalManageContainer.this), 1000);
		// Launch from a home-screen shortcut is marked by the isShortCut extra equal to 1.
		if (getIntent().getIntExtra("isShortCut", 0) == 1) {
			// 从桌面快捷方式进入
			source = "launcher";
			NotificationUtil.resetUpdateNumToSystemFlag(applicationContext);
		}

		fromNotify = getIntent().getBooleanExtra("IsFromNotify", false);
		if (fromNotify) {
			source = "notify";
		}

		// The default of -1 fails the check, so the page stays at 2 unless the extra is given.
		int whichPage = getIntent().getIntExtra("LocalManage", -1);
		if(whichPage >= 0) {
			// 非法值时保持默认页
			mWhichPage = whichPage;
		}

		// A hierarchical URI gives source and page from its query. source becomes null when that
		// parameter is absent. A digit-only page is parsed, and other names are mapped through
		// NotificationUtil. For example, "99999999999" overflows int, is logged, and keeps the
		// previous page. An opaque URI maps its scheme-specific part instead.
		Uri uri = getIntent().getData();
		if (uri != null && uri.toString().length() > 0) {
			this.referer = uri.toString();
			if (uri.isHierarchical()) {
				this.source = uri.getQueryParameter("source");
				String pageStr = uri.getQueryParameter("page");
				if(!TextUtils.isEmpty(pageStr)) {
					if(TextUtils.isDigitsOnly(pageStr)) {
						try {
							mWhichPage = Integer.parseInt(pageStr);
						} catch (NumberFormatException e) {
							LogHelper.w(TAG, "page out of range: " + pageStr);
						}
					} else {
						mWhichPage = NotificationUtil.getLocalManagerPage(pageStr);
					}
				}
			} else {
				String part = uri.getSchemeSpecificPart();
				mWhichPage = NotificationUtil.getLocalManagerPage(part);
			}
		} else {
			// With no URI the referer is built, e.g. page 2 from a shortcut gives
			// "...page=HasInstalled&fromLaucher=launcher".
			this.referer = "magicplus://ptn/appmanager.do?page="
					+ getMenuCode(mWhichPage) + "&fromLaucher=" + source;
		}
		currPosition = mWhichPage;

		mViewPage = (LeViewPager) findViewById(R.id.viewpager);

		this.findViewById(R.id.header_updatenum).setClickable(false);
		this.findViewById(R.id.header_point).setClickable(false);

		this.pageLoadingView = this.findViewById(R.id.page_loading);
		this.headerBack = (RelativeLayout) this.findViewById(R.id.header_back);
		this.headerBack.setVisibility(View.VISIBLE);
		this.headerBack.setClickable(true);
		this.headerBack.setFocusable(true);
		manage = this.findViewById(R.id.header_manage_rlayout);

		// A width of 1 plus INVISIBLE keeps the manage button in the layout while taking almost no
		// space.
		ViewGroup.LayoutParams layoutParams = manage.getLayoutParams();
		layoutParams.width = 1;
		manage.setLayoutParams(layoutParams);
		manage.setVisibility(View.INVISIBLE); // 不显示管理按钮
		// handler is created during field initialisation, so loadPageList runs 500 ms later on
		// this activity's thread.
		this.handler.postDelayed(new BackgroundLoading(), 500);
		isInLocalManager = true;
		//请求应用卸载反馈列表数据
		Thread thread = new Thread(new RequestUninstallFeedbacklistRunnable(applicationContext));
		// The feedback fetch does network I/O, so it runs on a separate thread.
		thread.start();
	}
		
	/**
	 * 初始化本地管理数据
	 */
	private class RunLocalManageThread implements Runnable {
		private Context context;
		private RunLocalManageThread(Context context) {
			this.context = context;
		}
		@Override
		public void run() {
			// Loads the local-management data with the "Init" tag; posted to the business handler
			// one second after creation.
			LocalManageDataLoad.refresh(context, "Init", false);
		}
	}

	// 延迟加载页面列表
	private class BackgroundLoading implements Runnable {
		@Override
		public void run() {
			loadPageList();
		}
	}

	/**
	 * 是否从通知进入
	 */
	private boolean fromNotify = false;
	private String source = "main"; // 进入来源
	String referer = "magicplus://ptn//appmanager.do";
	Handler handler = new Handler();

	/**
	 * Maps 0..3 to the codes used in referers and page names; any other index, such as 4 or -1,
	 * gives "".
	 */
	final String getMenuCode(int index) {
		String menuCode = "";
		if (index >= 0 && index <= 3) {
			menuCode = index == 0 ? "DownloadManager"
					: (index == 1 ? "CanUpdate"
							: (index == 2) ? "HasInstalled" : "Favorite");
		}
		return menuCode;
	}

	private String getParentPageName() {
		return "LocalManager";
	}

	final void setCurrPageName(int index) {
		String pageName = getMenuCode(index);
		LeApp.setCurrPageName(pageName);
	}

	private void setParentPageName() {
		LeApp.setParentPageName(getParentPageName());
	}
	
	boolean isPopupFlag = false;
	/**
	 * Works out the page from the new intent. A page query parameter is tried first, then the
	 * LocalManage extra defaulting to NotifyHelperActivity.getWhichPage(). A negative result falls
	 * back to 2 and one past the last page to 0, e.g. page=7 with four pages gives 0. Any
	 * exception is logged and the referer is still rebuilt from currPosition.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		mWhichPage = currPosition;
		try {
			Uri uri = intent.getData();
			if (uri != null && uri.toString().length() > 0) {
				String pageStr = uri.getQueryParameter("page");
				if(!TextUtils.isEmpty(pageStr)) {
					if(TextUtils.isDigitsOnly(pageStr)) {
						mWhichPage = Integer.parseInt(pageStr);
					} else {
						mWhichPage = NotificationUtil.getLocalManagerPage(pageStr);
					}
				} else {
					mWhichPage = intent.getIntExtra("LocalManage",
							NotifyHelperActivity.getWhichPage());
				}
			} else {
				mWhichPage = intent.getIntExtra(
						"LocalManage",
						NotifyHelperActivity.getWhichPage());
			}
			if(mWhichPage < 0) {
				// 非法值处理
				mWhichPage = 2;
			}
			if (mWhichPage >= mPagerAdpter.getCount()) {
				mWhichPage = 0;
			}

			currPosition = mWhichPage;
			// The indicator is rebound to the pager before the page is selected.
			mTitlePageIndicator.setViewPager(mViewPage);
			mTitlePageIndicator.setCurrentItem(currPosition);
		} catch (Exception e) {
			Log.e(TAG, "LocalManageContainer onNewIntent Exception", e);
		}

		referer = "magicplus://ptn/appmanager.do?page="
				+ getMenuCode(currPosition);
		
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Both the child page and the parent "LocalManager" page are paused; onResume resumes them
		// in the reverse order.
		Tracer.pausePage();
		Tracer.pausePage(getParentPageName());
		super.onPause();
	}

	@Override
	public void onResume() {
		// Redraws the visible list and cancels the unfinished-download notification. It then
		// restores the referer and parent name, and resumes tracing for the parent page and the
		// current child page.
		updateViews();
		NotificationUtil.getInstance(this).cancelNotify(NotificationUtil.NOTIFY_UNFINISHED);
		LeApp.setReferer(referer);
		setParentPageName();
		ContentValues v = new ContentValues();
		v.put("referer", referer);
		Tracer.resumePage(getParentPageName(), v);
		setCurrPageName(currPosition);
		Tracer.resumePage(v);
		super.onResume();
	}

	private View headerBack = null;
	private View manage = null;

	/**
	 * Fetches the uninstall-feedback list through AmsSession. On HTTP 200 it caches the response
	 * body as a string in the private preferences file FEEDBACK_ITEM_LIST, under a key of the same
	 * name. Any other code leaves the previous cache untouched.
	 */
	public static class RequestUninstallFeedbacklistRunnable implements Runnable {
		private Context context;

		private static final String TAG = "RequestUninstallFeedbacklistRunnable";
		/**
		 * 本地缓存文件名
		 */
		public static final String FEEDBACK_ITEM_LIST = "feedbackItemlist"; //$NON-NLS-1$

		/**
		 * 构造方法。
		 * 
		 * @param context
		 */
		public RequestUninstallFeedbacklistRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			LocalManageUninstallFeedbackItemlistRequest request = new LocalManageUninstallFeedbackItemlistRequest();
			HttpReturn hr = AmsSession.execute(context, request, null);
			LogHelper.i(TAG, "RequestUninstallFeedbacklistRunnable:" + hr.toString());
			// The body is decoded with the platform default charset before the status is checked.
			String responseStr = new String(hr.getBytes());
			if (hr.getCode() == 200) {
				// Locking on the class keeps concurrent runs from interleaving their preference
				// writes.
				synchronized (RequestUninstallFeedbacklistRunnable.class) {
					SharedPreferences prefer = context
							.getSharedPreferences(FEEDBACK_ITEM_LIST, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefer.edit();
					editor.putString(FEEDBACK_ITEM_LIST, responseStr);
					// commit writes synchronously, which is acceptable here because this runs off
					// the UI thread.
					editor.commit();
				}
			}
		}

		
	}
	
}
