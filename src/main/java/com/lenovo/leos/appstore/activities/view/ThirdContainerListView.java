/*
 * Shows the applications of one tag menu item as a list, fetched page by page from
 * CategoryDataProvidor5 in background tasks. setContent stores the type id and menu item and may
 * add a banner header. initForLoad then starts an "init" LoadContentTask: its background step
 * builds the adapter, and its UI step shows the list, a no-data hint or an error page with a
 * refresh button. ScrollRefreshListener starts "load" tasks when the list bottom is reached.
 * startIndex, isFinished, isLoading and isCanLoadMore are the state shared between those tasks and
 * the listener.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.ApplicationSingleListViewAdapter;
import com.lenovo.leos.appstore.adapter.ShowItemApplication;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.TagMenuItem;
import com.lenovo.leos.appstore.datacenter.db.entity.TagMenuItemBanner;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.AdBitmapUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

/**
 *精选 虚拟分类页展示View
 */
public class ThirdContainerListView extends RelativeLayout implements View.OnClickListener, IViewLazyLoad{
	private Context mContext;
	/**
	 * Number of items asked for per request; startIndex is also divided by it to get the page
	 * number traced on load more.
	 */
	public static final int PAGE_SIZE = 20;
	private TagMenuItem tagMenuItem;
	private ImageView bannerView;
	private String appTypeId = "";
	/**
	 * Set by the scroll listener just before it starts a "load" task and cleared in that task's
	 * onPostExecute, so no second load-more request starts while one is pending.
	 */
	private volatile boolean isLoading = false; // 正在加载标志
	ListView listView; // 列表

	private View pageLoading;//页面loading
	View loadingView;//底部loading
	private TextView loadingText;

	volatile ApplicationSingleListViewAdapter adapter; // 列表数据
    private View errorRefresh; // 错误页面
    private Button refreshButton; // 刷新按钮
	private TextView netHint;// 错误提示

	/**
	 * Copied from the server's finish flag after a fetch; once true, scrolling starts no more
	 * loads and the footer loading view is removed.
	 */
	volatile boolean isFinished = false; // 是否已经加载完成
	private volatile boolean isInited = false; // 是否已经初始化
	/**
	 * Becomes true only after the first page is shown with a non-empty adapter; until then
	 * scrolling triggers neither loads nor image loading.
	 */
	private volatile boolean isCanLoadMore = false; // 是否可加载更多
	/**
	 * Position of the next item to request, starting at 1 and growing by each returned page size,
	 * e.g. 1 then 21 after a page of 20; the refresh button resets it to 1.
	 */
	private int startIndex = 1; // 起始index

	private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();
	private String referer="";
	
	public ThirdContainerListView(Context context) {
		super(context);
		this.mContext = context;
		initUi(context);
	}
	
	public ThirdContainerListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initUi(context);
	}

	public ThirdContainerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initUi(context);
	}

	/**
	 * Fetches the first page with a blocking call, so it runs from the "init" task's background
	 * step.
	 */
	private void init() {
		init(loadListContent());
		
	}

	/**
	 * Records the finish flag and, when a list came back, advances startIndex and replaces the
	 * adapter; a null list leaves adapter as it was, so a failed first fetch leaves it null and
	 * the task shows the error page.
	 */
	private void init(AppListDataResult appListDataResult ) {
		if (appListDataResult != null) {
			isFinished = appListDataResult.isFinished();
			List<Application> appList = appListDataResult.getDataList();
			if (appList != null) {
				startIndex += appList.size();
				adapter = new ApplicationSingleListViewAdapter(mContext, appList);
				adapter.setRefer(referer);
			}
		}
	}

	/**
	 * Inflates xiao_bian_list into this view and binds the list, error page, refresh button and
	 * loading views; the footer loadingView is only added to the list once the first page is
	 * non-empty.
	 */
	private void initUi(Context context) {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View listLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.xiao_bian_list, this, true);
		listView = (ListView) listLayout.findViewById(R.id.xiaobianlist);
		errorRefresh = listLayout.findViewById(R.id.refresh_page);
		netHint = (TextView) errorRefresh.findViewById(R.id.hint);
		refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
		refreshButton.setOnClickListener(this);
		pageLoading = listLayout.findViewById(R.id.page_loading);
		loadingText = (TextView)listLayout.findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);

		// 初始化
		listView.setVisibility(View.VISIBLE);

		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
        // Keeps focus on the list itself rather than on focusable views inside rows.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setOnScrollListener(scrollRefreshListener);

		loadingView = ListLoadingView.getLoadingView(context);
        loadingView.setBackgroundResource(R.drawable.free_app_item_background);

	}
	
	/**
	 * Blocking provider call for PAGE_SIZE items starting at startIndex; with no menu item set it
	 * returns an empty result, and on a null or unsuccessful response the data list is set to
	 * null.
	 */
	private AppListDataResult loadListContent( ) {
		AppListDataResult appListDataResult = new AppListDataResult();
		if (tagMenuItem != null) {
			CategoryDataProvidor5 providor = new CategoryDataProvidor5();
			AppListRequest5.AppListResponse5 response5 = providor.getThirdPageContents(mContext, appTypeId, false, tagMenuItem.getId(), startIndex, PAGE_SIZE)
					.getAppListResponse();
			
			if (response5 != null && response5.getIsSuccess()) {
				appListDataResult.setDataList(response5.getApplicationItemList());
				appListDataResult.setFinished(response5.isFinish());
			} else {// 未知错误类型
				appListDataResult.setDataList(null);
			}
			LogHelper.d("ThirdContainer", "ThirdContainer menu name:" + tagMenuItem.getName());
		}
		return appListDataResult;
	}
	
	/**
	 * Used for load more: only a non-null list updates isFinished, and a non-empty one advances
	 * startIndex and traces a "LoadMore" action with page = startIndex / PAGE_SIZE, e.g. after two
	 * pages of 20 startIndex is 41 and page is 2. Returns null when the fetch failed.
	 */
	private List<Application> reload() {
		List<Application> appsList = null;
		AppListDataResult appListDataResult = loadListContent();
		
		if (appListDataResult.getDataList() != null) {
			isFinished = appListDataResult.isFinished();
			appsList = appListDataResult.getDataList();
			if (appsList != null && appsList.size() > 0) {
				startIndex += appsList.size();
				ContentValues page = new ContentValues();
				int pageIndex = startIndex / PAGE_SIZE;
				page.put("page", pageIndex);
				Tracer.userAction("LoadMore", page);
			}
		}
				
		return appsList;
	}


	/**
	 * Must run before initForLoad, because loading reads tagMenuItem and appTypeId; itemData and
	 * its banner list must be non-null. The banner image and its click listener are set later, by
	 * the init task.
	 */
	public void setContent(String appTypeId, TagMenuItem itemData) {
		this.tagMenuItem = itemData;
		this.appTypeId=appTypeId;
		if ( !tagMenuItem.getBannerList().isEmpty()) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.third_container_banner, null);
			View bannerHint = view.findViewById(R.id.thirid_container_banner);//1、设置图片
			
			this.bannerView = (ImageView)bannerHint;
			ViewGroup.LayoutParams par = bannerHint.getLayoutParams();//2、设置图片大小
			par.height = AdBitmapUtil.getBannerBitmapHeight(mContext);
			bannerHint.setLayoutParams(par);

			// The header goes in here, before the init task calls setAdapter.
			listView.addHeaderView(view);
		}
	}

	/**
	 * tab不可见时调用
	 */
	@Override
	public void pause() {
	}

	/**
	 * tab恢复用户可见时的调用
	 */
	@Override
	public void resume() {
	}

	/**
	 * 释放策略
	 */
	@Override
	public void destroy() {

	}

	@Override
	public void initForLoad() {
		// Repeated calls start the initial load at most once; only the refresh button reruns
		// "init".
		if (!isInited ) {
			new LoadContentTask().execute("init");
			isInited = true;
		}
	}

	/**
	 * 加载图片
	 * 
	 * <br>
	 * @param nStartIndex 第一个可见Item
	 * @param nEndIndex  最后一个可见Item
	 */
	public void loadIconImg(int nStartIndex, int nEndIndex) {
		// Posted at the front of the main queue so the adapter loads images for the given rows
		// ahead of other pending UI work; nothing happens while adapter is null.
		final int nStartIndexFinal = nStartIndex;
		final int nEndIndexFinal = nEndIndex;
		LeApp.getMainHandler().postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.pageImageLoad(nStartIndexFinal, nEndIndexFinal);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The refresh button restarts paging from the first page; a banner click reads the
		// TagMenuItemBanner that the init task stored in the banner tag together with this
		// listener.
		int vid = v.getId();
		if (vid == refreshButton.getId()) {
			refreshButton.setEnabled(false);
			errorRefresh.setVisibility(View.GONE);
			pageLoading.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.refeshing);
			startIndex = 1;
			// 这是一个刷新按钮
			new LoadContentTask().execute("init");
			} else if(bannerView != null && vid == bannerView.getId()){
			TagMenuItemBanner itemBanner = (TagMenuItemBanner)bannerView.getTag(R.id.banner_tag);
			Tracer.clickBanner(itemBanner.getTargetUrl(), LeApp.getCurrPageName(), 0);
			LeApp.onClickGoTarget(mContext, itemBanner.getTargetUrl());
		}
	}
	
	public TagMenuItem getTagMenuItem() {
		return tagMenuItem;
	}
	
	public void updateView() {
		if (adapter != null) {
			// listview的刷新
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setReferer(String referer) {
		this.referer = referer;
	}
	
	/**
	 * Runs the command given to execute: "init" fills the adapter, "load" fetches and converts the
	 * next page, and onPostExecute applies the result to the views. A task built with a ready
	 * result uses it for "init" instead of fetching. An exception in the background is printed and
	 * true is still returned, so the UI step still runs; only an empty command returns false and
	 * skips it.
	 */
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		private String cmd = "";
		List<Application> apps = null;
		List<ShowItemApplication> sApps = null;
		AppListDataResult appListDataResult;
		LoadContentTask(){
			appListDataResult = null;
		}
		LoadContentTask(AppListDataResult result){
			appListDataResult = result;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				cmd = params[0];
				if (TextUtils.isEmpty(cmd)) {
					return false;
				}
				if (cmd.equalsIgnoreCase("init")) {
					// 初始化listView
					if (appListDataResult != null){
						init(appListDataResult);
					}else{
						init();
					}
				} else if (cmd.equalsIgnoreCase("load")) {
					// 加载更多
					apps = reload();
					// Conversion runs in the background, so only the append to the adapter happens
					// on the UI thread.
					if (apps != null && apps.size() > 0) {
						// APP应用类型转换成显示元素类型
						sApps = ShowItemApplication.convertToShowApps(mContext, apps);
					}
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result == null || !result) {
					return;
				}
				// Three outcomes: a non-empty adapter shows the list, an empty adapter shows a
				// no-data hint without a refresh button, and a null adapter (failed fetch) shows
				// the error page with the refresh button enabled.
				if (cmd.equalsIgnoreCase("init")) {
					pageLoading.setVisibility(View.GONE);
					if (adapter != null) {
						if (!adapter.isEmpty()) {// 正常情形
							// Guarded so a refresh after an earlier success does not add the
							// footer twice.
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(loadingView);
							}

							if(bannerView != null){
								// Only the first banner of the menu item is shown.
								TagMenuItemBanner itemBanner = tagMenuItem.getBannerList().get(0);
								ImageUtil.setAdDrawable(bannerView, itemBanner.getImgPath());
								bannerView.setTag(R.id.banner_tag, itemBanner);
								bannerView.setOnClickListener(ThirdContainerListView.this);
							}

							listView.setAdapter(adapter);
							isCanLoadMore = true; // 设置可加载更多
						}else {// 列表项为空时显示错误界面
							netHint.setText(R.string.no_data_hint);// 没有数据
							errorRefresh.findViewById(R.id.hint_check_network).setVisibility(View.GONE);
							refreshButton.setVisibility(View.GONE);// 如果错误时则隐藏刷新按钮
							errorRefresh.setVisibility(View.VISIBLE);
						}
					} else {
						errorRefresh.setVisibility(View.VISIBLE);
						refreshButton.setVisibility(View.VISIBLE);// 如果错误并且没有数据时才显示刷新按钮
						refreshButton.setEnabled(true);// 刷新按钮可用
					}
				} else if (cmd.equalsIgnoreCase("load")) {
					if (apps != null && apps.size() > 0) {
						// An existing adapter gets the converted rows; without one, the raw list
						// seeds a new adapter.
						if (adapter != null) {
							adapter.addSiAppData(sApps);
						} else {
							adapter = new ApplicationSingleListViewAdapter(mContext, apps);
							adapter.setRefer(referer);
						}
						// listview的刷新
						adapter.notifyDataSetChanged();
					}
					// Cleared only for "load", which lets the scroll listener start the next page.
					isLoading = false;
				}

				// When the server reports the last page, the footer is removed in a separate post
				// to the main handler.
				if (isFinished) {
					LeApp.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							// 加载完成
							if (adapter != null ) {
								listView.removeFooterView(loadingView);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Tracks the visible row range for image loading and starts load more near the bottom;
	 * endVisible starts at 10, so an idle scroll before any onScroll still asks for images of the
	 * first ten rows.
	 */
	class ScrollRefreshListener implements AbsListView.OnScrollListener {
		private int firstVisible = 0;
		private int endVisible = 10;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!isLoading) {
				// 如果当前没有处于加载中状态并且可以加载更多并且进去的是加载更多
				if (isCanLoadMore) {
					firstVisible = firstVisibleItem;
					endVisible = firstVisibleItem + visibleItemCount;
					// Example: first 12, visible 8, total 20 gives endVisible 20, which is not
					// above 20 and reaches the bottom, so a load starts if not finished.
					if (endVisible > totalItemCount) {
						endVisible = totalItemCount;
					}

					// 如果已经到底并且没有加载完成
					if (endVisible >= totalItemCount && !isFinished) {
						isLoading = true;
					}
					if (isLoading) {
						// 加载更多
						new LoadContentTask().execute("load");
					}
					// While the list is at the top, images are requested on each scroll callback
					// instead of only when scrolling stops.
					if (firstVisibleItem == 0) {
						loadIconImg(firstVisible, endVisible);
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 滚动停止后
				loadIconImg(firstVisible, endVisible);
			}
		}
	}

	static final int REMOVE_FOOTER = 1024;
}
