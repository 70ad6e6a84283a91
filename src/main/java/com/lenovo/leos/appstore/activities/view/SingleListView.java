/*
 * Shows a paged list of apps for one menu entry. The first page loads on the first initForLoad
 * call, and further pages load as the user scrolls to the end. LoadContentTask does the fetching
 * in doInBackground through loadListContent, which asks the category provider for items sorted by
 * "top" from startIndex on. Its onPostExecute then updates the list, its footers and the error
 * panel on the UI thread. The scroll listener and the task share isLoading, isCanLoadMore,
 * isFinished and startIndex, and these decide whether another page is requested.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.ApplicationSingleListViewAdapter;
import com.lenovo.leos.appstore.adapter.ShowItemApplication;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.data.AppBoardEnty;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class SingleListView extends RelativeLayout implements View.OnClickListener, IViewLazyLoad {
    static final int REMOVE_FOOTER = 1024;

    ListView listView;
    View loadingView;

    /**
     * Volatile because init() replaces it on the task's background thread, while onPostExecute and
     * loadIconImg read it on the main thread.
     */
    volatile ApplicationSingleListViewAdapter adapter;

    private Context mContext; 

    private View refreshButton;

    private View errorRefresh;

    private TextView netHint;

    private View pageLoading;
    
    private TextView loadingText;
    
    /**
     * Set only by setContent; while these are null, loadListContent returns a default result
     * without contacting the provider.
     */
    private MenuItem5 m5;
    private AppBoardEnty p5;
    
    
    private volatile boolean isInited = false;
    /**
     * isLoading is set by the scroll listener on reaching the end and cleared after each "load"
     * result, so at most one page request is started per end-reach. isCanLoadMore stays false
     * until the first non-empty page is shown.
     */
    private volatile boolean isLoading = false;
    volatile boolean isFinished = false;
    private volatile boolean isCanLoadMore = false;    
    /**
     * One-based position of the next item to request, advanced by the number of items received:
     * after a first page of 20 it becomes 21. A refresh click resets it to 1.
     */
    private int startIndex = 1;
    private int pageSize = 20;
    
    private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();
    
    private String referer = "";
    
    public SingleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUi(context);
    }
    
    public SingleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initUi(context);
    }
    
    public SingleListView(Context context) {
        super(context);
        this.mContext = context;
        initUi(context);
    }
    
    @Override
    public void initForLoad() {
    	// Guards against a second first-page request; retries after a failure go through onClick
    	// instead.
    	if(!isInited) {
	        new LoadContentTask().execute("init");
	        isInited = true;
    	}
    }

    /**
     * Runs on the background thread. It only builds the adapter; attaching it to listView happens
     * later in onPostExecute. If the result has no list, adapter keeps its old value, which is
     * null on the first load.
     */
    private void init() {
        AppListDataResult appListResult = loadListContent(m5, p5);
        if (appListResult != null) {
            isFinished = appListResult.isFinished();
            List<Application> list = appListResult.getDataList();
            if (list != null) {
                startIndex += list.size();
                
                // Detaches the old adapter from recommendExpandListener before it is replaced, so
                // only the current adapter drives scrolling.
                if (adapter != null) {
                	adapter.setRecommendExpandListener(null, 0);
                }
                
                adapter = new ApplicationSingleListViewAdapter(mContext, list);
                adapter.setRecommendExpandListener(recommendExpandListener, 0);
                adapter.setRefer(referer);
            }
        }
    }
    
    /**
     * The loadingView footer is created here, but it is added to the list only after a non-empty
     * first page.
     */
    private void initUi(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xiao_bian_list, this, true);

        listView = (ListView)view.findViewById(R.id.xiaobianlist_cardstyle);
        errorRefresh = view.findViewById(R.id.refresh_page);
        netHint = (TextView)errorRefresh.findViewById(R.id.hint);
        refreshButton = errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);
        pageLoading = view.findViewById(R.id.page_loading);
        loadingText = (TextView)view.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);
        
        listView.setVisibility(View.VISIBLE);
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        // Keeps focus from reaching views inside rows, so the list itself keeps it.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnScrollListener(scrollRefreshListener);
        
        loadingView = ListLoadingView.getLoadingViewCard(context);
    }

    private boolean topDividerAdded = false;
    private void addListTopDivider(ListView listView) {
        if (!topDividerAdded) {
            topDividerAdded = true;
            View divider = new View(getContext());
            divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            divider.setBackgroundColor(Color.TRANSPARENT);
            listView.addHeaderView(divider);
        }
    }
    
    boolean footerDividerAdded = false;
    /**
     * The flag keeps this footer single even when a refresh runs the init path again. Its height
     * comes from the item top-margin dimension.
     */
    private void addListFooterDivider(ListView listView) {
        if (!footerDividerAdded) {
            footerDividerAdded = true;
            View divider = new View(getContext());
            divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.app_single_column_list_item_marginTop)));
            divider.setBackgroundColor(Color.TRANSPARENT);
            listView.addFooterView(divider);
        }
    }
    
    /**
     * When a row's recommendation grid reports loaded data, scrolls so that row's bottom is
     * visible if it now extends below the list.
     */
    private LeRecommendAppGridView.DataLoadListener recommendExpandListener = new LeRecommendAppGridView.DataLoadListener() {
        
        @Override
        public void dataLoaded(int position) {
            // Posted to the list's queue so the positions are read on the UI thread after work
            // already queued there.
            listView.post(new Runnable() {
                
                @Override
                public void run() {
                    int firstVisible = listView.getFirstVisiblePosition();
                    int lastVisible = listView.getLastVisiblePosition();
                    // Adapter position plus header count gives the list index: position 3 with 1
                    // header is index 4, and with firstVisible 2 that is child 2.
                    int index = position + listView.getHeaderViewsCount();
                    
                    if (index >= firstVisible && index <= lastVisible) {
                        View cellView = listView.getChildAt(index - firstVisible);
                        
                        if (cellView != null && cellView.getBottom() > listView.getHeight()) {
                            // Places the row's top so its bottom meets the list's bottom: list
                            // height 800 and cell height 300 give top 500.
                            listView.setSelectionFromTop(index, listView.getHeight() - cellView.getHeight());
                        }
                    }
                
                }
            });
            
        }
    };
    
    
    /**
     * Starts a "load" task when the last visible item reaches the item count and more pages
     * remain. It also triggers icon loading for the visible range. endVisible starts at 10, so an
     * idle event before any counted scroll loads icons for items 0 to 10.
     */
    class ScrollRefreshListener implements AbsListView.OnScrollListener {
        private int firstVisible = 0;
        private int endVisible = 10;
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While loading, or before the first page is shown, the stored range keeps its old
            // values.
            if(isLoading || !isCanLoadMore) {
                return;
            }
            this.firstVisible = firstVisibleItem;
            this.endVisible = firstVisibleItem + visibleItemCount;
            // Example: first 15, 8 visible and 20 in total gives 23, clamped to 20. That equals
            // the total, so a load starts unless isFinished.
            if(this.endVisible > totalItemCount) {
                this.endVisible = totalItemCount;
            }
            if(this.endVisible >= totalItemCount && !isFinished){
                isLoading = true;
            }
            // isLoading can only be true here when it was just set, because the earlier return
            // excludes it, so each end-reach starts one task.
            if(isLoading){
                new LoadContentTask().execute("load");
            }
            // At the top of the list, icons load on every scroll callback, not only when scrolling
            // stops.
            if(firstVisibleItem == 0) {
            	loadIconImg(this.firstVisible, this.endVisible);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == SCROLL_STATE_IDLE){
            	loadIconImg(this.firstVisible, this.endVisible);
            }
        }
    }
    
    /**
     * "init" loads the first page and builds the adapter; "load" fetches the next page. apps and
     * sApps carry the "load" results from doInBackground to onPostExecute.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private String cmd = "";

        List<Application> apps = null;
        List<ShowItemApplication> sApps = null;
        
        @Override
        protected Boolean doInBackground(String... types) {
            try {
                cmd = types[0];
                // An empty command returns false, and onPostExecute then does nothing.
                if (TextUtils.isEmpty(cmd)) {
                    return false;
                }
                if (cmd.equalsIgnoreCase("init")) {
                    init();
                } else if (cmd.equalsIgnoreCase("load")) {
                    apps = reload();
                    
                    if (apps != null && apps.size() > 0) {
                        // Converted here, off the UI thread, because onPostExecute appends sApps
                        // to an existing adapter.
                        sApps = ShowItemApplication.convertToShowApps(mContext, apps);
                    }
                    
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even after a caught exception, so onPostExecute still runs. For "load"
            // this clears isLoading, which lets later scrolls try again.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result == null || !result) {
                    return;
                }
                if (cmd.equalsIgnoreCase("init")) {
                    // Reports the page load, with success meaning an adapter exists.
                    Tracer.pageLoading(LeApp.getCurrPageName(), getReferer(), adapter != null);
                    pageLoading.setVisibility(View.GONE);
                    if (adapter != null) {
                        if (!adapter.isEmpty()) {
                            // The footer count is checked because a refresh runs this path again
                            // on a list that may already have footers.
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(loadingView);
                            }
                            
                            addListFooterDivider(listView); 
                            listView.setAdapter(adapter);
                            isCanLoadMore = true;
                        } else {
                            netHint.setText(R.string.no_data_hint);
                            errorRefresh.findViewById(R.id.hint_check_network).setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            errorRefresh.setVisibility(View.VISIBLE);
                        }
                    } else {                            
                        errorRefresh.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        refreshButton.setEnabled(true);
                    }
                } else if (cmd.equalsIgnoreCase("load")) {
                    
                    if (apps != null && apps.size() > 0) {
                        // sApps is set whenever apps is non-empty, unless the conversion threw.
                        if (adapter != null) {
                            adapter.addSiAppData(sApps);
                        } else {
                        	if (adapter != null) {
                        		adapter.setRecommendExpandListener(null, 0);
                        	}
                        	
                            adapter = new ApplicationSingleListViewAdapter(mContext, apps);
                            adapter.setRecommendExpandListener(recommendExpandListener, 0);
                            adapter.setRefer(referer);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    isLoading = false;
                }
                
                // Once the last page is reached, the loading footer is removed; the posted
                // runnable checks isFinished and the footer count again when it runs.
                if(isFinished) {
                    LeApp.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinished && listView.getFooterViewsCount() > 0 && loadingView != null) {
                                try {
                                    listView.removeFooterView(loadingView);
                                } catch (Exception e) {
                                e.printStackTrace();
                                }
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

    public void setContent(MenuItem5 m5) {
        this.m5 = m5;
        this.p5 = m5.getAppBoradEnty();
    }
    
    private AppListDataResult loadListContent(final MenuItem5 m5, final AppBoardEnty p5) {
        AppListDataResult result = new AppListDataResult();
        if (m5 == null || p5 == null) {
            return result;
        }

        CategoryDataProvidor5 f5Provider = new CategoryDataProvidor5();
        
        //Sort by "TOP"
        AppListRequest5.AppListResponse5 response5 = f5Provider.getAppList(mContext, 
                startIndex, pageSize, "top", p5.getAppTypeCode(), p5.getCode());
        
        // On failure the finish flag is left unset; reload reads isFinished only when a data list
        // came back.
        if (response5.getIsSuccess()) {
            result.setDataList(response5.getApplicationItemList());
            result.setFinished(response5.isFinish());
        } else {
            result.setDataList(null);
        }
        
        return result;
    }

    /**
     * Advances startIndex and logs a page number by integer division. After two pages of 20,
     * startIndex is 41 and the page is 41/20 = 2.
     */
    private List<Application> reload() {
        AppListDataResult result = loadListContent(m5, p5);

        List<Application> list = null;
        if (result.getDataList() != null) {
            isFinished = result.isFinished();
            list = result.getDataList();
            if (list != null && list.size() > 0) {
                startIndex += list.size();
                ContentValues values = new ContentValues();
                values.put("page", startIndex/pageSize);
                Tracer.userAction("LoadMore", values);
            }
        }
        return list;
    }
    
    public String getReferer() {
        return referer;
    }
    
    public void setReferer(String referer) {
        this.referer = referer;
    }
    
    public void updateView() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void resume() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void destroy() {
		
	}
	
    /**
     * Posted to the front of the main queue so it runs before other queued work. Before the first
     * page there is no adapter, and nothing is loaded.
     */
    public void loadIconImg(final int nStartIndex, final int nEndIndex) {
        LeApp.getMainHandler().postAtFrontOfQueue(new Runnable(){
			@Override
			public void run() {
				if(adapter != null){
					adapter.pageImageLoad(nStartIndex, nEndIndex);
				}
			}
        });
    }

	@Override
	public void onClick(View view) {
		// Restarts from item 1 through the init path. isInited stays true, and the button remains
		// disabled until a failed load re-enables it.
		if (view.getId() == refreshButton.getId()) {
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
        	loadingText.setText(R.string.refeshing);
            startIndex = 1;
            new LoadContentTask().execute("init");
        } 
	}	
}
