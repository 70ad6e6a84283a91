/*
 * Hosts the app store's main screen: a swipeable pager of store pages, a search header with a
 * hot-tag grid, a settings sidebar and an exit dialog. createActivityImpl reads which page to open
 * from the launching intent. onStart then calls loadContents, which fetches the page list on a
 * background handler and passes it back to loadPageList on the main thread. loadPageList builds or
 * reuses one view per menu code in mViewPageMap and fills mPageList, which MainPagerAdapter shows;
 * mMenuItemList and mPageCode share its order. currPosition links switchToPage, onNewIntent,
 * onResume and the referer and page-name tracking.
 */
package com.lenovo.leos.appstore;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.lenovo.leos.ams.AllPageContentResponse;
import com.lenovo.leos.appstore.activities.view.CategoryView;
import com.lenovo.leos.appstore.activities.view.ExitConfirmDialog;
import com.lenovo.leos.appstore.activities.view.FeaturedView;
import com.lenovo.leos.appstore.activities.view.HeaderView;
import com.lenovo.leos.appstore.activities.view.LeSearchTagGridView;
import com.lenovo.leos.appstore.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.activities.view.LeViewPager;
import com.lenovo.leos.appstore.activities.view.MainCategoryView;
import com.lenovo.leos.appstore.activities.view.PageLoadingView;
import com.lenovo.leos.appstore.activities.view.SingleListView;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.common.mode.HotLabel;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.ui.Loft;
import com.lenovo.leos.appstore.update.UpdateUtil;
import com.lenovo.leos.appstore.utils.ApplicationUtils;
import com.lenovo.leos.appstore.utils.AppstoreUpdateUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.SysProp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.net.NetworkUtil;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main extends BaseActivityGroup {
	
	static final String TAG = "Main";

	/**
	 * Receives the hot-search message that onStart sends one second after the first start. It
	 * fills the tag grid only if the grid is on screen, and passes 1 as the height argument.
	 */
	Handler amsSessionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AMSTask.MSG_GETHOTSEARCH) {
				List<HotLabel> hotLabelList = HotLabel.getHotLabelList();
				if (gridView.isShown()) {
					gridView.initHotTag(hotLabelList, 1);
				}
			}
		}
	};

	/**
	 * Keyboard states worked out by the grid's resize listener and handled in handleKeybord.
	 */
	private static final int KEYBOARD_GONE = 1;
	private static final int KEYBOARD_VISIBLE = 2;

	/**
	 * Index in mPageList of the page now shown. It stays -1 until loadPageList or onNewIntent sets
	 * it from mWhichPage.
	 */
	private int currPosition = -1;
	/**
	 * The page asked for, as a pager index. It comes from the "Main" intent extra, a numeric
	 * cmmap_id, the smallest default menu order or a matched mPageId. revisePosition clamps it
	 * before use.
	 */
	private int mWhichPage = -1;
	/**
	 * A non-numeric page code from the launch URI; loadPageList matches it against menu codes,
	 * ignoring case.
	 */
	private String mPageId = null;
	private List<View> mPageList = new ArrayList<View>();
	/**
	 * Caches one view per menu code across reloads, so a later response reuses existing views for
	 * known codes. Only onDestroy clears it.
	 */
	private Map<String, View> mViewPageMap = new HashMap<String, View>();
	private PagerAdapter mPagerAdpter = new MainPagerAdapter();
	/**
	 * mMenuItemList and mPageCode are rebuilt together, so index i in one matches index i in the
	 * other.
	 */
	private List<MenuItem5> mMenuItemList = new ArrayList<MenuItem5>();
	private List<String> mPageCode = new ArrayList<String>();

	SettingWindow settingWindow = null;
	private ViewModelChangedReceiver mViewModelChangedReceiver = new ViewModelChangedReceiver();

	private LeTitlePageIndicator mTitlePageIndicator;
	ViewPager mViewPage;

	/**
	 * Launch source passed to Tracer.startMain. It may become "notify", or the URI's "source"
	 * parameter, which is null when that parameter is absent.
	 */
	private String source = "launcher";
	/**
	 * Current referer URI. It is rebuilt from the menu code on each page switch and handed to
	 * LeApp.
	 */
	String referer = "magicplus://ptn/page.do?param=main";

	Context mContext;

	/**
	 * Makes the startup work in onStart run only once per activity; onDestroy sets it back to
	 * false.
	 */
	private boolean isInited = false;
	protected static final int NETWORK_SET_RequestCode = 1;
	/**
	 * Dialog id handled by onCreateDialog; the arguments must carry an "UpdateInfo" entry.
	 */
	public static final int UPDATE_DIALOG = 0;// 自动更新

	Button mSettingUpdateNum;
	Button mHeaderUpdateNum;
	private View mHeaderRedPoint;

	private HeaderView header;

	PageLoadingView pageLoadingView;
	private Button refreshButton;
	private LeSearchTagGridView gridView;
	private AnimationLayout animationLayout;

	/**
	 * Refresh view shown when no page can be displayed; its refresh button forces a reload.
	 */
	View errorRefresh;

	private void doClean() {
		ImageUtil.free();
		SilentInstallAssistant.freeInstance();
		clearLeAppStore();
	}

	/**
	 * Builds and shows the exit dialog. It offers an install option only for a saved store update
	 * whose server version code is above the installed one and whose file has finished
	 * downloading. In that case the info is pointed at the local file. Example: installed 50,
	 * saved "52", download complete, so the option is shown. A version string that does not parse
	 * leaves -1, so no option appears.
	 */
	private void exitConfirm() {//
		boolean hasGhostUpdate = false;
		UpdateInfo ghostUpdateInfo = UpdateUtil.getSavedUpdateInfo();
		String pkgName = Main.this.getPackageName();
		if (ghostUpdateInfo != null) {
			int serverVersionCode = -1;
			try {
				serverVersionCode = Integer.parseInt(ghostUpdateInfo.getAppVersionCode());
			} catch (Exception e) {
			}
			int appCurrentVersionCode = Tool.getAppStoreVersionCode(mContext);
			if (appCurrentVersionCode < serverVersionCode) {
				if (DownloadUtil.isGhostDownloadComplete(pkgName, serverVersionCode + "", 0)) {
					ghostUpdateInfo.setFileUrl(DownloadUtil.getGhostDownloadFilePath(pkgName, serverVersionCode + ""));
					ghostUpdateInfo.setUpgradeFileDownloaded(true);
					ghostUpdateInfo.setUpdate("1");
					hasGhostUpdate = true;
				}
			}
		}
		final UpdateInfo updateInfo = ghostUpdateInfo;

		int downloadNum = NotificationUtil.getDownloadNeedHandleCount(mContext);
		String confirmMsg = null;
		// With background data disabled, any pending downloads are paused and a warning replaces
		// the normal text. Otherwise the message includes the number of unfinished downloads when
		// there are any.
		if (!SysProp.isBgDataEnable(this)) {
			if (downloadNum > 0) {
				DownloadHelpers.pauseAllDownload(mContext);
			}
			confirmMsg = this.getString(R.string.bg_data_disable_warning);
		} else if (downloadNum > 0) {
			confirmMsg = this.getString(R.string.message_exit_application_with_unfinish_task, downloadNum);
		} else {
			confirmMsg = this.getString(R.string.message_exit_application);
		}

		// 加入应用升级的提示
		final boolean isGhostUpdate = hasGhostUpdate;
		// Confirm installs the update only when the box is checked and a finished download was
		// found, then finishes the activity in either case.
		new ExitConfirmDialog.Builder(this).setMessage(confirmMsg).setconfirmButton(new ExitConfirmDialog.OnClickListener() {
			@Override
			public void onClick(ExitConfirmDialog dialog, boolean isChecked) {
				dialog.dismiss();

				if (isChecked && isGhostUpdate) {
					LocalManageTools.installUpdate("exit|ewifi", updateInfo, true);
				}
				finish();
			}
		}).setOptionVisible(hasGhostUpdate).create().show();

	}

	/**
	 * On GONE it hides the tag grid and moves focus off the search field back to the header. On
	 * VISIBLE it fills the grid with hot tags at the given height, once, and only when tags exist.
	 */
	final void handleKeybord(int status, int height) {
		switch (status) {
		case KEYBOARD_GONE:
			gridView.setVisibility(View.GONE);
		    header.doRemoveFocusAction();
			header.requestFocus();
			break;
		case KEYBOARD_VISIBLE:
			List<HotLabel> hotLabelList = HotLabel.getHotLabelList();
			if (!hotLabelList.isEmpty()) {
				if (!gridView.isInitedData()) {
					gridView.initHotTag(hotLabelList, height);
				}
			}
			break;
		}
	}

	/**
	 * Skips fetching when the adapter already holds more than one page and no reload is forced; it
	 * just shows the pager. Otherwise it shows the loading view and queues a background load. When
	 * the network is down it uses the variant that reads only cached contents.
	 */
	private void loadContents(boolean forceLoad) {
		errorRefresh.setVisibility(View.GONE);
		if (mPagerAdpter != null && mPagerAdpter.getCount() > 1 && !forceLoad) {
			mViewPage.setVisibility(View.VISIBLE);
			pageLoadingView.setVisibility(View.GONE);
		} else {
			LogHelper.i(TAG, "loadContents start @" + Tracer.getTick());
			long startTime = System.currentTimeMillis();
			pageLoadingView.setVisibility(View.VISIBLE);
			if (!Tool.isNetworkAvailable(this)) {
				loadPageContentsOffline(this);
			} else {
				loadPageContentsCached(Main.this);
			}
			LogHelper.d(TAG, "loadContents cost : " + (System.currentTimeMillis() - startTime));
			LogHelper.i(TAG, "loadContents end @" + Tracer.getTick());
		}
	}

	/**
	 * Runs on the main thread with a response from one of the loaders. It rebuilds the menu lists
	 * and page views, picks and clamps the starting page, and updates visibility, referer and
	 * adapter. It finishes the activity if the pager or indicator views are missing.
	 */
	final void loadPageList(final AllPageContentResponse response, final boolean isCache) {
		LogHelper.i(TAG, "loadPageList(cache:" + isCache + ")@" + Tracer.getTick());
		long startTime = System.currentTimeMillis();
		if (mTitlePageIndicator != null && mViewPage != null) {
			Map<String, View> pageMap = loadPageMap(Main.this, response, isCache);
			int minOrder = Integer.MAX_VALUE;
			int whichMinPage = -1;

			// Only a response with at least two items rebuilds the menus; a null or smaller
			// response keeps the existing mPageList.
			if (response != null && response.getItemCount() > 1) {
				mMenuItemList.clear();
				mPageCode.clear();
				List<MenuItem5> itemList5 = new ArrayList<MenuItem5>(response.getItemList());
				// Sorts a copy by MenuItem5's natural order, so the response's own list is left
				// untouched.
				Collections.sort(itemList5);

				int menuSize = itemList5.size();
				int menuJ = 0;
				try {
					// get default menu.
					for (int k = 0; k < menuSize; k++) {
						MenuItem5 menuItem5 = itemList5.get(k);
						String itemName = menuItem5.getName();
						String itemCode = menuItem5.getCode();
						if (!TextUtils.isEmpty(itemName) && !TextUtils.isEmpty(itemCode)) {
							mMenuItemList.add(menuItem5);
							mPageCode.add(itemCode);

							// menuJ counts only the items that are kept, so whichMinPage is an
							// index into mMenuItemList. Example: kept items with orders 0, 3, 2
							// give minOrder 2 and page 2. Orders of zero or below are ignored.
							int defaultMenumOrder = menuItem5.getDefaultMenuOrder();
							if (defaultMenumOrder > 0 && defaultMenumOrder < minOrder) {
								minOrder = defaultMenumOrder;
								whichMinPage = menuJ;
							}
							menuJ++;
						}
					}
					// A page already chosen by the intent wins over the default menu; a matching
					// mPageId overrides both.
					if (mWhichPage < 0 && whichMinPage >= 0) {
						mWhichPage = whichMinPage;
					}

					if (!TextUtils.isEmpty(mPageId)) {
						int index = findPageIndex(mMenuItemList, mPageId);
						if (index >= 0) {
							mWhichPage = index;
						}
					}
					errorRefresh.setVisibility(View.GONE);
				} catch (Exception e) {
					LogHelper.i(TAG, "loadPageList exception @" + Tracer.getTick());
					pageLoadingView.setVisibility(View.GONE);
					mViewPage.setVisibility(View.GONE);
					errorRefresh.setVisibility(View.VISIBLE);
					return;
				}

				LogHelper.i(TAG, "loadPageList(refreshPage)@" + Tracer.getTick());
				// Pages are laid out in sorted menu order, taking each code's view from the map.
				mPageList.clear();
				 {
					for (MenuItem5 item : mMenuItemList) {
						View view = pageMap.get(item.getCode());
						if (view != null) {
							LogHelper.i(TAG, "loadPageList addView(code:" + item.getCode() + ", v:" + view.toString());
							mPageList.add(view);
						}
					}
				}

			}
			// no page to show: the refresh view in its place
			mViewPage.setVisibility(mPageList.isEmpty() ? View.GONE : View.VISIBLE);
			errorRefresh.setVisibility(mPageList.isEmpty() ? View.VISIBLE : View.GONE);
			pageLoadingView.setVisibility(View.GONE);
			// Clamps the choice into the pages that exist; see revisePosition.
			mWhichPage = revisePosition(mWhichPage);
			currPosition = mWhichPage;
			{
				animationLayout.setOnFirstPage(currPosition == 0);
				LogHelper.i(TAG, "loadPageList currPosition= " + currPosition);
				// Both background loaders pass true here, so the adapter is attached and the
				// indicator moved to the chosen page. With false, only the data change is
				// announced.
				if(isCache) {
					header.initMainPageSearchView(getMenuItem(currPosition));
				}
				referer = "magicplus://ptn/page.do?appTypeCode=root&menuCode=" + getMenuCode(currPosition);
				LeApp.setReferer(referer);
				if (isCache) {
					mViewPage.setAdapter(mPagerAdpter);
					mViewPage.setCurrentItem(currPosition, false);
					mTitlePageIndicator.setViewPager(mViewPage, currPosition);
				}
				mPagerAdpter.notifyDataSetChanged();
			}
			// The page just shown starts its lazy load 100 ms later through LeHandler, after the
			// pager has been set up.
			if (currPosition >= 0 && currPosition < mPageList.size()) {
				View v = mPageList.get(currPosition);
				if (v != null && v instanceof IViewLazyLoad) {
					final IViewLazyLoad iview = (IViewLazyLoad) v;
					LeHandler.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							iview.initForLoad();
						}
					}, 100);
				}
			}
			LogHelper.i(TAG, "loadPageList cost : " + (System.currentTimeMillis() - startTime));
			LogHelper.i(TAG, "loadPageList end @" + Tracer.getTick());
		} else {// 捕获不正常情况
			// Logs which of the two views was null through Tracer before closing the activity.
			ContentValues values = new ContentValues();
			values.put("errMessage", "mTitlePageIndicator:" + mTitlePageIndicator + ", mViewPage:" + mViewPage);
			Tracer.debugErro("main", "loadPageList", values);
			this.finish();
		}
	}

	/**
	 * Turns a requested page into a valid index. Examples: -1 with 5 pages gives 2; -1 with 2
	 * pages gives 1; 7 with 5 pages gives 4; any value with no pages gives 0.
	 */
	private int revisePosition(int whichPage) {
		int result = whichPage;

		if (whichPage < 0) {
			// no page chosen yet: default to the third page
			whichPage = 2;
			result = whichPage;
		}

		if (mPageList.size() == 0) {
			result = 0;
		} else if (whichPage >= mPageList.size()) {
			result = mPageList.size() - 1;
		}

		return result;
	}

	/**
	 * Creates the category page and passes the given id as the "requestID" extra on its intent.
	 */
	private static View getCategoryView(Context context, final String categoryId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("requestID", categoryId);
		intent.putExtras(bundle);

		MainCategoryView mainCategoryView = new MainCategoryView(context);
		mainCategoryView.setIntent(intent);
		return mainCategoryView;
	}

	/**
	 * Returns "default" for an index outside mMenuItemList, including -1.
	 */
	private String getMenuCode(int position) {
		String menuCode = "default";
		if (position >= 0 && position < mMenuItemList.size()) {
			menuCode = mMenuItemList.get(position).getCode();
		}
		return menuCode;
	}

	/**
	 * Never returns null: an index out of range gives a new empty MenuItem5.
	 */
	private MenuItem5 getMenuItem(int position) {
		MenuItem5 menuItem5 = new MenuItem5();
		if (position >= 0 && position < mMenuItemList.size()) {
			menuItem5 = mMenuItemList.get(position);
		}
		return menuItem5;
	}

	private String getParentPageName() {
		return "Main";
	}

	/**
	 * Page name is "Main" followed by the menu code, for example "Maindefault" when the position
	 * is out of range.
	 */
	private void setCurrPageName(int position) {
		String pageName = "";
		pageName = getParentPageName();
		String menuCode = getMenuCode(position);
		pageName += menuCode;
		LeApp.setCurrPageName(pageName);
	}

	private void setParentPageName() {
		String pageName = getParentPageName();
		LeApp.setParentPageName(pageName);
	}

	/**
	 * Creates a featured page whose intent carries the menu item, the main-screen flag, a referer
	 * built from the item code and whether the data came from cache.
	 */
	private static View getView(final Context context, MenuItem5 item5, boolean isCache) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("m5", item5);
		intent.putExtras(bundle);
		intent.putExtra("isMain", true);
		String referer = "magicplus://ptn/page.do?appTypeCode=root&menuCode=" + item5.getCode();
		intent.putExtra("referer", referer);
		intent.putExtra("isCached", isCache);

		FeaturedView featuredView = new FeaturedView(context);
		featuredView.setIntent(intent);
		return featuredView;
	}

	/**
	 * Called when the indicator selects a page. It pauses the old lazy-load page, then inits and
	 * resumes the new one. It also updates the referer, the search hint and the page name, and
	 * brackets the switch with Tracer pause and resume. Nothing happens for the same page, an
	 * empty list or an index past the end.
	 */
	final void switchToPage(int newPosition) {
		LogHelper.i(TAG, "onPageSelected(newPosition= " + newPosition + ", currPosition=" + currPosition);
		if (currPosition != newPosition && !mPageList.isEmpty() && newPosition < mPageList.size()) {
			Tracer.pausePage();
			View oldView = mPageList.get(currPosition);
			if (oldView != null && oldView instanceof IViewLazyLoad) {
				((IViewLazyLoad) oldView).pause();
			}
			currPosition = newPosition;
			animationLayout.setOnFirstPage(currPosition == 0);
			View newView = mPageList.get(currPosition);
			if (newView != null && newView instanceof IViewLazyLoad) {
				((IViewLazyLoad) newView).initForLoad();
			}
			if (newView != null && newView instanceof IViewLazyLoad) {
				((IViewLazyLoad) newView).resume();
			}
			referer = "magicplus://ptn/page.do?appTypeCode=root&menuCode=" + getMenuCode(currPosition);
			header.refreshSearchViewText(true, getMenuItem(newPosition));
			LeApp.setReferer(referer);
			ContentValues contentValues = new ContentValues();
			contentValues.put("referer", getReferer());
			setCurrPageName(currPosition);
			Tracer.resumePage(contentValues);
		}
	}

	/**
	 * Clears the detail and recommendation activity lists held by LeApp and the app observables in
	 * DataModel.
	 */
	public void clearLeAppStore() {
		LeApp.getDetailActivity().clear();
		LeApp.getRecommentActivity().clear();
		DataModel.clearAppObservable();
	}

	@Override
	protected void createActivityImpl() {
		LogHelper.d(TAG, "onCreate @ " + Tracer.getTick());
		long startTime = System.currentTimeMillis();
		mContext = this;
		Handler handler = new Handler(Looper.getMainLooper());
		final Uri redirectUri = (Uri) getIntent().getParcelableExtra("redirect");
		if (redirectUri != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(Intent.ACTION_VIEW, redirectUri));
				}
			}, 1000);
		}
		clearLeAppStore();
		ImageUtil.checkLoadImage(this);
		if (getIntent().getIntExtra("isShortCut", 0) == 1) {
			source = "launcher";
		}
		// A non-negative "Main" extra selects a page directly and marks the launch source as
		// "notify".
		int whichPage = getIntent().getIntExtra("Main", -1);
		if (whichPage >= 0) {
			mWhichPage = whichPage;
			source = "notify";
		}
		Uri uri = getIntent().getData();
		// A hierarchical URI gives the source and the cmmap_id page: digits become an index,
		// anything else a page code. An opaque URI uses its scheme-specific part as the page code.
		if (uri != null && uri.toString().length() > 0) {
			referer = uri.toString();
			if (uri.isHierarchical()) {
				source = uri.getQueryParameter("source");
				String pageid = uri.getQueryParameter("cmmap_id");
				if (!TextUtils.isEmpty(pageid)) {
					if (TextUtils.isDigitsOnly(pageid)) {
						try {
							mWhichPage = Integer.parseInt(pageid);
						} catch (NumberFormatException e) {
							LogHelper.w(TAG, "page id out of range: " + pageid);
						}
					} else {
						mPageId = pageid;
					}
				}
			} else {
				mPageId = uri.getSchemeSpecificPart();
			}
		} else {
			// Without a URI, the referer records the launch source instead.
			referer = "magicplus://ptn/page.do?appTypeCode=root&fromLaucher=" + source;
		}
		LogHelper.i(TAG, "onCreate(currPosition= " + currPosition);
		setContentView(R.layout.main);
		animationLayout = (AnimationLayout) findViewById(R.id.mv);
		settingWindow = (SettingWindow) findViewById(R.id.setting_window);
		settingWindow.setMainActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.leos.appstore.Action_Viewmodel_Changed");
		filter.addAction("GET_FOCUS_ACTION");
		registerReceiver(mViewModelChangedReceiver, filter);
		gridView = (LeSearchTagGridView) findViewById(R.id.grid_view);
		gridView.setCurPageName(getParentPageName());
		header = (HeaderView) findViewById(R.id.header_view);
		header.setHeaderText(R.string.appstore_name);
		header.setMoreVisible(true);
		header.setBackVisible(false);
		header.setGridView(gridView);
		header.initMainPageSearchView(null);
		mTitlePageIndicator = (LeTitlePageIndicator) findViewById(R.id.titles2);
		mViewPage = (LeViewPager) findViewById(R.id.viewpager);
		mViewPage.setDrawingCacheEnabled(true);
		// Keeps up to three pages on each side of the current one alive, so nearby pages are not
		// rebuilt while swiping.
		mViewPage.setOffscreenPageLimit(3);
		mViewPage.setVisibility(View.GONE);
		errorRefresh = findViewById(R.id.refresh_page);
		refreshButton = (Button) findViewById(R.id.guess);
		refreshButton.setOnClickListener(this);
		refreshButton.setEnabled(true);
		errorRefresh.setVisibility(View.GONE);
		pageLoadingView = (PageLoadingView) findViewById(R.id.page_loading);
		pageLoadingView.setUndisplayTips(true);
		pageLoadingView.setVisibility(View.VISIBLE);
		mHeaderUpdateNum = (Button) findViewById(R.id.header_updatenum);
		mHeaderRedPoint = findViewById(R.id.header_point);
		mSettingUpdateNum = (Button) findViewById(R.id.btn_header_updatenum);
		// The grid is assumed to shrink when the keyboard opens, so a smaller new height means
		// visible and anything else means gone.
		gridView.setOnResizeListener(new LeSearchTagGridView.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// a shrinking view means the soft keyboard came up
				int status = h < oldh ? KEYBOARD_VISIBLE : KEYBOARD_GONE;
				handleKeybord(status, h);
			}
		});
		// Page changes are observed through the indicator, which is where switchToPage is driven
		// from.
		mTitlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchToPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// A "magicplus_connect=true" parameter opens the sidebar at launch, unless the settings
		// window is already showing.
		if (uri != null && uri.isHierarchical() && uri.toString().length() > 0) {
			String magicPlus = uri.getQueryParameter("magicplus_connect");
			if (!TextUtils.isEmpty(magicPlus) && magicPlus.equals("true")) {
				LogHelper.i(TAG, "onNewIntent @ magicplus");
				if (!settingWindow.isShowing()) {
					animationLayout.toggleSidebar();
				}
			}
		}
		ApplicationUtils.checkSelfUpdate(getApplicationContext());
		LogHelper.d(TAG, "OnCreate cost : " + (System.currentTimeMillis() - startTime));
		LogHelper.d(TAG, "onCreate end @ " + Tracer.getTick());
	}

	@Override
	protected void destroyActivityImpl() {
		Tracer.leave();
		settingWindow.onDistory();
		try {
			AbstractLocalManager.getHintList().clear();
			AbstractLocalManager.getHintLowcaseList().clear();
			HotLabel.clear();
			doClean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On the business thread it uses page contents already held by ApplicationUtils, or else loads
	 * them, then posts loadPageList to the main thread. Any exception posts the error view
	 * instead.
	 */
	public void loadPageContentsCached(final Context context) {
		LeApp.getBusinessHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// the page map the start loaded, else the store's (its cache when the store does not answer)
					final AllPageContentResponse pages = ApplicationUtils.getPageContents() != null
							? ApplicationUtils.getPageContents() : ApplicationUtils.loadPageContents(context);
					LeApp.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							loadPageList(pages, true);
						}
					});
				} catch (Exception e) {
					if(ConstantManager.DEBUG_TEST) {
						e.printStackTrace();
					}
					postLoadError();
				}
			}
		});

	}

	/**
	 * Same path as loadPageContentsCached, but the fallback reads only stored contents, for use
	 * without a network.
	 */
	public void loadPageContentsOffline(final Context context) {
		LeApp.getBusinessHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					final AllPageContentResponse pages = ApplicationUtils.getPageContents() != null
							? ApplicationUtils.getPageContents() : ApplicationUtils.loadCachedPageContents(context);
					LeApp.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							loadPageList(pages, true);
						}
					});
				} catch (Exception e) {
					postLoadError();
				}
			}
		});
	}

	/**
	 * Posted to the main thread because the loaders call it from the business thread.
	 */
	private void postLoadError() {
		LeApp.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				pageLoadingView.setVisibility(View.GONE);
				mViewPage.setVisibility(View.GONE);
				errorRefresh.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Hands the already-held contents to loadPageList with isCache false, so the adapter is not
	 * reattached. The try only guards the post itself.
	 */
	public void loadPageContents(final Context context) {
		LeApp.getBusinessHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					LeApp.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							loadPageList(ApplicationUtils.getPageContents(), false);
						}
					});
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Adds a view for each named and coded item whose code is not yet mapped; codes already
	 * present keep their existing view. The "apptype" code gets the category page with id "root";
	 * every other code gets a featured page. The shared map itself is returned, not a copy.
	 */
	public Map<String, View> loadPageMap(final Context context, final AllPageContentResponse allPageContentResponse, final boolean isCache) {
		if (null != allPageContentResponse && 1 < allPageContentResponse.getItemCount()) {
			List<MenuItem5> l = new ArrayList<MenuItem5>();
			l.addAll(allPageContentResponse.getItemList());
			MenuItem5[] menus = new MenuItem5[l.size()];
			l.toArray(menus);

			for (MenuItem5 menuItem5 : menus) {
				MenuItem5 item = menuItem5;
				String itemName = item.getName();
				String itemCode = item.getCode();
				if (!TextUtils.isEmpty(itemName) && !TextUtils.isEmpty(itemCode)) {
					if (!mViewPageMap.containsKey(itemCode)) {
						LogHelper.i(TAG, "loadPageMap(code:" + itemCode + ", cache:" + isCache);
						View view = null;
						if ("apptype".equals(item.getCode())) {
							view = getCategoryView(context, "root");
						} else {
							view = getView(context, item, isCache);
						}
						mViewPageMap.put(itemCode, view);
					}
				}
			}
		}

		return mViewPageMap;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == refreshButton.getId()) {
			loadContents(true);
		} else {
			// do nothing
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case UPDATE_DIALOG:
			UpdateInfo updateInfo = (UpdateInfo) args.getSerializable("UpdateInfo");
			dialog = AppstoreUpdateUtil.showUpdateDiglog(this, updateInfo);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		mViewPageMap.clear();
		isInited = false;
		if (mViewModelChangedReceiver != null) {
			this.unregisterReceiver(mViewModelChangedReceiver);
		}
		AppstoreUpdateUtil.clearHasAutoLanuchedSelfUpgradeDialog();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogHelper.i(TAG, "onNewIntent @" + Tracer.getTick());
		mWhichPage = currPosition;

		Uri uri = intent.getData();
		if(uri != null && uri.isHierarchical() && uri.toString().length() > 0) {
			String pageid = uri.getQueryParameter("cmmap_id");
			if(!TextUtils.isEmpty(pageid)) {
				if(isNumeric(pageid)) {
					mWhichPage = ToolKit.convertInteger(pageid);
				} else {
					if (mPageCode.contains(pageid)) {
						mWhichPage = mPageCode.indexOf(pageid);
					} else {
						LogHelper.w(TAG, "unknown page id!!! uri=" + uri);
					}
				}
			}
			
			String magicPlus = uri.getQueryParameter("magicplus_connect");
            if(!TextUtils.isEmpty(magicPlus) && magicPlus.equals("true")){
                LogHelper.i(TAG, "onNewIntent @ magicplus");
                if(!this.settingWindow.isShowing()){
                    this.animationLayout.toggleSidebar();
                }
            }
		}
		
		mWhichPage = revisePosition(mWhichPage);
		currPosition = mWhichPage;
		
		// Without the indicator the screen cannot be shown, so the activity closes.
		if (mTitlePageIndicator ==null) {
			this.finish();
			return;
		}
		
		// With no pages the refresh view is shown. Otherwise the adapter is attached if needed and
		// the pager jumps to the page without animation.
		if (mPagerAdpter.getCount() == 0) {
			mViewPage.setVisibility(View.GONE);
			pageLoadingView.setVisibility(View.GONE);
			errorRefresh.setVisibility(View.VISIBLE);
		} else {
			if (currPosition >= 0 && currPosition < mPagerAdpter.getCount()) {
				if(mViewPage != null) {
					if(mViewPage.getAdapter() == null) {
						mViewPage.setAdapter(mPagerAdpter);
					}
				}
				mViewPage.setCurrentItem(currPosition, false);
				mTitlePageIndicator.setViewPager(mViewPage, currPosition);
				mPagerAdpter.notifyDataSetChanged();
			}
		}

		referer = "magicplus://ptn/page.do?appTypeCode=root&menuCode=" + getMenuCode(currPosition);
		LogHelper.i(TAG, "onNewIntent end @" + Tracer.getTick());
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		((InputMethodManager) this.getSystemService("input_method")).hideSoftInputFromWindow((this.gridView.getWindowToken()), 0);
		Tracer.pausePage();
		Tracer.pausePage(getParentPageName());
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 显示默认设置
		if (animationLayout != null) {
			animationLayout.toggleSidebar();
		}
		return false;
	}

	@Override
	public void onResume() {
		LogHelper.i(TAG, "onResume @" + Tracer.getTick());
		settingWindow.refresh();
		if (currPosition >= 0) {
			if (mPageList != null && mPageList.size() > currPosition) {
				View v = mPageList.get(currPosition);
				if (v instanceof IViewLazyLoad) {
					((IViewLazyLoad) v).resume();
				}
			}
		}
		LocalManageTools.setTopCanUpdateBtnNum(mSettingUpdateNum);
		LocalManageTools.setTopCanUpdateBtnNum(mHeaderUpdateNum);
		LocalManageTools.setTopRedPoint(mHeaderRedPoint);
		header.refreshSearchViewText(false, null);
		LeApp.setReferer(referer);
		setParentPageName();
		ContentValues contentValues = new ContentValues();
		contentValues.put("referer", getReferer());
		Tracer.resumePage(getParentPageName(), contentValues);
		setCurrPageName(currPosition);
		Tracer.resumePage(contentValues);
		LogHelper.i(TAG, "onResume end @" + Tracer.getTick());
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogHelper.d(TAG, "onStart @" + Tracer.getTick());
		
		if (!isInited && !this.isFinishing()) {
			isInited = true;

			String startFrom = getIntent().getStringExtra("startFrom");
			long delayTime = getIntent().getLongExtra("delayTime", 0);
			long tick = -1;
			// The launch delay is subtracted only for a launch from "launcher" that Loft marked as
			// launched. The flag is then cleared, so later starts report -1.
			if (TextUtils.equals(startFrom, "launcher") && Loft.isLaunched()) {
				tick = Tracer.getTick() - delayTime;
			}
			Loft.setLaunched(false);
			Tracer.startMain(tick, this.source);
			
			LeApp.checkIsDebugMode(this);

			NetworkUtil.checkNetworkSpeed(this, null);
			// Delayed background tasks: the auto-upgrade switch state after 100 ms, and the
			// hot-search message to amsSessionHandler after one second.
			LeApp.getBusiness4Handler().postDelayed(new Runnable() { // 延迟
			public void run() {
				AppManager.initAutoUpgradeSwitchStatus(Main.this);
				}
			}, 100l);
			LeApp.getBusiness3Handler().postDelayed(new Runnable() { // 延迟
				public void run() {
					Message msg = amsSessionHandler.obtainMessage(AMSTask.MSG_GETHOTSEARCH);
					amsSessionHandler.sendMessage(msg);
				}
			}, 1000l);
			if (Setting.isPopNewTip()) {
				LeApp.getMainHandler().postDelayed(new Runnable() {
					public void run() {
					}
				}, 500l);
			}
			LocalManageTools.setTopRedPoint(mHeaderRedPoint);
		}

		loadContents(false);
		LogHelper.d(TAG, "onStart end @" + Tracer.getTick());
	}

	/**
	 * On either registered broadcast, it asks every page of a known view type to update; pages of
	 * other types are skipped.
	 */
	public class ViewModelChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPageList != null) {
				for (View item : mPageList) {
					if (item instanceof CategoryView) {
						CategoryView v = (CategoryView) item;
						v.updateView();
					} else if (item instanceof SingleListView) {
						SingleListView v = (SingleListView) item;
						v.updateView();
					} else if (item instanceof MainCategoryView) {
						MainCategoryView v = (MainCategoryView) item;
						v.updateView();
					} else if (item instanceof FeaturedView) {
						FeaturedView v = (FeaturedView) item;
						v.updateView();
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			if (event.getAction() == KeyEvent.ACTION_DOWN) { // 这次拦截
				try {
					exitConfirm();
				} catch (Exception e) {
				}
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Serves pages straight from mPageList and titles from mMenuItemList at the same index; an
	 * out-of-range title is "".
	 */
	private class MainPagerAdapter extends PagerAdapter implements TitleProvider {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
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

			return (position >= 0 && position < mMenuItemList.size()) ? mMenuItemList.get(position).getName() : "";
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A page still attached to a parent is returned without being added again; otherwise
			// it is inserted at child index 0.
			View item = mPageList.get(position);
			if (item.getParent() == null) {
				((ViewPager) container).addView(item, 0);
			}
			return item;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, so the pager rebuilds its pages from the lists.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Compares codes ignoring case and returns the first match; a null or empty list, or no match,
	 * gives -1.
	 */
	int findPageIndex(List<MenuItem5> item5List, String pageId) {
		if (item5List == null || item5List.size() == 0) {
			return -1;
		}
		int count = item5List.size();
		for (int index = 0; index < count; index++) {
			if (pageId.equalsIgnoreCase(item5List.get(index).getCode())) {
				return index;
			}
		}
		return -1;
	}

    /**
     * Scans from the last character and rejects anything outside '0' to '9'. For example, "12" is
     * numeric, while "-1" and "1.5" are not.
     */
    public boolean isNumeric(String str){  
        int i = str.length();  
        
        while (--i>=0){
            if (str.charAt(i)<'0' || str.charAt(i)>'9'){  
               return false;  
            }  
        }  
        
       return true;  
    }

	private String getReferer() {
		return referer;
	}

}
