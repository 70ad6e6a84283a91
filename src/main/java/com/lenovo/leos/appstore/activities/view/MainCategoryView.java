/*
 * A full-screen category page that shows a loading indicator and then fills its ListView with
 * category data, first from the cache and then from the server. Loading starts only when
 * initForLoad runs after setIntent has received a non-null intent. A LoadContentTask does the work
 * off the UI thread: the cache path builds the adapter and schedules a server refresh, while an
 * empty cache goes straight to the server. Both paths may reorder categories by visits and replace
 * the shared mcAdapter, and onPostExecute then either shows the list or shows a retry button that
 * starts another server load.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lenovo.leos.ams.AllAppTypeListRequest6;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.MainCategoryAdapter;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.VisitedCategory;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.CacheManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class MainCategoryView extends RelativeLayout implements View.OnClickListener, IViewLazyLoad {
	private static final String TAG = MainCategoryView.class.getSimpleName();
	private static final String CMD_LOAD_CACHE = "loadcache";
	private static final String CMD_LOAD_SERVER = "loadserver";
	private static final long DAY_MILLIS = 86400000L;

	private View errorRefresh;
	private View loadingPage;

	/**
	 * Written by background work in loadCacheData or processData and read on the UI thread in
	 * updateUiAfterLoad; a failed server load leaves the previous adapter in place.
	 */
	private MainCategoryAdapter mcAdapter;

	private ListView mListView;

	private View refreshButton;
	/**
	 * Set once by initForLoad so the cache load is started at most once per view.
	 */
	private volatile boolean isInited = false;
	/**
	 * Set by setIntent; until it is true, initForLoad starts no loading.
	 */
	private volatile boolean intentNotNull = false;
	
	//记录当前访问应用分类ID
	private String requestID;
	
	//记录应用分类页面URL
	private String referer = "magicplus://ptn/apptypelist.do";
	
	public MainCategoryView(Context context) {
		super(context);
		initUI();
	}

	public MainCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public MainCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	/**
	 * Called from every constructor, and again from initForLoad if the list is missing; the
	 * loading page starts visible until the first result arrives.
	 */
	private void initUI() {
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundResource(R.color.main_category_bg_color);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_category_main, this, true);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);

		errorRefresh = findViewById(R.id.refresh_page);
		refreshButton = errorRefresh.findViewById(R.id.guess);
		refreshButton.setOnClickListener(this);
		loadingPage = findViewById(R.id.page_loading);
		loadingPage.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the background thread; returning false makes onPostExecute skip the UI update,
	 * because the server task started here will update the UI itself.
	 */
	private boolean loadCacheData(final Context context) {
		boolean rltValue = true;
		List<VisitedCategory> data = (ArrayList<VisitedCategory>) CacheManager.readCacheObjectData("allAppTypeListV");
		if (data != null && !data.isEmpty()) {
			if(orderNeed()){
				CategoryDataProvidor5 c = new CategoryDataProvidor5();
				long cut = System.currentTimeMillis();
				c.orderVisitedCategoryByVisits(context, data);
				LogHelper.i(TAG, "loadCacheData() order data time=" + (System.currentTimeMillis() - cut));
			}
			mcAdapter = new MainCategoryAdapter(context, data);
			mcAdapter.setRefer(referer);
			// The server refresh runs two seconds after a cache hit, so the cached list can be
			// shown first and then replaced once fresh data has been written.
			LeApp.getBusiness0Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					new LoadContentTask(context).execute(CMD_LOAD_SERVER);//cache 读取成功后,后台加载服务器数据刷新
				}
			}, 2000);

		} else {// 如果缓存中没有数据，进行服务器更新，通知界面更新
			new LoadContentTask(context).execute(CMD_LOAD_SERVER);
			rltValue = false;
		}
		return rltValue;
	}

	/**
	 * Builds the adapter only when the server returns a non-empty list, then writes that list
	 * under the same cache key that loadCacheData reads; a null or empty response returns false
	 * and keeps the old adapter.
	 */
	private boolean processData(Context context) {
		boolean rltValue;
		CategoryDataProvidor5 dataProvider = new CategoryDataProvidor5();
		AllAppTypeListRequest6.AllAppTypeListResponse6 data = dataProvider.getAllAppTypeList(context);
		if (data == null) {
			rltValue = false;
		} else {
			List<VisitedCategory> tmpData = data.getItemList();

			if (tmpData == null || tmpData.isEmpty()) {
				rltValue = false;
			} else {
				if(orderNeed()){
					long cut = System.currentTimeMillis();
					dataProvider.orderVisitedCategoryByVisits(context, tmpData);
					LogHelper.i(TAG, "processData() order data time=" + (System.currentTimeMillis() - cut));
				}
				mcAdapter = new MainCategoryAdapter(context, tmpData);
				mcAdapter.setRefer(referer);
				CacheManager.writeCacheObjectData("allAppTypeListV", (ArrayList<VisitedCategory>) tmpData);
				rltValue = true;
			}
		}
		return rltValue;
	}
	
	/**
	 * True only when a first-visit time exists and either the expire time is later or precedes it
	 * by less than a day; e.g. order 200000000 and update 150000000 differ by 50000000, under
	 * 86400000, so this returns true.
	 */
	private boolean orderNeed(){
		long lastOrderTime = Setting.getCategoryFirstVisitedTime();//第一次排序时间为第一次点击的时间
		long lastUpdateTime = VisitedCategory.getExpireTime();
		boolean needRefresh = (lastOrderTime > 0 && (lastUpdateTime > lastOrderTime || (lastOrderTime - lastUpdateTime) < DAY_MILLIS)) ? true : false;
		return needRefresh;
	}

	@Override
	public void destroy() {

	}

	@Override
	public void initForLoad() {
		if (mListView==null)
			initUI();
		// If setIntent has not run yet, this call does nothing and isInited stays false, so a
		// later call can still start loading.
		if (intentNotNull && !isInited) {
			isInited = true;
			new LoadContentTask(getContext()).execute(CMD_LOAD_CACHE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == refreshButton.getId()) {
			// The button stays disabled until updateUiAfterLoad shows the error page again, which
			// blocks repeated taps while a load is running.
			refreshButton.setEnabled(false);
			errorRefresh.setVisibility(GONE);
			loadingPage.setVisibility(VISIBLE);
			new LoadContentTask(v.getContext()).execute(CMD_LOAD_SERVER);
		}

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	public void setIntent(Intent intent) {
		if (intent != null) {
			requestID = intent.getStringExtra("requestID");
			intentNotNull = true;
			// The requestID extra is appended as is, so a missing extra yields the text null in
			// the referer.
			referer = "magicplus://ptn/apptypelist.do?code=" + requestID;//传递参数
		}
	}

	/**
	 * An adapter with items shows the list; a null or empty adapter shows the refresh page and
	 * re-enables its button.
	 */
	public void updateUiAfterLoad(String str) {
		LogHelper.i(TAG, "updateUiAfterLoad(cmd: " + str);
		if (mcAdapter != null && !mcAdapter.isEmpty()) {// 数据不为空，更新掉listview
			mListView.setAdapter(mcAdapter);
			errorRefresh.setVisibility(View.GONE);
			loadingPage.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {// 数据为空，显示刷新按钮
			errorRefresh.setVisibility(View.VISIBLE);
			refreshButton.setEnabled(true);
			loadingPage.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
	}

	public void updateView() {
		if (mcAdapter!=null&&!mcAdapter.isEmpty()){
			mcAdapter.notifyDataSetChanged();
		}
		
	}

	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		private Context context;
		/**
		 * Saved in doInBackground so that onPostExecute knows which command produced the result.
		 */
		private String cmd = null;

		public LoadContentTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... cmds) {
			Boolean flag = false;
			try {
				cmd = cmds[0];
				if (CMD_LOAD_CACHE.equals(cmd)) {
					flag = loadCacheData(context);
				} else {
					flag = processData(context);
				}
			} catch (Exception e) {
				LogHelper.e(TAG, "", e);
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (CMD_LOAD_CACHE.equals(cmd) && !result) {// cache中没有数据
					super.onPostExecute(result);
					return;
				}
				updateUiAfterLoad(cmd);
			} catch (Exception e) {
				LogHelper.e(TAG, "", e);
			}

			super.onPostExecute(result);
		}
	}

}
