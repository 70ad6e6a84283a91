/*
 * Shows a paged list of apps from one of three sources chosen by the "tag" argument:
 * recommendations (tied to a given app, or general guesses when none is given), an app's version
 * history, or other apps by the same developer. An "init" load runs at creation and from the retry
 * button, builds a fresh adapter and attaches it. Later "load" runs start from the scroll listener
 * when the last row comes into view, and they append to the same adapter. The startIndex cursor
 * and the isLoading and isFinished flags are shared between the background fetch and the UI-thread
 * scroll listener, and icons are loaded separately for the visible range.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.AppGuessRequest5;
import com.lenovo.leos.ams.AppHistoryRequest5;
import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.activities.view.LeRecommendAppGridView;
import com.lenovo.leos.appstore.adapter.ApplicationSingleListViewAdapter;
import com.lenovo.leos.appstore.common.activities.interfaces.IDoingBackground;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Recommend_Fragment extends BaseFragment implements IDoingBackground{
	/**
	 * Replaced in onCreateView by the "tag" argument; the only values handled are "authorapps",
	 * "recommend" and "history", and any other value makes the init UI step throw.
	 */
	private String tag = "appdetail";
	private Context context;
	ListView listView;
	ApplicationSingleListViewAdapter adapter;
	private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();
	private View view;
	private Application app;
	private AppDetail5 app5;
	private View loadingView;
	/**
	 * These flags are volatile because getAppList writes them on the background thread while
	 * onScroll reads them on the UI thread.
	 */
	private volatile boolean isFinished = false;
	/**
	 * Set in onScroll before a "load" task starts and cleared at the end of getAppList, so only
	 * one page request is pending at a time.
	 */
	private volatile boolean isLoading = false;
	/**
	 * Stays false until an init load returns data, so scrolling before the first list appears
	 * never triggers paging.
	 */
	private volatile boolean mAutoLoad = false;
	/**
	 * A 1-based offset of the next page, advanced by pageSize only after a successful response: 1,
	 * then 11, then 21.
	 */
	private int startIndex = 1;
	private int pageSize = 10;
	private View pageLoading;
	private View errorRefresh;
	private View refreshButton;
	private TextView loadingText;
	private static final int REMOVE_FOOTER = 1025;
	/**
	 * Guard flags so each spacer view is added once; onCreateView resets them because each call
	 * inflates a new ListView.
	 */
	private boolean topDividerAdded=false;
	private boolean footerDividerAdded=false;
	/**
	 * A single listener instance that is handed to every adapter built on init.
	 */
	private LeRecommendAppGridView.DataLoadListener recommendExpandListener = new RecommendDataLoadListener(this);
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	    context = getActivity();
	    tag = getStringData("tag");
	    app = (Application) getSerializable("app");
	    app5 = (AppDetail5)getSerializable("app5");
	    view = inflater.inflate(R.layout.xiao_bian_list2, null);
	    // The view was just inflated, so the divider guards and the page cursor start over for the
	    // new list.
	    topDividerAdded = false;
	    footerDividerAdded = false;
	    startIndex = 1;
	    initUiElement();
	    runAsyncTask();
	    return view;
    }

	/**
	 * The string passed to execute picks the mode: "init" replaces the adapter and "load" appends
	 * a page. An exception during the fetch leaves apps null, which the UI step treats like an
	 * empty result.
	 */
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean>{
		private String status="";
		List<Application> apps = null;

		public LoadContentTask(){
		    
		}
		
		public LoadContentTask(boolean doMe){}
		
        @Override
        protected Boolean doInBackground(String... params) {
            try {
    	        status = params[0];
    		apps = processData(status);
            } catch (Exception e) {
                ;
            }
            // Always true; failure is signalled by apps being null, not by this value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isLegal) {
            try {
        	updateUiAfterLoad(status,apps);
            } catch (Exception e) {
                ;
            }
    		super.onPostExecute(isLegal);
        }
	}


	/**
	 * Runs on the UI thread. Only a non-empty result touches the adapter; an empty or failed
	 * "init" falls through to updateListView(false) and shows the error panel.
	 */
	private void updateUiAfterLoad(String status, List<Application> apps) {
    	// Reports for each init whether any data arrived.
    	if("init".equalsIgnoreCase(status)){
Tracer.pageLoading(getCurPageName(), 
			getReferer(), 
			(apps!=null && !apps.isEmpty()));
    	}
	if (apps != null && apps.size() > 0 && status != null) {
	    if (status.equalsIgnoreCase("load")) {
			adapter.addData(apps);
	    }else if(status.equalsIgnoreCase("init")){
			// Detaches the old adapter so that only the new one calls back into the expand
			// listener.
			if(adapter != null) {
				//detach the listener from the previous adapter
				adapter.setRecommendExpandListener(null, 0);
			}
	    	// The tag picks the adapter constructor, and history uses the four-argument form. An
	    	// unknown tag throws here, the exception is caught in onPostExecute, and the steps
	    	// below are skipped.
	    	if (tag.equalsIgnoreCase("authorapps")) {
	    		adapter = new ApplicationSingleListViewAdapter(true,context, apps);
	    	} else if (tag.equalsIgnoreCase("recommend")) {
	    		adapter = new ApplicationSingleListViewAdapter(true,context, apps);
	    	} else if (tag.equalsIgnoreCase("history")) {
	    		adapter = new ApplicationSingleListViewAdapter(context, apps, true, true);
	    	} else {
	    		throw new RuntimeException("Recommend_Fragment: Error tag:"+tag);
	    	}
			if(adapter != null) {
				//only care about first position
				adapter.setRecommendExpandListener(recommendExpandListener, 0);
				adapter.setRefer(getReferer());
			}
			// From now on, reaching the end of the list may fetch further pages.
			mAutoLoad = true;
		}else {
			throw new RuntimeException("Recommend_Fragment: Error cmd:"+status);
		}
	    }if(status != null && status.equalsIgnoreCase("load")){
				if (tag.equalsIgnoreCase("authorapps")) {
	    			if (adapter != null) adapter.notifyDataSetChanged();
				} else if (tag.equalsIgnoreCase("recommend")) {
	    			if (adapter != null) adapter.notifyDataSetChanged();
				}
		    }else {
				boolean show = (apps != null && apps.size() > 0);
			
				updateListView(show);
				view.setVisibility(View.VISIBLE);
				loadIconImg(0, 10);
		    }
	}


	/**
	 * Hides the page spinner, and extends the referer with the source app, e.g.
	 * "...&pn=com.x&vc=5" when an app was passed. The adapter is attached only when there is data;
	 * otherwise the error panel appears and the retry button is re-enabled.
	 */
	private void updateListView(boolean show) {
		pageLoading.setVisibility(View.GONE);
		String refer = getReferer();
		if(app!=null)
			refer=refer+"&pn="+app.getPackageName()+"&vc="+app.getVersioncode();
		
		if (adapter != null) adapter.setRefer(refer);
		if (tag.equalsIgnoreCase("authorapps")) {
			if (show) {
				listView.setAdapter(adapter);
			}
		} else if (tag.equalsIgnoreCase("recommend")) {
			if (show) {
				listView.setAdapter(adapter);
			}
		} else if (tag.equalsIgnoreCase("history")) {
			if (show) {
				listView.setAdapter(adapter);
			}
		}
		if (show) {
			listView.setVisibility(View.VISIBLE);
		} else {
			errorRefresh.setVisibility(View.VISIBLE);
			refreshButton.setEnabled(true);
		}
	}

	private List<Application> processData(String status) {
		return getAppList(status);
	}

	/**
	 * Runs on the background thread. isFinished is reset first, so a failed response leaves paging
	 * enabled. On success each branch records the server's finish flag, advances the cursor by one
	 * page and takes the item list. Without a source app, recommendations fall back to the general
	 * guess list. The developer branch drops the source app itself from the list.
	 */
	protected List<Application> getAppList(String status) {
		isFinished = false;
	    CategoryDataProvidor5 provider = new CategoryDataProvidor5();
	    AppListDataResult appListDataResult = new AppListDataResult();
	    if(this.tag.equalsIgnoreCase("recommend")){
	    	AppGuessRequest5.AppGuessResponse5 result5 = null;
	    	if (app != null) {
				result5 = provider.getAppRecommendListFromHttp(context, startIndex, pageSize, app.getPackageName(), app.getVersioncode(), "re", "all");
			} else {
				result5 = provider.getAppGuessListFromHttp(context, startIndex, pageSize, "hw", "all");
			}
			if (result5.getIsSuccess()) {
				isFinished = result5.isFinish();
				appListDataResult.setDataList(result5.getApplicationItemList());
				startIndex += pageSize;
			}
	    }else if(this.tag.equalsIgnoreCase("history")){
	    	AppHistoryRequest5.AppHistoryResponse5 appHistoryResponse5=provider.getAppHistoryListFromHttp(context, startIndex, pageSize, app.getPackageName(), app.getVersioncode(),"v");
	    	if(appHistoryResponse5.getIsSuccess()){
	    		isFinished=appHistoryResponse5.isFinish();
	    		startIndex+=pageSize;
	    		appListDataResult.setDataList(appHistoryResponse5.getApplicationItemList());
	    	}
	    }else if(this.tag.equalsIgnoreCase("authorapps")){
	    	AppListRequest5.AppListResponse5 appListResponse5 = provider.getAppListByDevId(context, app5.getDeveloperId(), startIndex, pageSize);
		    if(appListResponse5.getIsSuccess()){
		    	startIndex+=pageSize;
		    	isFinished=appListResponse5.isFinish();
			appListDataResult.setDataList(deleteOneApp(appListResponse5.getApplicationItemList(), app));
		    }
    	}
	    // Clearing this lets the next scroll to the end request another page.
	    isLoading = false;
	    return appListDataResult.getDataList();
    }

    /**
     * Builds a new list without the entries whose package name and version code both match,
     * ignoring case; other versions of the same package stay. For example, removing com.a v3 from
     * [com.a v3, com.a v2] leaves [com.a v2].
     */
    private List<Application> deleteOneApp(List<Application> appList, Application deleteApp) {
        List<Application> resultList = new ArrayList<Application>();
        ListIterator<Application> it = appList.listIterator();
        while (it.hasNext()) {
            Application app = it.next();
            if (!(app.getPackageName().equalsIgnoreCase(deleteApp.getPackageName()) 
                    && app.getVersioncode().equalsIgnoreCase(deleteApp.getVersioncode()))) {
                resultList.add(app);
            }
        }
        return resultList;
    }

	/**
	 * The header spacer added here is why RecommendDataLoadListener offsets positions by the
	 * header count. The retry button's clicks go to this fragment's onClick.
	 */
	protected void initUiElement() {
		listView = (ListView)view.findViewById(R.id.xiaobianlist_cardstyle);
		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
		addListTopDivider(listView);
		addListFooterDivider(listView);
		
		errorRefresh = view.findViewById(R.id.refresh_page);
		refreshButton = errorRefresh.findViewById(R.id.guess);
		refreshButton.setOnClickListener(this);

		pageLoading = view.findViewById(R.id.page_loading);
		loadingText = (TextView)view.findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);;

		initLoadingView(context);

		listView.setOnScrollListener(scrollRefreshListener);
	}
	
	/**
	 * A transparent, full-width spacer whose height comes from a dimension resource, added once
	 * per list.
	 */
	private void addListTopDivider(ListView listView){
	    if(!topDividerAdded){
		topDividerAdded=true;
		View divider=new View(getContext());
		AbsListView.LayoutParams dividerParams=new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT, 
			getContext().getResources().getDimensionPixelSize(R.dimen.app_single_column_list_item_top_margin_bottom_height));
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(Color.TRANSPARENT);
		listView.addHeaderView(divider);
	    }
	}
	
	private void addListFooterDivider(ListView listView){
	    if(!footerDividerAdded){
		footerDividerAdded=true;
		View divider=new View(getContext());
		AbsListView.LayoutParams dividerParams=new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT, 
			getContext().getResources().getDimensionPixelSize(R.dimen.app_single_column_list_item_marginTop));
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(Color.TRANSPARENT);
		listView.addFooterView(divider);
	    }
	}
	
	private void initLoadingView(Context context) {
		// The cast assumes the context is the hosting Activity, as set from getActivity in
		// onCreateView.
		loadingView = ListLoadingView.getLoadingView((Activity) context);
		loadingView.setBackgroundResource(R.drawable.free_app_item_background);
	}
	
	/**
	 * Drives paging and icon loading from scroll events. The totals it sees include the header and
	 * footer spacers.
	 */
	class ScrollRefreshListener implements AbsListView.OnScrollListener{

		private int firstVisible = 0;
		private int endVisible = 10;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if(isLoading)return ;
			if(!mAutoLoad)return;
			// The end is clamped to the item total; for example, first 5, visible 8 and total 13
			// give an end of 13, which meets the total and starts a load unless the list is
			// finished or the tag is history.
			endVisible = firstVisibleItem + visibleItemCount;
			if (endVisible > totalItemCount) {
				endVisible = totalItemCount;
			}
			if (endVisible >= totalItemCount && !isFinished
					&& !tag.equalsIgnoreCase("history")) {
				isLoading = true;
				loadingView.setVisibility(View.VISIBLE);
				new LoadContentTask().execute("load");
			}
			// At the top of the list, icons are requested right away instead of waiting for the
			// scroll to settle.
			if(firstVisibleItem == 0){
				loadIconImg(firstVisible,endVisible);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;
			// Once scrolling stops, icons are loaded from firstVisible up to the last end computed
			// in onScroll.
			case SCROLL_STATE_IDLE:
				loadIconImg(firstVisible,endVisible);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:

				break;
			default:
				break;
			}
		}

	}
	
	public void loadIconImg(final int startIndex, final int endIndex) {
		// Posted to the front of the main queue so the icon request runs ahead of other pending
		// messages. The null check covers calls made before the first adapter exists.
		LeApp.getMainHandler().postAtFrontOfQueue(new Runnable() {
            
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.pageImageLoad(startIndex, endIndex);
                }
            }
        });
	}

	@Override
	public void runAsyncTask() {
		// The IDoingBackground entry point, which starts the first page load.
		new LoadContentTask().execute("init");
	}

	@Override
	public void onClick(View v) {
		// Retry puts the UI back into its loading state and restarts from page 1 with "init",
		// which builds a new adapter.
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
