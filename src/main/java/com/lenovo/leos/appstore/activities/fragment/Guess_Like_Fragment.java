/*
 * Shows a paged list of recommended apps fetched over HTTP, loading more pages as the user
 * scrolls. onCreateView starts an "init" task; if it returns apps, its completion attaches a new
 * adapter, spacer and loading footers and the scroll listener, then enables auto-loading.
 * Scrolling to the end starts "load" tasks that append pages until the server reports the end or
 * returns an empty page. The background task and the UI thread share startIndex, isFinished,
 * isLoad and adapter, and the error page's button restarts the "init" load.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.AppGuessRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.activities.view.LeRecommendAppGridView;
import com.lenovo.leos.appstore.adapter.ApplicationSingleListViewAdapter;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class Guess_Like_Fragment extends BaseFragment {

    ListView listView;

    View loadingView;

    static final int REMOVE_FOOTER = 1024;

    /**
     * 1-based offset of the next page; it advances by pageSize after every non-null result, so
     * requests go 1, 21, 41 and so on.
     */
    private int startIndex = 1;

    private int pageSize = 20;

    ApplicationSingleListViewAdapter adapter;

    /**
     * Set from each response and forced true by an empty "load" page; while true, scrolling starts
     * no load and the loading footer is removed.
     */
    boolean isFinished = false;

    /**
     * Becomes true only after the first successful "init"; until then onScroll ignores events.
     */
    private boolean mAutoLoad = false;

    /**
     * Keeps a second "load" task from starting while one is running; set on the UI thread in
     * onScroll and cleared in the background once the request returns or fails.
     */
    private boolean isLoad = false;

    private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();

    private View pageLoading;

    private View refreshButton;

    private View errorRefresh;

    private TextView loadingText;

    private View view;

    /**
     * These flags stop the spacer views from being added twice; onCreateView resets them because
     * each call inflates a new list.
     */
    private boolean topDividerAdded = false;

    private boolean footerDividerAdded = false;

    /**
     * When an item's recommendation grid finishes loading, scrolls the list so that item's bottom
     * edge is on screen.
     */
    private LeRecommendAppGridView.DataLoadListener recommendExpandListener = new LeRecommendAppGridView.DataLoadListener() {
        @Override
        public void dataLoaded(final int groupPosition) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    // The adapter position is offset by the header views, so groupPosition 3 with
                    // one header is list position 4.
                    int childPosition = groupPosition + listView.getHeaderViewsCount();
                    if(childPosition >= firstVisiblePosition && childPosition <= lastVisiblePosition) {
                        // getChildAt indexes only the visible children, so the first visible
                        // position is subtracted.
                        View view = listView.getChildAt(childPosition - firstVisiblePosition);
                        if(view != null && view.getBottom() > listView.getHeight()) {
                            // Puts the item's top at list height minus item height; for a 1000 px
                            // list and a 300 px item, the top lands at 700 and the bottom at 1000.
                            listView.setSelectionFromTop(childPosition, listView.getHeight() - view.getHeight());
                        }
                    }
                }
            });
        }
    };

    private void addListFooterDivider(final ListView listView) {
        if(!footerDividerAdded) {
            this.footerDividerAdded = true;
            final View view = new View(getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.app_single_column_list_item_marginTop)));
            view.setBackgroundColor(Color.TRANSPARENT);
            listView.addFooterView(view);
        }
    }

    private void addListTopDivider(final ListView listView) {
        if(!topDividerAdded) {
            this.topDividerAdded = true;
            final View view = new View(getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.app_single_column_list_item_top_margin_bottom_height)));
            view.setBackgroundColor(Color.TRANSPARENT);
            listView.addHeaderView(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.xiao_bian_list2, null);
        listView = (ListView) view.findViewById(R.id.xiaobianlist_cardstyle);
        /* error page */
        errorRefresh = view.findViewById(R.id.refresh_page);
        refreshButton = errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);

        /* loading page */
        pageLoading = view.findViewById(R.id.page_loading);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);
        // The loading footer view is created only once and reused across view recreations.
        initLoadingView(getContext());
        topDividerAdded = false;
        footerDividerAdded = false;
        startIndex = 1;
        new LoadContentTask(getContext()).execute("init");
        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.clear();
        }
        Log.d("zml","adapter.clear()");
        super.onDestroyView();
    }

    /**
     * Runs one request, in the mode given as the first parameter: "init" builds a new adapter,
     * while "load" fetches the next page for onPostExecute to append.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {


        private Context context;
        private String status;
        List<Application> appResult;

        public LoadContentTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                status = params[0];

                if (status.equalsIgnoreCase("init")) {

                    // Requests pageSize items starting at startIndex.
                    AppGuessRequest5.AppGuessResponse5 response = new CategoryDataProvidor5().getAppGuessListFromHttp(context, startIndex, pageSize, "hw", "all");
                    appResult = response.getApplicationItemList();
                    isFinished = response.isFinish();
                    if (appResult != null) {
                        // The offset advances even when the page is empty.
                        startIndex += pageSize;
                        int size = appResult.size();
                        // Only a non-empty first page replaces the adapter; the old adapter's
                        // expand listener is detached first so it stops calling back.
                        if (size > 0) {
                            if (adapter != null) {
                                adapter.setRecommendExpandListener(null,0);
                            }
                            adapter = new ApplicationSingleListViewAdapter(context, appResult);
                            adapter.setRecommendExpandListener(recommendExpandListener,0);
                            adapter.setRefer(getReferer());
                        }
                    }

                } else if (status.equalsIgnoreCase("load")) {
                    AppGuessRequest5.AppGuessResponse5 response = new CategoryDataProvidor5().getAppGuessListFromHttp(context, startIndex, pageSize, "hw", "all");
                    appResult = response.getApplicationItemList();
                    isFinished = response.isFinish();
                    if (appResult != null) {
                        startIndex += pageSize;
                        int size = appResult.size();
                        // An empty page ends paging even if the response did not say it was
                        // finished.
                        if (size == 0) {
                            isFinished = true;
                        }
                    }
                    isLoad = false;
                }
            } catch (Exception e) {
                if ("load".equalsIgnoreCase(status)) {
                    isLoad = false;
                }
            }

            // Always true; success is judged from appResult instead.
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean pass) {
            try {
                if (status.equalsIgnoreCase("init")) {

                    // Success requires at least one app; an empty or null list shows the error
                    // page.
                    boolean isSuccess = (appResult != null && !appResult.isEmpty()) ? true : false;
                    Tracer.pageLoading(getCurPageName(), getReferer(), isSuccess);
                    pageLoading.setVisibility(View.GONE);
                    if (isSuccess) {
                        addListTopDivider(listView);
                        listView.setAdapter(adapter);
                        listView.setDivider(null); //不显示分割线
                        listView.setFadingEdgeLength(0);
                        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        listView.setOnScrollListener(scrollRefreshListener);
                        // The loading footer is added before the spacer footer, so the spacer sits
                        // below it.
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(loadingView);
                        }
                        addListFooterDivider(listView);
                        listView.setVisibility(View.VISIBLE);
                        mAutoLoad = true;
                    } else {
                        errorRefresh.setVisibility(View.VISIBLE);
                        // Re-enables the button that onClick disabled.
                        refreshButton.setEnabled(true);
                    }

                } else if (status.equalsIgnoreCase("load")) {
                    if (appResult != null && !appResult.isEmpty()) {
                        // The list is redrawn only when addData reports that it added items.
                        if (adapter.addData(appResult)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                if (isFinished) {
                    // After 1000 ms, the loading footer is removed, but only if isInLayout() holds
                    // and isFinished is still true then.
                    LeApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isInLayout() && isFinished) {
                                if (listView.getFooterViewsCount() > 0 && loadingView != null) {
                                    try {
                                        listView.removeFooterView(loadingView);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }, 1000);
                }
            }catch(Exception e){}
            super.onPostExecute(pass);
        }
    }

    /**
     * The context must be an Activity for the cast.
     */
    private void initLoadingView(Context context) {
        if (null == loadingView) {
            loadingView = ListLoadingView.getLoadingView((Activity) context);
            loadingView.setBackgroundResource(R.drawable.free_app_item_background);
        }
    }

    public void loadIconImg(final int nStartIndex, final int nEndIndex){

        // Posting to the main looper lets this run from any thread; nothing happens until an
        // adapter exists.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override

            public void run() {
                if(adapter!=null){
                    adapter.pageImageLoad(nStartIndex, nEndIndex);
                }
            }

        });
    }

    class ScrollRefreshListener implements AbsListView.OnScrollListener {

        /**
         * Defaults are used if scrolling stops before any onScroll has recorded positions.
         */
        private int firstVisible=0;
        private int endVisible=10;

        @Override
        public void onScrollStateChanged(AbsListView absListView,int scrollState) {
            // Images for the last recorded visible range load only once scrolling stops.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadIconImg(firstVisible, endVisible);
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            // While a load runs or before the first success, positions are not updated either.
            if (isLoad || !mAutoLoad) {
                return;
            }
            firstVisible = firstVisibleItem;
            // With first item 33, 8 visible and 40 in total, the end is 41 and is clamped to 40,
            // which reaches the total and triggers a load.
            endVisible = firstVisibleItem + visibleItemCount;
            if (endVisible > totalItemCount) {
                endVisible = totalItemCount;
            }
            if( (endVisible >= totalItemCount) && ( !isFinished ) ) {
                isLoad = true;
            }
            // Once isLoad is set, later callbacks return early until the task clears it.
            if (isLoad) {
                new LoadContentTask(getContext()).execute("load");
            }
            //绘制适当的图片
            if (firstVisibleItem == 0) {
                loadIconImg(firstVisible, endVisible);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Disables the button until the reload fails again, then restarts from the first page.
        if (v.getId() == refreshButton.getId()) {
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.refeshing);
            startIndex = 1;
            new LoadContentTask(getContext()).execute("init");
        }
    }

    /**
     * Clearing isFinished lets scrolling start loads again and cancels a pending footer removal.
     */
    public void setPressBackAction() {
        isFinished = false;
    }

    @Override
    public void runAsyncTask() {
    }
}
