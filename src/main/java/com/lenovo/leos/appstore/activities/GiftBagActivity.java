/*
 * Shows a paged list of gift-bag apps and keeps it in step with broadcasts about changed gift
 * bags. LoadContentTask runs load() to fetch one page, then onPostExecute either builds the
 * adapter (first load), appends rows (later loads) or shows the error or empty view.
 * ScrollRefreshListener starts the next page when the last row comes into view. The flags
 * isLoading, isCanLoadMore and isFinished, and the counter startIndex, are shared between the
 * scroll listener and the task and decide whether another page may be requested.
 */
package com.lenovo.leos.appstore.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.GiftBagListRequest.GiftBagApp;
import com.lenovo.leos.ams.GiftBagListRequest.GiftBagItem;
import com.lenovo.leos.ams.GiftBagListRequest.GiftBagListResponse;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.activities.view.HeaderView;
import com.lenovo.leos.appstore.adapter.GiftBagListAdapter;
import com.lenovo.leos.appstore.adapter.ShowItemApplication;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;

import java.util.ArrayList;
import java.util.List;

public class GiftBagActivity extends BaseFragmentActivity {

	private final static String CMD_LOAD_IMAGE = "loadimage";
	private final static String CMD_LOAD_DATA_INIT = "loadinit";
	private final static String CMD_LOAD_DATA_MORE = "loadmore";
	private ListView mListView;
	private TextView netHint;
	private TextView loadingText;
	private View mRefreshButton;
	private View mLoadingView;
	private View mErrorRefresh;
	private View mItemLoading;
	private HeaderView header;

	GiftBagListAdapter mGiftBagListAdapter;
	
	/**
	 * Registered in createActivityImpl and unregistered in destroyActivityImpl, so it only gets
	 * broadcasts while the activity exists.
	 */
	GiftBagChangedRecevier gbcReceiver = new GiftBagChangedRecevier();
	
	private String referer = "magicplus://ptn/gamegift.do";
	private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();
	
	/**
	 * isLoading keeps a single page request running at a time, isCanLoadMore stays false until the
	 * first page is shown, and isFinished comes from the server's last response.
	 */
	private boolean isLoading = false;
	private boolean isCanLoadMore = false;
	private boolean isFinished = false;
	

	/**
	 * Position of the next item to request, advanced by the number of items each response returns.
	 */
	private int startIndex = 1;
	private int pageSize = 5;
	
	@Override
	protected String getCurPageName() {
		return "GameGift";
	}

	@Override
	protected String getReferer() {
		return referer;
	}

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.gift_bag_layout);
        initUi();
        IntentFilter intentFilter = new IntentFilter("com.lenovo.leos.appstore.GIFTBAG_CHANGED");
        registerReceiver(gbcReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		if (v != null && v.equals(mRefreshButton)) {
			mRefreshButton.setEnabled(false);
	        mErrorRefresh.setVisibility(View.GONE);
	        loadingText.setText(R.string.loading);
	        mLoadingView.setVisibility(View.VISIBLE);
	        // A manual retry starts paging again from the first item.
	        startIndex = 1;
	        new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
		}
	}

	@Override
	protected void destroyActivityImpl() {
		if (gbcReceiver != null) {
			unregisterReceiver(gbcReceiver);
		}
	}
	
	private void initUi() {
		header = (HeaderView) findViewById(R.id.header_view);
		header.setBackVisible(true);
        header.setHeaderText(R.string.gift_bag_title);
        
        mLoadingView = findViewById(R.id.page_loading);
        mErrorRefresh = findViewById(R.id.refresh_page);
        mRefreshButton = mErrorRefresh.findViewById(R.id.guess);
        mRefreshButton.setOnClickListener(this);
        netHint = (TextView)mErrorRefresh.findViewById(R.id.hint);
        loadingText = (TextView)findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);
        
        mListView = (ListView) findViewById(R.id.content_list);
        mListView.setDivider(null);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
        mListView.setOnScrollListener(scrollRefreshListener);
        // Footer row shown while more pages may exist; it is removed once the server reports the
        // list is finished.
        mItemLoading = ListLoadingView.getLoadingView(this);
        mItemLoading.setBackgroundResource(R.drawable.free_app_item_background);
        new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
	}
	
	/**
	 * Returns null when the request or its data is null, which onPostExecute treats as a load
	 * error for the first page.
	 */
	public List<GiftBagApp> load() {

		List<GiftBagApp> apps = null;
		GiftBagListResponse res = getGiftBagList();
		if (res != null) {
			isFinished = res.isFinish();
			if (res.getData() != null) {
				// For example, with startIndex 1 and a full page of 5 items, the next request
				// starts at 6. A null data list leaves startIndex unchanged, so the same page is
				// asked for again.
				startIndex += res.getData().size();
			}
			apps = res.getData();
		}

		return apps;
	}
	
	public GiftBagListResponse getGiftBagList() {
		CategoryDataProvidor5 dataProvidor = new CategoryDataProvidor5();
		GiftBagListResponse tbr = dataProvidor.getGiftBagList(this, startIndex,
				pageSize, 0);
		return tbr;
	}
	
	class ScrollRefreshListener implements OnScrollListener {

		private int firstVisible = 0, endVisible = 10;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Before the first page is shown, isCanLoadMore is false, so this also keeps the icon
			// loading below from running without an adapter.
			if (isLoading || !isCanLoadMore) {
				return; // 数据正在加载、不能加载更多，直接退出
			}
			
			firstVisible = firstVisibleItem;
			endVisible = firstVisibleItem + visibleItemCount;
			// The footer view is counted in totalItemCount, so reaching the spinner row counts as
			// reaching the end.
			if (endVisible > totalItemCount) {
				endVisible = totalItemCount;
			}
			// Setting isLoading here also makes later onScroll calls return early until the
			// more-items task resets it.
			if ((endVisible >= totalItemCount) && (!isFinished)) {
				isLoading = true;
			}
            
			if (isLoading) {
				new LoadContentTask().execute(CMD_LOAD_DATA_MORE);
			}
			// While the list is at its top, icons are loaded on every scroll callback instead of
			// waiting for the list to go idle.
			if (firstVisibleItem == 0) {
				loadIconImg(firstVisible, endVisible);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				loadIconImg(firstVisible, endVisible);
			}
		}
		
	}
	
	protected class LoadContentTask extends
	LeAsyncTask<String, Void, List<GiftBagApp>> {
		private String cmd = "";
		List<ShowItemApplication> sApps = null;
		List<Application> apps = null;
		@Override
		protected List<GiftBagApp> doInBackground(String... params) {
			cmd = params[0];
			List<GiftBagApp> data = null;
			// The image command does no background work and returns null; its effect is the
			// loadIconImg call in onPostExecute.
			if (CMD_LOAD_IMAGE.equals(cmd)) {
			} else {
				data = load();
				if (data != null) {
					apps = new ArrayList<>(data.size());
					for (GiftBagApp app : data) {
						apps.add((Application) app);
					}
					// Rows are converted here, outside onPostExecute; later pages append these
					// converted rows to the adapter.
					sApps = ShowItemApplication.convertToShowApps(GiftBagActivity.this, apps);
				}
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(List<GiftBagApp> data) {
			if (CMD_LOAD_DATA_INIT.equals(cmd)) {
				mLoadingView.setVisibility(View.GONE);
				// A null result means the request failed, so the refresh button is shown and
				// re-enabled (onClick disabled it).
				if (data == null) {
					mErrorRefresh.setVisibility(View.VISIBLE);
					mRefreshButton.setVisibility(View.VISIBLE);
					mRefreshButton.setEnabled(true);

				} else if (data.size() == 0) { // 用于处理无数据情况
					// An empty first page shows the no-data hint without the network hint or retry
					// button, and isCanLoadMore stays false.
					netHint.setText(R.string.no_data_hint);
					mErrorRefresh.findViewById(R.id.hint_check_network)
					.setVisibility(View.GONE);
					mRefreshButton.setVisibility(View.GONE);
					mErrorRefresh.setVisibility(View.VISIBLE);
				} else {
					if (mGiftBagListAdapter == null) {
						mGiftBagListAdapter = new GiftBagListAdapter(GiftBagActivity.this, apps);
						// The footer is added before setAdapter and only when more pages may
						// follow.
						if (mListView.getFooterViewsCount() == 0 && !isFinished) {
							mListView.addFooterView(mItemLoading);
						}
						mListView.setAdapter(mGiftBagListAdapter);
						mGiftBagListAdapter.setRefer(referer);
					}
					mRefreshButton.setVisibility(View.GONE);
					mErrorRefresh.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// Paging by scroll is allowed only from this point on.
					isCanLoadMore = true;
					new LoadContentTask().execute(CMD_LOAD_IMAGE);
				}
			} else if (CMD_LOAD_IMAGE.equals(cmd)) {
				loadIconImg(0, 9);
			} else if (CMD_LOAD_DATA_MORE.equals(cmd)) {

				if (data != null && data.size() > 0
						&& mGiftBagListAdapter != null) {
					mGiftBagListAdapter.addSiAppData(sApps);
					mGiftBagListAdapter.notifyDataSetChanged();
				}
				// Reset even when the page came back null or empty, so the next scroll to the end
				// tries again.
				isLoading = false;
			}
			
			if (CMD_LOAD_DATA_INIT.equals(cmd)
					|| CMD_LOAD_DATA_MORE.equals(cmd)) {
				// Runs after both initial and more loads, so the spinner goes away as soon as any
				// response reports the list finished.
				if (isFinished && mListView.getFooterViewsCount() > 0
						&& mItemLoading != null) {
					mListView.removeFooterView(mItemLoading);
				}
			}
			
		}
	}
	
	public void loadIconImg(final int startIndex, final int endIndex) {
		// Posted at the front of the main queue so the adapter starts loading images before other
		// pending UI messages.
		LeApp.getMainHandler().postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				mGiftBagListAdapter.loadImageAll();
			}
		});
		
	}
	
    public class GiftBagChangedRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if ("com.lenovo.leos.appstore.GIFTBAG_CHANGED".equals(action)) {
				String packageName = intent.getStringExtra("packagename");
				Object o = intent.getSerializableExtra("giftbag");
				// The instanceof check also rejects null, so missing or wrongly typed extras are
				// ignored.
				if (o != null && o instanceof GiftBagItem) {
					GiftBagItem item = (GiftBagItem) o;
					onGiftBagChanged(packageName, item);
				}
			}
		}
    }
	
    public void onGiftBagChanged(String packageName, GiftBagItem giftBagItem) {
    	// Broadcasts that arrive before the first page has built the adapter are dropped.
    	if (mGiftBagListAdapter != null) {
    		mGiftBagListAdapter.updateGiftBagStatus(packageName, giftBagItem);
    	}
	}
  
}
