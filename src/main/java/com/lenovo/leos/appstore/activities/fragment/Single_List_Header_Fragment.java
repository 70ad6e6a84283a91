/*
 * Shows a paged, single-column list of applications fetched in the background, with an optional
 * text header above the rows. onCreateView and the refresh button reset startIndex to 1 and run
 * LoadContentTask with "init", which builds a new adapter; back on the main thread it configures
 * the list, adds header and footer views and turns on auto-loading. Scrolling to the end then runs
 * the task with "load" to append the next page. startIndex, isFinished, isLoading and mAutoLoad
 * are shared by the scroll listener, the task and the handler that removes the loading footer once
 * a response reports the last page. When code is "ljz" and a switch allows it, loadListContent
 * merges extra applications into the page and reorders it by download status.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.activities.view.LeRecommendAppGridView;
import com.lenovo.leos.appstore.adapter.ApplicationSingleListViewAdapter;
import com.lenovo.leos.appstore.common.activities.interfaces.IDoingBackground;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.utils.DayDayUpUtil;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Single_List_Header_Fragment extends BaseFragment implements IDoingBackground {

    /**
     * Activity captured in onCreateView; the task uses it to build the adapter and the detail
     * header views.
     */
    private Context context;

    /**
     * Request code that turns on the merge-and-reorder step in loadListContent.
     */
    private static final String CODE_VALUE_LJZ = "ljz";

    /**
     * Read from the "code" argument; passed to every getAppList call and compared with
     * CODE_VALUE_LJZ.
     */
    private String code;

    ListView listView;

    ApplicationSingleListViewAdapter adapter;

    private View errorRefresh;

    private View refreshButton;

    private TextView netHint;

    private View pageLoading;

    private TextView loadingText;

    /**
     * One-based offset of the next page to request; each page adds its item count, so after a full
     * first page of 20 items it becomes 21.
     */
    private int startIndex = 1;

    private int pageSize = 20;

    /**
     * Set from each response on the background thread; once true, scrolling starts no more loads
     * and the loading footer is removed.
     */
    boolean isFinished = false;

    /**
     * Stays false until a non-empty "init" result has been attached, so scroll events before that
     * do nothing.
     */
    private boolean mAutoLoad = false;

    /**
     * Prevents a second "load" while one is running; set in onScroll and cleared in onPostExecute
     * for "load".
     */
    private boolean isLoading = false;

    private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();

    /**
     * Chooses the request made in loadListContent; "app" and "activity" make no request at all.
     */
    private String type = "";

    /**
     * Header text from the "detail" argument, replaced in loadListContent by a non-empty response
     * remark.
     */
    private String detail = "";

    /**
     * These two flags stop the spacer views from being added more than once; onCreateView resets
     * both for each new view.
     */
    private boolean topDividerAdded = false;

    private boolean footerDividerAdded = false;

    class ScrollRefreshListener implements AbsListView.OnScrollListener {

        /**
         * Last visible range recorded in onScroll and reused when scrolling stops to load icons
         * for that range.
         */
        private int firstVisible = 0;

        private int endVisible = 10;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {

            // Nothing is done before the first page is attached or while a load is running.
            if (!isLoading && mAutoLoad) {
                firstVisible = firstVisibleItem;
                endVisible = firstVisible + visibleItemCount;
                // totalItemCount counts header and footer views too, so the clamp keeps endVisible
                // within all list children.
                if (endVisible > totalItemCount) {
                    endVisible = totalItemCount;
                }
                // With firstVisibleItem 15, visibleItemCount 10 and totalItemCount 25, endVisible
                // is 25, which reaches the total, so the next page is requested.
                if (endVisible >= totalItemCount && !isFinished) {
                    isLoading = true;

                    new LoadContentTask().execute("load");
                }

                // At the top of the list icons are requested on every scroll callback, not only
                // when scrolling goes idle.
                if (firstVisibleItem == 0) {
                    loadIconImg(firstVisible, endVisible);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Icons for the recorded range load only when scrolling stops; a fling is just logged.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Log.i("zml", "OnScrollListener.SCROLL_STATE_IDLE");
                loadIconImg(firstVisible, endVisible);
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                Log.i("zml", "OnScrollListener.SCROLL_STATE_FLING");
            }

        }
    }

    /**
     * Adds a transparent spacer footer once, sized from a dimension resource, below the loading
     * footer.
     */
    private void addListFooterDivider(ListView listView) {
        if(!footerDividerAdded) {
            footerDividerAdded = true;
            View view = new View(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.getContext().getResources().getDimensionPixelSize(R.dimen.app_single_column_list_item_marginTop));
            view.setLayoutParams(params);
            view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            listView.addFooterView(view);
        }
    }

    /**
     * Adds a transparent spacer header once; it is called after the optional detail header, so it
     * sits beneath the detail text.
     */
    private void addListTopDivider(ListView listView) {
        if(!topDividerAdded) {
            topDividerAdded = true;
            View view = new View(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.getContext().getResources().getDimensionPixelSize(R.dimen.app_single_column_list_item_top_margin_bottom_height));
            view.setLayoutParams(params);
            view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            listView.addHeaderView(view);
        }
    }

    /**
     * Runs one fetch per execute call; the argument "init" or "load" picks whether a new adapter
     * is built or a page is appended, and onPostExecute applies the result on the main thread.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

        private String status;

        List<Application> appResult = null;

        public LoadContentTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Any exception, including one from loadListContent, is only printed; appResult
                // stays null, which onPostExecute treats as failure for "init" and as no new items
                // for "load".
                status = params[0];
                if (status.equalsIgnoreCase("init")) {

                    AppListDataResult listResult = loadListContent();
                    if (listResult != null) {
                        appResult = listResult.getDataList();
                        isFinished = listResult.isFinished();

                        if (appResult != null) {
                            startIndex += appResult.size();
                            // The old adapter loses its expand listener before being replaced, so
                            // it no longer calls back into this list.
                            if (adapter != null) {
                                adapter.setRecommendExpandListener(null, 0);
                            }
                            // Built on the background thread but attached to the list only in
                            // onPostExecute.
                            adapter = new ApplicationSingleListViewAdapter(
                                    context, appResult);
                            adapter.setRecommendExpandListener(recommendExpandListener, 0);
                            adapter.setRefer(getReferer());
                        }
                    }

                } else if (status.equalsIgnoreCase("load")) {
                    AppListDataResult listResult = loadListContent();
                    if (listResult != null) {
                        appResult = listResult.getDataList();
                        isFinished = listResult.isFinished();
                        // An empty page leaves startIndex unchanged, so the same offset is asked
                        // for again next time.
                        if (appResult != null && appResult.size() > 0) {
                            startIndex += appResult.size();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                Log.i("Free_Hot_ListFragment", "status  = " + status);
                if (status.equalsIgnoreCase("init")) {
                    boolean isOk = true;
                    // No adapter means the request failed or returned a null list; this is
                    // reported to Tracer as a failed page load.
                    if (adapter == null) {
                        isOk = false;
                    }
                    Tracer.pageLoading(getCurPageName(), getReferer(), isOk);

                    pageLoading.setVisibility(View.GONE);
                    if (adapter != null) {
                        if (!adapter.isEmpty()) {
                            listView.setVisibility(View.VISIBLE);
                            listView.setDivider(null);
                            listView.setFadingEdgeLength(0);
                            listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            listView.setOnScrollListener(scrollRefreshListener);
                            // The detail header is added before the spacer header so the text
                            // appears first.
                            if (!TextUtils.isEmpty(detail)) {
                                LinearLayout detailLayout = new LinearLayout(context);
                                detailLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                                TextView detailTextView = new TextView(context);
                                int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.special_topic_detail_margin_left_and_right);
                                int topPadding = context.getResources().getDimensionPixelSize(R.dimen.special_topic_detail_margin_top);
                                int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.special_topic_detail_margin_bottom);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                                params.setMargins(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
                                detailTextView.setLayoutParams(params);
                                detailTextView.setLayoutParams(params);
                                detailTextView.setText(detail);
                                detailTextView.setTextColor(getResources().getColor(R.color.free_app_description_font_color));
                                detailTextView.setLineSpacing(0, 1.25f);
                                detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.free_app_description_font_size));
                                detailLayout.setBackgroundColor(getResources().getColor(R.color.special_header_bg));
                                detailLayout.addView(detailTextView);
                                listView.addHeaderView(detailLayout);
                            }
                            addListTopDivider(listView);
                            // Checked before the spacer footer is added, so on the first
                            // successful "init" the loading view sits above the spacer; if a
                            // footer already exists it is not added again.
                            if(listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(loadingView);
                            }
                            addListFooterDivider(listView);

                            listView.setAdapter(adapter);
                            // Auto-loading starts only after the adapter is attached, so onScroll
                            // can never append to a list without one.
                            mAutoLoad = true;
                        } else {
                            // A successful but empty first page shows the no-data hint without the
                            // network hint or the refresh button.
                            netHint.setText(context.getResources().getString(
                                    R.string.no_data_hint));
                            errorRefresh.findViewById(
                                    R.id.hint_check_network).setVisibility(
                                    View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            errorRefresh.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Failure shows the error page and re-enables the refresh button, which
                        // onClick disabled.
                        errorRefresh.setVisibility(View.VISIBLE);
                        refreshButton.setEnabled(true);
                    }
                } else if (status.equalsIgnoreCase("load")) {
                    if (appResult != null && appResult.size() > 0 && adapter != null) {

                        adapter.addData(appResult);

                        adapter.notifyDataSetChanged();

                    }
                    // Cleared even when the page was empty or failed, so the next scroll to the
                    // end retries.
                    isLoading = false;
                }
                // Footer removal goes through the handler, which checks isFinished again before
                // removing.
                if (isFinished) { // 加载完成,去掉 LoadingView
                    loadingViewHandler.obtainMessage(REMOVE_FOOTER)
                            .sendToTarget();
                }
            } catch (Exception e) {
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Posts to the main looper so the adapter is always called on the UI thread, whichever thread
     * calls this.
     */
    public void loadIconImg(final int start, final int end) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adapter != null) {
                    adapter.pageImageLoad(start, end);
                }
            }
        });

    }

    static final int REMOVE_FOOTER = 1024;

    /**
     * Created once per fragment instance and reused when the view is recreated.
     */
    View loadingView;

    private void initLoadingView(Context context) {
        if (loadingView == null) {
            // The context passed in must be an Activity, or this cast throws.
            Activity activity = (Activity) context;
            loadingView = ListLoadingView.getLoadingViewCard(activity);
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates this
     * fragment.
     */
    private Handler loadingViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REMOVE_FOOTER:
                    try {
                        // Removes the loading footer only when no more pages remain and a footer
                        // is still present.
                        if (isFinished && listView.getFooterViewsCount() > 0
                                && loadingView != null) { // 加载完成
                            listView.removeFooterView(loadingView);
                        }
                    } catch (Exception ex) {
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are read again each time the view is created, and the paging state is reset
        // before the first load.
        this.context = getActivity();
        this.code = getStringData("code");
        this.type = getStringData("type");
        this.detail = getStringData("detail");
        View view = inflater.inflate(R.layout.xiao_bian_list2, null);
        listView = (ListView) view
                .findViewById(R.id.xiaobianlist_cardstyle);


        errorRefresh = view.findViewById(R.id.refresh_page);

        refreshButton = errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);

        netHint = (TextView) errorRefresh.findViewById(R.id.hint);

        pageLoading = view.findViewById(R.id.page_loading);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);

        initLoadingView(context);
        topDividerAdded = false;
        footerDividerAdded = false;
        startIndex = 1;

        new LoadContentTask().execute("init");

        return view;

    }

    @Override
    public void onClick(View v) {
        // The button is disabled until a failed "init" re-enables it, so repeated taps cannot
        // start parallel reloads.
        if (v.getId() == refreshButton.getId()) {
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.refeshing);

            // Paging restarts from the first page; onPostExecute replaces the adapter with a new
            // one.
            startIndex = 1;
            new LoadContentTask().execute("init");
        }
    }

    @Override
    public void onDestroyView() {
         if (adapter != null) {
             adapter.clear();
         }
        Log.d("zml", "adapter.clear()");
        super.onDestroyView();
    }

    /**
     * When a recommendation grid in row position finishes loading, scrolls so that row's bottom is
     * in view. With 2 header views and position 3, j is 5; if rows 4 to 9 are visible, the child
     * is at index 1, and if its bottom lies below the list it is moved so its bottom meets the
     * list's bottom edge.
     */
    private LeRecommendAppGridView.DataLoadListener recommendExpandListener = new LeRecommendAppGridView.DataLoadListener() {
        @Override
        public void dataLoaded(final int position) {
            // Posted so the check runs after the list has laid out the expanded row.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int start = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();
                    int j = position + listView.getHeaderViewsCount();
                    if (j >= start && j <= end) {
                        View view = listView.getChildAt(j - start);
                        if (view != null && view.getBottom() > listView.getHeight()) {
                            listView.setSelectionFromTop(j, listView.getHeight() - view.getHeight());

                        }
                    }
                }
            });
        }
    };

    @Override
    public void runAsyncTask() {

    }

    /**
     * Runs on the background thread and returns a result whose list is null when the request
     * failed or none was made.
     */
    private AppListDataResult loadListContent() {

        AppListDataResult apps = new AppListDataResult();
        AppListRequest5.AppListResponse5 response = null;

        // Only "xiaobian" and the default branch send a request; "app" and "activity" leave
        // response null.
        if ("xiaobian".equalsIgnoreCase(type)) {
            response = new CategoryDataProvidor5().getAppList(
                    context, startIndex, pageSize, "lexb", "", code);
        } else if ("app".equalsIgnoreCase(type)) {
        } else if ("activity".equalsIgnoreCase(type)) {
        } else {
            // 默认模块
            response = new CategoryDataProvidor5().getAppList(
                    context, startIndex, pageSize, "subject",
                    "", code, "1");
        }

        // Only a successful response sets the finished flag and the list.
        if (response != null && response.getIsSuccess()) {
            apps.setFinished(response.isFinish());

            apps.setDataList(response.getApplicationItemList());
            if (!TextUtils.isEmpty(response.getRemark())) {
                // Written on the background thread and read by onPostExecute of "init" to build
                // the detail header.
                detail = response.getRemark();
            }
        } else {
            // 加载失败
            apps.setDataList(null);
        }

        // The merge step runs only for the "ljz" code and only when the named switch allows it.
        if (code.equalsIgnoreCase(CODE_VALUE_LJZ) && DayDayUpUtil.checkIfAllowQueryDaydayup("daydayupLeHomelistSwitch")) {
            List<Application> apptemList = apps.getDataList();
            // A failed request still lets the merge run, starting from an empty list.
            if (apptemList == null) {
                apptemList = new ArrayList<Application>();
            }
            //来自sdk
            List<Application> daydayupApplications = DayDayUpUtil.getUpgradeAndMergeAppFromSdk(context, apptemList);
            // The merged list replaces the page only when it is non-empty.
            if (!daydayupApplications.isEmpty()) {
                apps.setDataList(daydayupApplications);
            }

            //内容排序
            Collections.sort(apps.getDataList(), new Comparator<Application>() {
                @Override
                public int compare(Application app1, Application app2) {
                    int app1StatusWeight = 0;
                    int app2StatusWeight = 0;
                    int result = 0; //compare的返回结果

                    // 状态比较
                    String aStatus = DataModel.getAppStatusBean(app1.getPackageName(), app1.getVersioncode()).getStatus();
                    String bStatus = DataModel.getAppStatusBean(app2.getPackageName(), app2.getVersioncode()).getStatus();
                    app1StatusWeight += aStatus.equalsIgnoreCase("\u4e0b\u8f7d") ? 1 : 0;
                    app2StatusWeight += bStatus.equalsIgnoreCase("\u4e0b\u8f7d") ? 1 : 0;
                    if (app1StatusWeight == app2StatusWeight) {
                        app1StatusWeight += aStatus.equalsIgnoreCase("\u66f4\u65b0") ? 1 : 0;
                        app2StatusWeight += bStatus.equalsIgnoreCase("\u66f4\u65b0") ? 1 : 0;
                        if (app1StatusWeight == app2StatusWeight) {
                            app1StatusWeight += aStatus.equalsIgnoreCase("\u7701\u6d41\u91cf\u66f4\u65b0") ? 1 : 0;
                            app2StatusWeight += bStatus.equalsIgnoreCase("\u7701\u6d41\u91cf\u66f4\u65b0") ? 1 : 0;
                            if (app1StatusWeight == app2StatusWeight) {
                                app1StatusWeight += app1.isFormSelf() ? 1 : 0;
                                app2StatusWeight += app2.isFormSelf() ? 1 : 0;
                                if (app1StatusWeight == app2StatusWeight) {
                                    result = 0;
                                } else {
                                    result = -(app1StatusWeight - app2StatusWeight);
                                }
                            } else {
                                result = -(app1StatusWeight - app2StatusWeight);
                            }
                        } else {
                            result = -(app1StatusWeight - app2StatusWeight);
                        }
                    } else {
                        result = -(app1StatusWeight - app2StatusWeight);
                    }

                    return result;
                }
            });
        }
        return apps;


    }


}
