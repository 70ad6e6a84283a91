/*
 * A full-screen wallpaper list that fetches wallpapers page by page for one wallpaper type and
 * menu, and appends each page as the user scrolls. setContent must run first to set the type, the
 * menu and the referer. initForLoad then starts a background "init" task that fetches the first
 * page and builds the adapter, and its onPostExecute shows either the list or an error panel with
 * a retry button. Once the list is shown, scrolling to its end starts "load" tasks for the next
 * page. The flags isLoading, isFinished and loadSuccess are shared between the scroll listener,
 * the background work and the UI thread.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.WallPaperType;
import com.lenovo.leos.appstore.wallpaper.adapter.WallPaperListHotAndNewAdapter;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperListResponse;
import com.lenovo.leos.appstore.wallpaper.data.WallPaperDataCenter;
import com.lenovo.leos.appstore.wallpaper.data.WallPaperListDataResult;

import java.util.List;

public class WallPaperListHotAndNewView extends RelativeLayout implements
		View.OnClickListener, IViewLazyLoad {

	static final String TAG = "WallPaperListView";
	private Context mContext;
	private volatile boolean isLoading = false;
	private volatile boolean loadSuccess = false;

	volatile boolean isFinished = false;
	ListView listView;
	View loadingView;
	private MenuItem5 menuItem;
	private View refreshButton;
	private View errorRefresh;
	private View pageLoading;
	private TextView loadingText;

	private volatile WallPaperListHotAndNewAdapter adapter;
	private WallPaperType wallPaperType ;
	private volatile boolean mAutoLoad = false;
	private volatile boolean isInited = false;
	/**
	 * One-based position of the next item to request from the server; it grows by the size of each
	 * page received and goes back to 1 on retry.
	 */
	private int startIndex = 1;
	private int pageSize = 24;
	final static int REMOVE_FOOTER = 1024;

	private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();
	private String referer = "magicplus://ptn/page.do?param=wplist";

	public WallPaperListHotAndNewView(Context context) {
		super(context);
		this.mContext = context;
		initUI(context);
	}

	public WallPaperListHotAndNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initUI(context);
	}

	public WallPaperListHotAndNewView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initUI(context);
	}

	/**
	 * 加载使用的方法
	 */
	@Override
	public void initForLoad() {
		// The isInited guard makes repeated calls start only one init task; a later retry goes
		// through onClick instead.
		if (!isInited) {
			new LoadContentTask().execute("init");
			isInited = true;
		}

	}

	@Override
	public void destroy() {
	}


	public String getReferer() {
		return referer;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	/**
	 * Type and menu must be non-null, because getCode is called on both. With type code T and menu
	 * code M, the referer becomes "...appTypeCode=T&menuCode=M", and it is passed to every adapter
	 * built afterwards.
	 */
	public void setContent(WallPaperType type,final MenuItem5 menuItem) {
		this.menuItem = menuItem;
		wallPaperType = type;
		this.referer =
				"magicplus://ptn/page.do?appTypeCode=" + wallPaperType.getCode() + "&menuCode=" + menuItem.getCode();
	}

	/**
	 * Runs on the background thread of the "init" task; the adapter built here is attached to the
	 * ListView only later, in onPostExecute. For example, a first page of 24 items moves
	 * startIndex from 1 to 25.
	 */
	private void init() {
		initLoadingView();
		WallPaperListDataResult dataResult = loadListContent();
		if (dataResult != null) {
			isFinished = dataResult.isFinished();
			List<WallPaper> wallPaperList = dataResult.getDataList();

			if (wallPaperList != null) {
				startIndex += wallPaperList.size();
				adapter = new WallPaperListHotAndNewAdapter(
						mContext, wallPaperList, getReferer());
			}
		}
	}

	private void initUI(Context context) {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.wallpaper_special_list, this,
				true);
		listView = (ListView) rootView.findViewById(R.id.list);
		errorRefresh = rootView.findViewById(R.id.refresh_page);
		errorRefresh.setVisibility(View.GONE);
		refreshButton = errorRefresh.findViewById(R.id.guess);
		refreshButton.setOnClickListener(this);
		pageLoading = rootView.findViewById(R.id.page_loading);
		loadingText = (TextView) rootView.findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);

		listView.setFadingEdgeLength(0);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setDivider(null);
		listView.setCacheColorHint(0); // 设置缓存的颜色
		listView.setItemsCanFocus(false);
        int padding_left = getResources().getDimensionPixelSize(R.dimen.listview_padding);
        int padding_right = getResources().getDimensionPixelSize(R.dimen.listview_padding_right);
        listView.setPadding(padding_left, padding_left, padding_right, padding_left);
		listView.setOnScrollListener(scrollRefreshListener);
	}

	private void initLoadingView() {
		if (loadingView == null)
			loadingView = LeApp.getLoadingListView(mContext);
	}

	public void updateView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	private void loadIconImg() {
		adapter.notifyImageLoad();
	}

	/**
	 * Blocking request that never returns null; when type or menu is unset, no request is made and
	 * the result keeps its default list. A failed response sets the list to null, which callers
	 * treat as failure, and leaves the finished flag untouched.
	 */
	private WallPaperListDataResult loadListContent() {
		WallPaperListDataResult dataResult = new WallPaperListDataResult();
		if (menuItem != null && wallPaperType != null) {
			LeApp.setReferer(getReferer());
			WallPaperListResponse response = WallPaperDataCenter
					.getWallPaperList(mContext, startIndex, pageSize, wallPaperType.getCode(),
							menuItem.getCode());
			if (response.getIsSuccess()) {
				dataResult.setDataList(response.getWallPaperList());
				dataResult.setFinished(response.isFinish());
			} else {
				dataResult.setDataList(null);
			}
		}
		return dataResult;
	}

	/**
	 * Only a non-empty page counts as a success and advances startIndex. For example, a second
	 * page of 24 moves startIndex from 25 to 49, and the traced page is 49 / 24 = 2 by integer
	 * division.
	 */
	private List<WallPaper> reload() {
		List<WallPaper> wallPaperList = null;
		WallPaperListDataResult dataResult = loadListContent();
		if (dataResult.getDataList() != null) {
			wallPaperList = dataResult.getDataList();
			isFinished = dataResult.isFinished();
			if (wallPaperList != null && wallPaperList.size() > 0) {
				loadSuccess = true;
				startIndex += wallPaperList.size();

				ContentValues cv = new ContentValues();
				cv.put("page", Integer.valueOf(startIndex / pageSize));
				Tracer.userAction("LoadMore", cv);
			}
		}
		return wallPaperList;
	}

	class ScrollRefreshListener implements AbsListView.OnScrollListener {
		private int endVisible = 10;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// mAutoLoad is set only after the first page is shown, so no page loads before that or
			// while another load is running.
			if (isLoading || !mAutoLoad) {
				return;
			}
			// endVisible is one past the last visible row, and totalItemCount includes the loading
			// footer. For example, first 10, visible 15 and total 25 give 25 >= 25, so the next
			// page is requested.
			endVisible = firstVisibleItem + visibleItemCount;
			if (endVisible > totalItemCount) {
				endVisible = totalItemCount;
			}
			if (endVisible >= totalItemCount && !isFinished) {
				isLoading = true;
			}
			// isLoading is set before the task starts, so later onScroll calls return early until
			// the background work clears it.
			if (isLoading) {
				new LoadContentTask().execute("load");
			}
			// At the top of the list the adapter is asked to load images. The adapter is non-null
			// here, since mAutoLoad is set only once it exists.
			if (firstVisibleItem == 0) {
				loadIconImg();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading is triggered when scrolling stops, not on every scroll step.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Log.i("zml","OnScrollListener.SCROLL_STATE_IDLE");
				loadIconImg();
			}
		}

	}

	/**
	 * The string argument chooses the mode, "init" or "load". doInBackground always returns true;
	 * the real outcome is passed to onPostExecute through the shared fields.
	 */
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

		private String status = "";
		List<WallPaper> wallPaperList = null;

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				status = args[0];
				if (status.equalsIgnoreCase("init")) {
					init();
				} else if (status.equalsIgnoreCase("load")) {
					// loadSuccess is cleared first, so onPostExecute appends only the items this
					// request received.
					loadSuccess = false;
					wallPaperList = reload();
					isLoading = false;
				}

			} catch (Exception e) {
				LogHelper.w(TAG, "", e);
				// A failed page request must not block later scroll loads.
				if (status.equalsIgnoreCase("load")) {
					isLoading = false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				Log.i("Free_Hot_ListFragment", "status  = " + status);
				if (status.equalsIgnoreCase("init")) {
					pageLoading.setVisibility(View.GONE);
					// A null or empty adapter shows the error panel with the retry button enabled
					// again.
					if (adapter != null && !adapter.isEmpty()) {
						// The footer is added once and before setAdapter, which older Android
						// versions require.
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(loadingView);
						}
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
						errorRefresh.setVisibility(View.GONE);
						// From here on, scroll events may start "load" tasks.
						mAutoLoad = true;
					} else {
						listView.setVisibility(View.GONE);
						errorRefresh.setVisibility(View.VISIBLE);
						refreshButton.setEnabled(true);
					}
				} else if (status.equalsIgnoreCase("load")) {
					Log.i("Free_Hot_ListFragment", "onpostExecute load success");
					if (loadSuccess) { // load more success
						if (adapter != null) {
							adapter.addData(wallPaperList);
						} else {
							adapter = new WallPaperListHotAndNewAdapter(
									mContext, wallPaperList, getReferer());
						}
					}
					loadSuccess = false;
				}

				if (isFinished) {
					// Footer removal is posted to the main handler and checks isFinished again
					// when it runs.
					LeApp.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							if (isFinished && listView.getFooterViewsCount() > 0
									&& loadingView != null) {
								try {
									listView.removeFooterView(loadingView);
								} catch (Exception e) {
									LogHelper.w(TAG, "", e);
								}
							}
						}
					});
				}
			} catch (Exception e) {
				LogHelper.w(TAG, "", e);
			}

			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		// Retry restarts paging from the first item. The button stays disabled until a failed init
		// enables it again; a successful init builds a new adapter that replaces the old one.
		if (v.getId() == refreshButton.getId()) {
			refreshButton.setEnabled(false);
			errorRefresh.setVisibility(View.GONE);
			pageLoading.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.refeshing);
			startIndex = 1;
			new LoadContentTask().execute("init");
		}
	}

}
