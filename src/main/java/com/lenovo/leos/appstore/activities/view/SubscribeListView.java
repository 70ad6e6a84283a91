/*
 * Shows a paged list of subscription entries and loads it in pages from CategoryDataProvidor5,
 * picking apps or editors by the menu item's code. resume() or initForLoad() starts a
 * LoadContentTask for the first page. Its doInBackground calls load(), which advances startIndex
 * and records isFinished, and its onPostExecute shows an error, an empty hint or the list. The
 * scroll listener starts a "loadmore" task when the end of the list is reached, and covers of
 * visible rows are refreshed after loads and scrolls. The flags isLoading, isCanLoadMore and
 * isFinished, together with startIndex, are shared by the listener and the tasks, and setContent
 * must run before any load.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.SubscribeEntityResponse;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.MySubscribeListAdapter;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.data.SubscribeEntity;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.NullViewUtil;

import java.util.List;

/**
 *
 * 批量订阅view
 *
 */
public class SubscribeListView extends RelativeLayout implements  View.OnClickListener, IViewLazyLoad{
	/**
	 * Guards initForLoad so the first page is requested only once until reset() clears it.
	 */
	private volatile boolean isInited=false;
	private String referer ="magicplus://ptn/page.do?param=subscribe";
	private MenuItem5 menuItem;
	private View				mLoadingView;
	private View				mErrorRefresh;
	private Button mRefreshButton;
	MySubscribeListAdapter mSubscribeListAdapter;
	private ListView mListView;
	private View mItemLoading;
	private Context mContext;
	private TextView netHint;
	private TextView loadingText;

	private final String CMD_LOAD_DATA_INIT = "loadinit";
	private final String CMD_LOAD_DATA_MORE = "loadmore";
	private final String CMD_LOAD_IMAGE = "loadimage";

	private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();
	/**
	 * isLoading is set by the scroll listener before a more-load and cleared when that load
	 * finishes. isCanLoadMore turns true only after a non-empty first page.
	 */
	private boolean	isLoading		  = false;
	private boolean	isCanLoadMore	  = false;
	private boolean isFinished=false;
	/**
	 * Paging starts at 1 and grows by the count each response reports, so a first page of 15 items
	 * makes the next request start at 16.
	 */
	private int startIndex   = 1;
	private int pageSize = 15;

	View emptyView = null;
	
	/**
	 * Shows the empty view whenever the adapter reports a change that leaves it with no items.
	 */
	DataSetObserver mAdapterDataSetObserver = new DataSetObserver(){
		@Override
		public void onChanged() {
			if (mSubscribeListAdapter!=null && mSubscribeListAdapter.isEmpty()) {
				showEmptyView();
			}
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};
	
	public SubscribeListView(Context context) {
		super(context);
		mContext = context;
		initUi(context);
	}

	public SubscribeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUi(context);
	}

	public SubscribeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUi(context);

	}

	/**
	 * Inflates the list layout into this view and wires the retry button and scroll listener. The
	 * footer loading row is created here but only attached after the first page arrives.
	 */
	private void initUi(Context context) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.xiao_bian_list, this, true);
		mLoadingView 	 = findViewById(R.id.page_loading);
		mErrorRefresh    = findViewById(R.id.refresh_page);

		mRefreshButton  = (Button) mErrorRefresh.findViewById(R.id.guess);
		mRefreshButton.setOnClickListener(this);


		netHint  = (TextView) mErrorRefresh.findViewById(R.id.hint);

		loadingText = (TextView) findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);

		mListView = (ListView) findViewById(R.id.xiaobianlist);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		mListView.setOnScrollListener(scrollRefreshListener);

		mItemLoading = ListLoadingView.getLoadingView(mContext);
		mItemLoading.setBackgroundResource(R.drawable.free_app_item_background);

	}

	/**
	 * The empty view is created once and reused. It is sized to the screen after addView, because
	 * addView supplies layout params when the view has none.
	 */
	final void showEmptyView() {
		if (emptyView == null) {
			emptyView = NullViewUtil.getView(mContext, LeApp.Constant.NullViewCode.SUBSCRIBE_LIST_VIEW_EMPTY, null);
		}
		addView(emptyView);
		emptyView.getLayoutParams().width = LeApp.getScreenWidth(mContext);
		emptyView.getLayoutParams().height = LeApp.getScreenHeight();
		
	}
	@Override
	public void destroy() {

	}

	public String getReferer() {
		return referer;
	}

	/**
	 * Any code other than "app" or "editor" yields null, which callers treat as a failed load.
	 * menuItem must already be set.
	 */
	public SubscribeEntityResponse getSubscribeEntityList() {
		SubscribeEntityResponse response = null;
		if("app".equalsIgnoreCase(menuItem.getCode())) {
			response = new CategoryDataProvidor5().getSubscribeApps(mContext, startIndex,pageSize);
		}else if("editor".equalsIgnoreCase(menuItem.getCode())) {
			response = new CategoryDataProvidor5().getSubscribeEditors(mContext, startIndex,pageSize);
		}
		return response;
	}

	/**
	 * Resets paging before the first-page task so a fresh start requests from index 1.
	 */
	@Override
	public void initForLoad() {
		if (!isInited) {
			startIndex = 1;
			isFinished = false;
			isCanLoadMore = false;
			new LoadContentTask().execute(new String[] { CMD_LOAD_DATA_INIT });
			isInited = true;
		}
	}

	/**
	 * Called from doInBackground. On success it updates isFinished and startIndex; on failure or a
	 * null response it returns null, which the first-page path shows as the retry screen.
	 */
	public List<SubscribeEntity> load() {
		List<SubscribeEntity> itemList = null;
		SubscribeEntityResponse subEntityRespone = getSubscribeEntityList();
		if (subEntityRespone!=null && subEntityRespone.isSuccess()) {
			isFinished = subEntityRespone.isFinish();
			startIndex+=subEntityRespone.getItemCount();
			itemList = subEntityRespone.getItemList();
		} 
		return itemList;
	}
	
	/**
	 * Posts to the front of the main queue. It maps visible adapter positions to child indices by
	 * subtracting the header count and the first position, and refreshes covers only of
	 * SubscribeItem rows whose resId is still -1.
	 */
	public void loadIconImg(final int startNum, final int visibleNum) {
		// 小编的列表从第0个开始取
		LeApp.getMainHandler().postAtFrontOfQueue(
				new Runnable() {
					@Override
					public void run() {
						int headerViewsCount = mListView.getHeaderViewsCount();
						int firstPosition = mListView.getFirstVisiblePosition()
								- headerViewsCount;
						int lastPosition =  mListView.getLastVisiblePosition()
								- headerViewsCount;

						for (int i = firstPosition; i <= lastPosition; i++) {
							View view = mListView.getChildAt(i - firstPosition);
							if (view == null) {
								continue;
							}
							int start = view.getTop();
							boolean inScreen = (start >= mListView.getTop() || start < mListView.getBottom());
							
							if (inScreen && view instanceof SubscribeItem) {
								SubscribeItem subItem = (SubscribeItem) view;
								if(subItem.getResId() != -1){
			                        continue;
			                    }
								subItem.refreshCover();
							}
						}
					}

				});
	}


	/** A row of the subscription list (root of subscribe_list_item); its cover is the icon whose URL the adapter tags. */
	public static class SubscribeItem extends RelativeLayout {
		private int resId = -1;

		public SubscribeItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public int getResId() {
			return resId;
		}

		/**
		 * Loads the icon from the URL string stored as the icon's tag, and does nothing when the
		 * tag is missing or not a String.
		 */
		public void refreshCover() {
			ImageView icon = (ImageView) findViewById(R.id.subscribe_icon);
			if (icon != null && icon.getTag() instanceof String) {
				ImageUtil.setAppIconDrawable(icon, (String) icon.getTag());
			}
		}
	}

	/**
	 * Records the visible window so an idle scroll can refresh covers, and triggers paging at the
	 * bottom.
	 */
	class ScrollRefreshListener implements AbsListView.OnScrollListener {

		private int firstVisible = 0;
		private int endVisible = 10;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// No paging before the first page succeeds or while another page is loading.
			if (isLoading || !isCanLoadMore) {
				return;
			}
			firstVisible = firstVisibleItem;
			endVisible = firstVisibleItem + visibleItemCount;
			if (endVisible > totalItemCount) {
				endVisible = totalItemCount;
			}

			// For example, with 15 items, first visible 8 and 7 visible, endVisible is 15, so a
			// more-load starts unless the server said it was finished.
			if (endVisible >= totalItemCount && !isFinished) {
				isLoading = true;
			}
			if (isLoading) { // 拉动到底部需要加载内容
				mItemLoading.setVisibility(View.VISIBLE);
				new LoadContentTask().execute(new String[] { CMD_LOAD_DATA_MORE });
			}

			// At the top of the list, covers are refreshed right away without waiting for the
			// scroll to stop.
			if (firstVisibleItem == 0) {
				loadIconImg(firstVisible, endVisible);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollStatus) {
			if (scrollStatus == SCROLL_STATE_IDLE) {
				loadIconImg(firstVisible, endVisible);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The button is disabled so repeated taps don't start parallel first-page tasks; a failed
		// result enables it again.
		if (view != null && view.equals(mRefreshButton)) {
			mRefreshButton.setEnabled(false);
			mErrorRefresh.setVisibility(View.GONE);

			loadingText.setText(R.string.loading);
			mLoadingView.setVisibility(View.VISIBLE);
			startIndex = 1;
			new LoadContentTask().execute(new String[] { CMD_LOAD_DATA_INIT });
		}
	}

	protected class LoadContentTask extends
	LeAsyncTask<String, Void, List<SubscribeEntity>> {

		private String	cmd	= "";
		/**
		 * Each new task removes any empty view shown by an earlier result.
		 */
		LoadContentTask() {
			if (emptyView != null) {
				removeView(emptyView);
			}
		}

		protected List<SubscribeEntity> doInBackground(String... params) {
			cmd = params[0];
			// The image command does no background work and returns null; it only brings control
			// back to onPostExecute, which refreshes covers.
			if (CMD_LOAD_IMAGE.equals(cmd)) {
			} else {
				return load();
			}
			return null;
		}

		@Override
		protected
		void onPostExecute(List<SubscribeEntity> result) {
			// Results arriving after the host activity starts finishing are dropped.
			if (mContext instanceof Activity
					&& ((Activity) mContext).isFinishing()) {
				return ;
			}
			if (CMD_LOAD_DATA_INIT.equals(cmd)) {
				mLoadingView.setVisibility(View.GONE);
				if (result == null) {
					mErrorRefresh.setVisibility(View.VISIBLE);
					mRefreshButton.setVisibility(View.VISIBLE);
					mRefreshButton.setEnabled(true);
				} else if ((mSubscribeListAdapter == null || mSubscribeListAdapter.getCount() == 0)
						&& result.size() == 0) {
					netHint.setText(R.string.no_data_hint);
					mErrorRefresh.findViewById(
							R.id.hint_check_network)
							.setVisibility(View.GONE);
					mRefreshButton.setVisibility(View.GONE);
					mErrorRefresh.setVisibility(View.VISIBLE);
					showEmptyView();
				} else {
					// The footer is added once, and only when more pages are expected; it stays
					// hidden until a more-load shows it.
					if (mListView.getFooterViewsCount() == 0 && !isFinished) {
						mListView.addFooterView(mItemLoading);
						mItemLoading.setVisibility(View.GONE); // after the last item is 'no loading' item
					}
					// The first result creates the adapter and registers the empty-state observer;
					// later first-page results replace the adapter's data.
					if (mSubscribeListAdapter == null) {
						mSubscribeListAdapter = new MySubscribeListAdapter(mContext,result);
						mListView.setAdapter(mSubscribeListAdapter);
						mSubscribeListAdapter.registerDataSetObserver(mAdapterDataSetObserver);
						mSubscribeListAdapter.setRefer(referer);
					} else {
						mSubscribeListAdapter.setData(result);
					}
					mRefreshButton
							.setVisibility(View.GONE);
					mErrorRefresh
							.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// Allows scroll-triggered paging from now on.
					isCanLoadMore = true;
					new LoadContentTask().execute(new String[] { CMD_LOAD_IMAGE });
				}
			} else if (CMD_LOAD_IMAGE.equals(cmd)) {
				loadIconImg(0,9);
			} else if (CMD_LOAD_DATA_MORE.equals(cmd)) {
				// Empty or failed more-loads add nothing, but the loading state is still cleared
				// below so the next scroll can retry.
				if (result != null && result.size() > 0) {
					if (mSubscribeListAdapter != null) {
						mSubscribeListAdapter.addData(result);
						mSubscribeListAdapter.notifyDataSetChanged();
					}
				}

				isLoading = false;
				mItemLoading.setVisibility(View.GONE);
				if (isFinished && mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(mItemLoading);
				}
			}
			// Once the server reports the last page, the footer row is taken off after either kind
			// of data load.
			if ((CMD_LOAD_DATA_INIT.equals(cmd) || CMD_LOAD_DATA_MORE.equals(cmd))
					&& isFinished && mListView.getFooterViewsCount() > 0 && mItemLoading!=null) {
				mListView.removeFooterView(mItemLoading);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (CMD_LOAD_DATA_MORE.equals(cmd)) {
				mItemLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void pause() {
	}

	/**
	 * Clears the init guard so the next resume() reloads from the first page, and shows the
	 * loading view in place of the list.
	 */
	public void reset(){
		isInited=false;
		startIndex=1;
		isFinished=false;
		isCanLoadMore=false;
		mListView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void resume() {
		if (!isInited){
			initForLoad();
		}
	}

	/**
	 * Decides which provider call getSubscribeEntityList makes, so it must be set before the first
	 * load.
	 */
	public void setContent(MenuItem5 menuItem) {
		this.menuItem = menuItem;
	}

	public void setReferer(String url) {
		this.referer = url;
	}
}
