/*
 * Shows a paged list of apps for one menu board, topped by optional header rows: ad banners, up to
 * four quick-entry cells, and a hide-installed toggle. setIntent builds those rows and hands them
 * to a FeaturedAdapter. All loading goes through LoadContentTask: initForLoad issues "init", which
 * reads the cached list first; "reload" fetches page one from the network and replaces the adapter
 * contents; "load" fetches the next page from startIndex once scrolling reaches the end. The
 * isLoading flag and the startIndex and isFinished arrays are shared by the scroll listener,
 * checkForLoadMore and the task, so one task runs at a time and paging resumes where the last page
 * ended. setIntent must run before initForLoad, because the task reads menuItem and adapter, and
 * destroy unregisters the receiver that setIntent may register.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.FeaturedAdapter;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.data.AdEnty;
import com.lenovo.leos.appstore.data.AppBoardEnty;
import com.lenovo.leos.appstore.data.NewAdEnty;
import com.lenovo.leos.appstore.data.QuickEntry;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageDBSync;
import com.lenovo.leos.appstore.utils.CacheManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeaturedView extends FrameLayout implements View.OnClickListener, IViewLazyLoad {
    /**
     * Prefix of the Setting key that stores the user's hide-installed choice, one key per board
     * code.
     */
    private static final String EXTRA_LOCAL_HIDE_PREFIX = "AppListHide_";
    
    /**
     * Stored values for that choice: UNKNOWN means the user never toggled it, so the board flag
     * decides; HIDDEN and SHOWN override the flag in setIntent.
     */
    private static final int LOCAL_HIDE_UNKNOWN = 0;
    private static final int LOCAL_HIDE_HIDDEN = 1;
    private static final int LOCAL_HIDE_SHOWN = 2;
    
    private static final String TAG = "FeaturedView";
    
    public static final int SHOW_FOOTER = 111225;
    public static final int REMOVE_FOOTER = 111224;
    MenuItem5 menuItem;
    FeaturedAdapter adapter;
    ListView listView;
    /**
     * Static, so once initUI sees a 2G network it lowers the page size to 10 for every instance
     * created afterwards.
     */
    static int pageSize = 16;  //首页每页请求列表的数据
    /**
     * This class never assigns it, so slot 0 of the two-slot startIndex and isFinished arrays is
     * the one in use.
     */
    int categoryIndex = 0;
    private String referer;
    
    /**
     * Next 1-based list position to request, per slot. init and reload set it to size + 1 and load
     * advances it by the size returned. For example, init returns 16 apps, giving 17; a load of 16
     * more gives 33.
     */
    private int[] startIndex = new int[] { 1, 1 };
    /**
     * Taken from each result's finished flag in processData; once true, the scroll listener and
     * checkForLoadMore stop issuing "load" and the loading footer is removed.
     */
    boolean[] isFinished = { false, false };
    /**
     * Defaults to true, is then set from the board flag or the stored choice in setIntent, and is
     * flipped by the toggle row.
     */
    private boolean localAppHide = true;
    /**
     * Volatile guard so that initForLoad starts the "init" task at most once per view.
     */
    private volatile boolean isInited = false;
    View loadingView = null;
    private View emptyDataView = null;
    private boolean featuredSuccess = false;
    /**
     * Set by processData when an init or reload returns a non-empty list; updateUiAfterLoad uses
     * it to choose between showing the list and the error page.
     */
    private boolean initSuccess = false;
    private LocalAppInitBroadcast broadcast;
    /**
     * Set in onPreExecute and cleared in onPostExecute; while it is set, a newly started task
     * cancels itself and the scroll listener ignores idle events.
     */
    private boolean isLoading = false;
    private View pageLoading;
    private View errorRefresh;
    /**
     * Holds the last header ad view built in setIntent. When both kinds of ad are present, the
     * TopAdView replaces the FeaturedTopAdView reference here.
     */
    private View adView;
    
    private Button refreshButton; //刷新按钮

    public FeaturedView(Context context) {
        super(context);
        initUI();
    }
    
    public FeaturedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public FeaturedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    /**
     * Inflates featured_part into this frame, wires the error page's refresh button and attaches
     * the loading footer. Runs from every constructor, and again from initForLoad if listView is
     * null.
     */
    private void initUI() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.featured_part, this, true);
        if(Tool.is2GNetWork()) {
        	pageSize = 10;
        }
        listView = (ListView) this.findViewById(R.id.listView);
        // Inflated without a parent; updateUiAfterLoad attaches it as a list footer only on a
        // reload that succeeds with an empty list.
        emptyDataView = inflater.inflate(R.layout.empty_page, null);
        errorRefresh = this.findViewById(R.id.refresh_page);
        refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);
        refreshButton.setEnabled(true);
        
        pageLoading = this.findViewById(R.id.page_loading);
        initLoadingView(getContext()); // 加载底部过度用View
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        // The count check keeps repeated initUI calls from stacking a second loading footer.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadingView);

        }
    }

    /**
     * Reads the board's menu item from the "m5" extra and collects header views in this order:
     * new-style banner, ad carousel, quick-entry row, hide-installed toggle. It then builds the
     * adapter with those headers, attaches the scroll listener and, for boards that ignore
     * installed apps, registers the receiver.
     */
    public void setIntent(Intent intent) {
        menuItem = (MenuItem5) intent.getExtras().getSerializable("m5");
        if (menuItem != null) {
            referer = intent.getStringExtra("referer");
            Context context = getContext();
            List<View> views = new ArrayList<View>();
            List<NewAdEnty> newAdEntyList = menuItem.getNewAdEntyList();
            if (newAdEntyList != null && !newAdEntyList.isEmpty()) {
                adView = new FeaturedTopAdView(context, LeApp.getCurrPageName(), newAdEntyList);
                adView.setId(R.id.topAdView);
                ((FeaturedTopAdView) adView).setOnAdClickListener(new FeaturedTopAdView.OnAdClickListener() {
                    @Override
                    public void onClose() {
                        // Closing the banner shortens the list, so it checks whether the end is
                        // now visible and another page should load.
                        checkForLoadMore();
                    }
                });
                views.add(adView);
            }
            List<AdEnty> adEntyList = menuItem.getAdEntyList();
            // The carousel is added only when there are more than two ad entries.
            if (adEntyList != null && !adEntyList.isEmpty() && adEntyList.size() > 2) {
                adView = new TopAdView(context, adEntyList);
                adView.setId(R.id.topAdView);
                views.add(adView);
            }
            
            List<QuickEntry> quickEntryList = menuItem.getQuickEntryList();
            if (quickEntryList != null && !quickEntryList.isEmpty()) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.featured_quick_entry, null);
                // Four cell slots; a fifth entry reaches the break when index equals 4, so any
                // extra entries are dropped.
                int[] resIds = new int[] {R.id.first, R.id.second, R.id.third, R.id.fourth};
                final int LENGTH = resIds.length;
                int index = 0;
                for (QuickEntry entry : quickEntryList) {
                    if(index >= LENGTH) {
                        break;
                    }
                    // The 0-based slot index is captured so the click handler can use it in the
                    // referer string and in the trace call.
                    final int position = index;
                    LeFourCellView cell = (LeFourCellView) view.findViewById(resIds[index]);
                    cell.setVisibility(VISIBLE);
                    cell.setTag(R.id.quickEntry, entry);
                    final String targetUrl = entry.getTargetUrl();
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LeApp.setReferer("magicplus://ptn/page.do?param=cell#" + position);
                            Tracer.clickCell(targetUrl, LeApp.getCurrPageName(), position);
                            LeApp.onClickGoTarget(context, targetUrl);
                        }
                    });
                    ImageUtil.setAdDrawable(cell.getImageView(), entry.getImgPath());
                    index++;
                }
                // Sets the first cell's height to screen width × 45 / 315 using integer division;
                // a 1080-pixel-wide screen gives 48600 / 315 = 154 pixels.
                view.findViewById(resIds[0]).getLayoutParams().height = LeApp.getScreenWidth(context) * 45 / 315;
                views.add(view);
            }
            
            // Size cap passed to the adapter; it becomes -1 when the board carries the
            // display-filter-local flag.
            int featuredMaxSize = AmsNetworkHandler.getFeaturedMaxSize();
            AppBoardEnty appBoradEnty = menuItem.getAppBoradEnty();
            if (appBoradEnty != null) {
                // The board's ignore-installed flag sets the default for hiding installed apps.
                localAppHide = ((appBoradEnty.getFlag() & AppBoardEnty.FALG_IGNORE_INSTALLED) != 0);
                if((menuItem.getAppBoradEnty().getFlag() & AppBoardEnty.FALG_DISPLAY_FILTER_LOCAL) != 0){
                    featuredMaxSize = -1;
                    final String key = EXTRA_LOCAL_HIDE_PREFIX + appBoradEnty.getCode();
                    // A stored HIDDEN or SHOWN choice overrides that default; UNKNOWN leaves the
                    // flag's value in place.
                    int localHideStatus = Setting.getInt(key, LOCAL_HIDE_UNKNOWN);
                    if(localHideStatus == LOCAL_HIDE_HIDDEN){
                        localAppHide = true;
                    }
                    else if(localHideStatus == LOCAL_HIDE_SHOWN){
                        localAppHide = false;
                    }
                    View view = getHideInstalledView(context);
                    views.add(view);
                }
            }
            LogHelper.i(TAG, "maxSize[" + featuredMaxSize + "]" + " for " + "page(code:" + menuItem.getCode() + ", v: " + this.toString());

            FeaturedAdapter.ViewMode mode = FeaturedAdapter.ViewMode.DoubleColumn;
            // A board layout of 1 selects a single column; any other value, or no board at all,
            // keeps two columns.
            if (appBoradEnty != null && appBoradEnty.getLayout() == 1) {
                mode = FeaturedAdapter.ViewMode.SingleColumn;
            }
            adapter = new FeaturedAdapter(context, featuredMaxSize, views, mode, localAppHide);
            adapter.setRefer(referer);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new ScrollRefreshListener());
            pageLoading.setVisibility(View.GONE);
            // The receiver is registered only for boards that ignore installed apps, so destroy
            // skips unregistering when broadcast is still null.
            if (appBoradEnty != null
                    && (appBoradEnty.getFlag() & AppBoardEnty.FALG_IGNORE_INSTALLED) != 0) {
                broadcast = new LocalAppInitBroadcast();
                IntentFilter filter = new IntentFilter();
                filter.addAction("LocalAppInitComplete");
                filter.addAction("com.lenovo.leos.appstore.Action_Viewmodel_Changed");
                context.registerReceiver(broadcast, filter);
            }
        }
    }
    
    /**
     * Resets both page positions to 1 and reloads one page; processData sets startIndex again once
     * the reload succeeds.
     */
    public void initRefreshUi(){
        startIndex[0] = 1;
        startIndex[1] = 1;
        runAsyncTask("reload", pageSize);
    }

    /**
     * Hides the full-page spinner either way. On success it shows the list; on failure it
     * re-enables the refresh button and shows the error page.
     */
    public void featuredListResult(boolean flag) {
        featuredSuccess = flag;
        pageLoading.setVisibility(View.GONE);
        if (featuredSuccess) {
            listView.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setEnabled(true);
            errorRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads images and the next page only when scrolling settles, rather than on every scroll
     * frame.
     */
    class ScrollRefreshListener implements AbsListView.OnScrollListener {
        private static final int THRESHOLD = 1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(isLoading){
                return;
            }
            // Images and paging are handled only when scrolling stops.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int fIndex = listView.getFirstVisiblePosition();
                int lIndex = listView.getLastVisiblePosition();
               // The carousel auto-scrolls only while the first row is visible, and pauses once
               // the list is scrolled past it.
               if(adView instanceof TopAdView){
                   TopAdView topAdView = (TopAdView)adView;
                   if(fIndex >= 1){
                       topAdView.setAutoScrollForAdpter(false);
                   }
                   else {
                       topAdView.setAutoScrollForAdpter(true);
                   }
               }
                adapter.pageImageLoad(fIndex, lIndex);
                if (!isFinished[categoryIndex]) {
                    int count = listView.getCount();
                    // With THRESHOLD 1, paging starts when the last visible position is within the
                    // final two list positions; getCount includes the loading footer. For example,
                    // count 20 triggers at lIndex 18 or above.
                    if (lIndex >= count - 1 - THRESHOLD) {
                        new LoadContentTask(categoryIndex, pageSize).execute("load");
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }
    
    /**
     * On LocalAppInitComplete it re-marks installed apps in the adapter's list and redraws. On the
     * view-model change it redraws and refreshes the banner's icons.
     */
    class LocalAppInitBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LocalAppInitComplete".equals(intent.getAction())) {
                LogHelper.d("zml", "接收到action：" + intent.getAction());
                AppBoardEnty appBoradEnty = menuItem.getAppBoradEnty();
                if (appBoradEnty != null && (appBoradEnty.getFlag() & AppBoardEnty.FALG_IGNORE_INSTALLED) != 0) {
                    if (adapter != null) {
                        LocalManageDBSync.localAppMark(context, adapter.getApps());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.lenovo.leos.appstore.Action_Viewmodel_Changed" .equals(intent.getAction())) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (adView != null && adView instanceof FeaturedTopAdView) {
					((FeaturedTopAdView) adView).updateIconView();
				}
            }

        }

    }

    /**
     * Builds the toggle row as a TextView with a checkbox drawable on its left. It is stored in
     * mHideLocalApp so onClick can recognise it, and updateLocalHideUi sets its initial check
     * state.
     */
    public View getHideInstalledView(Context context) {
        AbsListView.LayoutParams mlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        TextView hideView = new TextView(context);
        hideView.setLayoutParams(mlp);
        hideView.setBackgroundResource(R.drawable.hide_local_click_style);
        hideView.setText(R.string.app_local_hide);
        Resources res = context.getResources();
        hideView.setTextColor(res.getColor(R.color.cloud_scan_text_color));
        hideView.setMinimumHeight(res.getDimensionPixelSize(R.dimen.localmanage_topbar_rlayout_top_height));
        hideView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.localmanage_topbar_tvHint));
        int paddingLeft = res.getDimensionPixelSize(R.dimen.local_app_hide_padding_left);
        int paddingTop = res.getDimensionPixelSize(R.dimen.local_app_hide_padding_right);
        hideView.setCompoundDrawablePadding(paddingTop);
        hideView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        hideView.setClickable(true);
        hideView.setOnClickListener(this);
        this.mHideLocalApp = hideView;
        updateLocalHideUi();
        return hideView;
    }
    
    private TextView mHideLocalApp;
    
    /**
     * Shows the checkbox as selected while installed apps are hidden; does nothing before the
     * toggle row exists.
     */
    public void updateLocalHideUi() {
        if (mHideLocalApp != null) {
            if (localAppHide) {
                mHideLocalApp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
            } else {
                mHideLocalApp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
            }
        }
    }
    
    private void initLoadingView(Context context){
        if(loadingView == null){
            // The cast requires that this view was created with an Activity as its context.
            loadingView = ListLoadingView.getLoadingView((Activity)context);
            loadingView.setBackgroundResource(R.drawable.free_app_item_background);
        }
    }
    
    /**
     * Handles two sources: the hide-installed row and the error page's refresh button.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == mHideLocalApp) {
            // The row stays disabled while the adapter re-filters and redraws, and is re-enabled
            // before images are requested.
            v.setEnabled(false);
            localAppHide = !localAppHide;
            updateLocalHideUi();
            adapter.hideLocal(localAppHide);
            adapter.notifyDataSetChanged();
            v.setEnabled(true);
            adapter.loadImageAll();
            
            ContentValues values = new ContentValues();
            values.put("hid", Boolean.valueOf(localAppHide));
            Tracer.userAction("hideInstalled", values);
            // Stores HIDDEN or SHOWN under this board's key, so the next setIntent for the same
            // board restores the choice instead of using the flag default.
            final String key = EXTRA_LOCAL_HIDE_PREFIX + menuItem.getAppBoradEnty().getCode();
            int sLocalHideValue = localAppHide ? LOCAL_HIDE_HIDDEN : LOCAL_HIDE_SHOWN;
            Setting.putInt(key, sLocalHideValue);
            Setting.commit();
        }else if(v.getId() == R.id.guess){
            // The button stays disabled until featuredListResult re-enables it after a failed
            // reload, which blocks repeated taps while the reload runs.
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
            initRefreshUi();
        }
    }
    
    /**
     * Redraws only when the adapter exists and already holds items.
     */
    public void updateView() {
        if (adapter != null && !adapter.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroy() {
        if (broadcast != null) {
            getContext().unregisterReceiver(broadcast);
        }
    }
    
    @Override
    public void initForLoad() {
        if(listView == null){
            initUI();
        }
        if(!isInited){
            LogHelper.i(TAG, "initForLoad(code:" + menuItem.getCode() + ", v:" + this.toString());
            isInited = true;
            //首次进入分类列表页时候从自己的缓存读取，如果没有，从网络获取
            runAsyncTask("init", AmsNetworkHandler.getFeaturedMaxSize());
        }
    } 
    
    public void runAsyncTask(String cmd, int count) {
        new LoadContentTask(categoryIndex, count).execute(cmd);
    }

    /**
     * Each task carries one command: "init" reads the cache, "reload" fetches page one without the
     * cache, and any other command fetches the next page. The fetch runs in doInBackground and the
     * list is updated in onPostExecute.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

        int ctgIndex = 0;
        int dataCount = pageSize;
        String cmd;
        List<Application> apps;
        /**
         * Set on the cache path when a cached object list is found, or when the provider cache has
         * failed, expired or is empty; onPostExecute then starts a network "reload".
         */
        boolean needReload = false;

        public LoadContentTask(int ctgIndex, int dataCount) {
            super();
            this.ctgIndex = ctgIndex;
            this.dataCount = dataCount;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Always returns true; an exception is logged and leaves apps null, which
                // onPostExecute handles the same way as an empty result.
                cmd = params[0];
                apps = processData(cmd, ctgIndex, dataCount);
            } catch (Exception e) {
                LogHelper.e(TAG, "", e);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Only one task at a time: a task that finds isLoading already set cancels itself
            // before any background work.
            if (isLoading) {
                this.cancel(true);
            } else {
                isLoading = true;
                super.onPreExecute();
            }
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                updateUiAfterLoad(cmd, ctgIndex, apps);
                isLoading = false;
            } catch (Exception e) {
                LogHelper.e(TAG, "", e);
            }
            
            // isLoading was cleared above, so the follow-up reload is not cancelled in its own
            // onPreExecute. After a non-empty cache read, the reload requests as many apps as were
            // shown; for example, 40 cached apps give a reload of 40 from position 1.
            if (apps == null || apps.isEmpty()) {
                if (needReload) {
                    pageLoading.setVisibility(View.VISIBLE);
                    new LoadContentTask(categoryIndex, dataCount).execute("reload");
                }
            } else {
                checkForLoadMore();
                if (needReload) {
                    new LoadContentTask(categoryIndex, apps.size()).execute("reload");
                }
            }
            // On a load that reached the end, the footer is removed at once; updateUiAfterLoad
            // also posts a delayed removal.
            if (cmd.equalsIgnoreCase("load")) {
                if (isFinished[ctgIndex]) {
                    listView.removeFooterView(loadingView);
                    listView.invalidate();
                }
            }
            // Puts the loading footer back, after a 1 ms post, when more pages remain but no
            // footer is attached.
            if (!isFinished[ctgIndex] && listView.getFooterViewsCount() == 0) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.addFooterView(loadingView);
                        listView.invalidate();
                    }
                }, 1L);
            }
            super.onPostExecute(result);
        }

        /**
         * Fetches from the network with the cache bypassed. Returns null on failure or an empty
         * list, marks installed apps, and stores the response in the database cache when the
         * request starts at position 1, so a later "init" can read it.
         */
        private AppListDataResult getAppListFromHttpNoCache(MenuItem5 menuItem, int startIndex, int count) {
            Context context = getContext();
            AppBoardEnty appBoradEnty = menuItem.getAppBoradEnty();
            LogHelper.i(TAG, "to getAppListFromHttpNoCache(code:" + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", si:" + startIndex + ", c:" + count);
            CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
            
            AppListRequest5.AppListResponse5 appListResponse = categoryDataProvidor.getAppListFromHttpNoCache(context, startIndex, count, "top", appBoradEnty.getAppTypeCode(), appBoradEnty.getCode(), appBoradEnty.isRotate());
            if (!appListResponse.getIsSuccess()) {
                return null;
            }
            List<Application> appList = appListResponse.getApplicationItemList();
            if (appList == null || appList.isEmpty()) {
                return null;
            }
            LogHelper.i(TAG, "getAppListFromHttpNoCache(code:" + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", si:" + startIndex + ", c:" + count + ", size:" + appList.size());
            LocalManageDBSync.localAppMark(context, appList);
            AppListDataResult dataResult = new AppListDataResult();
            dataResult.setDataList(appList);
            dataResult.setFinished(appListResponse.isFinish());
            dataResult.setCode(200);
            if (startIndex == 1) {
                new CategoryDataProvidor5().postCacheAppListResponseToDB(context, "top", appBoradEnty.getAppTypeCode(), appBoradEnty.getCode(), appBoradEnty.isRotate(), appListResponse);
            }
            return dataResult;
        }

        /**
         * Fetches the next page through getAppListFromHttp; unlike the no-cache path it never
         * writes the database cache.
         */
        private AppListDataResult loadListContent(MenuItem5 menuItem, int startIndex, int count) {
            Context context = getContext();
            AppBoardEnty appBoradEnty = menuItem.getAppBoradEnty();
            LogHelper.i(TAG, "to getAppListFromHttp(code:" + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", appTypeCode:" + appBoradEnty.getAppTypeCode() + ", code:" + appBoradEnty.getCode() + ", si:" + startIndex + ", c:" + count);
            CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
            AppListRequest5.AppListResponse5 appListResponse = categoryDataProvidor.getAppListFromHttp(context, startIndex, count, "top", appBoradEnty.getAppTypeCode(), appBoradEnty.getCode());
            if (!appListResponse.getIsSuccess()) {
                return null;
            }
            List<Application> appList = appListResponse.getApplicationItemList();
            if (appList == null || appList.isEmpty()) {
                return null;
            }
            LogHelper.i(TAG, "getAppListFromHttp(code: " + menuItem.getCode() + ", " + "appTypeCode:" + appBoradEnty.getAppTypeCode() + ", code:" + appBoradEnty.getCode() + ", size:" + appList.size() + ", isFinished:" + appListResponse.isFinish());
            LocalManageDBSync.localAppMark(context, appList);
            AppListDataResult dataResult = new AppListDataResult();
            dataResult.setDataList(appList);
            dataResult.setFinished(appListResponse.isFinish());
            dataResult.setCode(200);
            return dataResult;
        }

        /**
         * First tries the object cache "appList_<code>" that updateUiAfterLoad writes. If it is
         * found, the list is returned with finished true and needReload set, so a network refresh
         * follows. Otherwise it reads the provider's cache and flags a reload when that read
         * failed, is stale or is empty.
         */
        private AppListDataResult loadListContentFromHttpCache(MenuItem5 menuItem, int startIndex, int count) {
            Context context = getContext();
            AppListDataResult dataResult = new AppListDataResult();
            // Defaults to finished, so a list from the object cache disables paging until the
            // reload brings the network's own finished flag.
            dataResult.setFinished(true);
            //先检测缓存是否存在
            LogHelper.i(TAG, "to readCacheObjectData(appList_" + menuItem.getCode() + ", v:" + FeaturedView.this.toString());
            List<Application> appList = (ArrayList<Application>)CacheManager.readCacheObjectData("appList_" + menuItem.getCode());
            //如果存在则返回
            if(appList != null){
                LogHelper.i(TAG, "readCacheObjectData(appList_" + menuItem.getCode() + ", size:" + appList.size());
                needReload = true;
                dataResult.setDataList(appList);
                dataResult.setCode(200);
                return dataResult;
            }
            //如果没有，走下面进行网络处理，给后面的页面缓存
            AppBoardEnty appBoradEnty = menuItem.getAppBoradEnty();
            LogHelper.i(TAG, "to getAppListFromHttpCache(code:" + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", appTypeCode:" + appBoradEnty.getAppTypeCode() + ", code:" + appBoradEnty.getCode() + ", si:" + startIndex + ", c:" + count);
            CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
            AppListRequest5.AppListResponse5 appListResponse = categoryDataProvidor.getAppListFromCache(context, startIndex, count, "top", appBoradEnty.getAppTypeCode(), appBoradEnty.getCode(), appBoradEnty.isRotate());
            // A response whose expiry date is before now is still shown, but it also triggers a
            // network reload.
            if (!appListResponse.getIsSuccess() || appListResponse.getExpireDate().before(new Date())) {
                needReload = true;
            }
            if (!appListResponse.getIsSuccess()) {
                return null;
            }
            
            appList = appListResponse.getApplicationItemList();
            if (appList == null || appList.isEmpty()) {
                needReload = true;
                return null;
            }
            // Rotating boards are always marked finished when read from this cache, so no further
            // pages are requested for them.
            if (appBoradEnty.isRotate()) {
                dataResult.setFinished(true);
            } else {
                dataResult.setFinished(appListResponse.isFinish());
            }
            LogHelper.i(TAG, "getAppListFromHttpCache(code: " + menuItem.getCode() + ", " + "appTypeCode:" + appBoradEnty.getAppTypeCode() + ", code:" + appBoradEnty.getCode() + ", size:" + appList.size() + ", isFinished:" + appListResponse.isFinish());
            LocalManageDBSync.localAppMark(context, appList);
            dataResult.setDataList(appList);
            dataResult.setCode(200);
            return dataResult;
        }

        /**
         * Picks the data source by command, records the finished flag and moves startIndex
         * forward. Returns null when the task was cancelled, the board is missing, the fetch
         * failed or the list is empty.
         */
        private List<Application> processData(String command, int ctgIndex, int count) {
            if (isCancelled() || menuItem.getAppBoradEnty() == null) {
                return null;
            }
            AppListDataResult dataResult = null;
            if (command.equalsIgnoreCase("init")) {
                dataResult = loadListContentFromHttpCache(menuItem, 1, count);
            } else if (command.equalsIgnoreCase("reload")) {
                dataResult = getAppListFromHttpNoCache(menuItem, 1, count);
                Tracer.pageLoading(LeApp.getCurrPageName(), referer, initSuccess);
            } else {
                dataResult = loadListContent(menuItem, startIndex[ctgIndex], count);
            }
            if (dataResult == null) {
                return null;
            }

            List<Application> appList = dataResult.getDataList();
            // The flag is recorded before the empty check, so a finished flag that arrives with an
            // empty page still stops paging.
            isFinished[ctgIndex] = dataResult.isFinished();

            if (appList == null || appList.isEmpty()) {
                return null;
            }
            if (command.equalsIgnoreCase("init")) {
                initSuccess = true;
                startIndex[ctgIndex] = appList.size() + 1;
            } else if (command.equalsIgnoreCase("reload")) {
                initSuccess = true;
                startIndex[ctgIndex] = appList.size() + 1;
            } else {
                startIndex[ctgIndex] = startIndex[ctgIndex] + appList.size();
            }
            LogHelper.i(TAG, "processData(code: " + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", size:" + appList.size() + ", isFinished:" + isFinished[ctgIndex]);
            return appList;
        }
    }

    /**
     * Posted to the main handler so it runs after the list has laid out its rows. It loads when
     * the last visible position is the final one; for example, 10 rows plus the footer give count
     * 11, and last visible 10 triggers a load.
     */
    final void checkForLoadMore() {
        //定时加载数据是因为如果数据太少没有滚动，则不要等待滚动再加载
        LeApp.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int lastVisiblePosition = listView.getLastVisiblePosition();
				if (!isFinished[categoryIndex] && lastVisiblePosition >= listView.getCount() - 1) {
					new LoadContentTask(categoryIndex, pageSize).execute("load");
				}
			}
        }, 1);
    }
    
    private void updateUiAfterLoad(String cmd, int ctgIndex, List<Application> apps) {
        if (apps != null && !apps.isEmpty()) {
            addDataToAdapter(cmd, apps, ctgIndex);
            // Results from reload and load are written to the object cache on a worker thread so
            // the next "init" shows them; init results came from the cache and are not written
            // back.
            if(!cmd.equalsIgnoreCase("init")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Application> datas = (ArrayList<Application>)adapter.getApps();
                        if(datas != null && !datas.isEmpty()){
                            LogHelper.i(TAG, "writeCacheObjectData(appList_" + menuItem.getCode() + ", size:" + datas.size());
                            CacheManager.writeCacheObjectData("appList_" + menuItem.getCode(), datas);
                        }
                    }
                }).start();
            }
        }
        LogHelper.i(TAG, "updateUiAfterLoad(code: " + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", cmd:"+cmd+", initSuccess:" + initSuccess);
        // For init, the list is shown only if initSuccess is set; otherwise the page stays as it
        // is until the reload started through needReload finishes.
        if (cmd.equalsIgnoreCase("init")) { //第一次，请求新数据成功失败都会执行这里，如果本地有数据这里显示视图，新数据更新后，再显示
            if (initSuccess) { 
                featuredListResult(true);
            }
            if (apps != null && apps.size() > 0) {
                // Posted so that the visible positions reflect the newly added rows before their
                // images are loaded.
                LeApp.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int fIndex = listView.getFirstVisiblePosition();
                        int lIndex = listView.getLastVisiblePosition();
                        adapter.pageImageLoad(fIndex, lIndex);
                    }
                }, 1L);
            }
        } else if (cmd.equalsIgnoreCase("reload")){ //后台启动刷新，这里显示视图
            // A successful reload shows the list; a failed one shows the error page with the
            // refresh button.
            if (initSuccess){ //更新新数据是否成功，成功后显示界面，失败界面显示刷新按钮
                if (apps != null && apps.isEmpty()) { //如果刚开始本地没有数据，从网络获取数据为空情况
                    listView.addFooterView(emptyDataView);
                    emptyDataView.setVisibility(View.VISIBLE);
                }
                featuredListResult(true);
            } else {
                featuredListResult(false);
            }
            if (apps != null && apps.size() > 0) {
                LeApp.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int fIndex = listView.getFirstVisiblePosition();
                        int lIndex = listView.getLastVisiblePosition();
                        adapter.pageImageLoad(fIndex, lIndex);
                    }
                }, 1L);
            }
        } else if (cmd.equalsIgnoreCase("load")) { //向下滑动的时候(init进行加入adapter或list中)
            // A new page can land anywhere in the list, so images for every row are requested
            // rather than for a visible range.
            if (apps != null && apps.size() > 0) {
                LeApp.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadImageAll();
                    }
                }, 1L);
            }
        }
        // Removes the loading footer after 100 ms once the last page has arrived, for every
        // command.
        if (isFinished[ctgIndex]) {
            LeApp.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.removeFooterView(loadingView);
                    listView.invalidate();
                }
            }, 100L);
        }
        adapter.notifyDataSetChanged();
        LogHelper.i(TAG, "updateUiAfterLoad(code: " + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", count:" + adapter.getCount());
    }
    
    /**
     * A reload clears the adapter first, so the refreshed first page replaces the old rows instead
     * of being appended to them.
     */
    private void addDataToAdapter(String cmd, List<Application> apps, int ctgIndex) {
        if (cmd.equalsIgnoreCase("reload")) {
            adapter.clearAll();
        }
        if (apps != null && apps.size() > 0) {
            adapter.addData(apps);
            adapter.setFinished(isFinished[ctgIndex]);
        }
        LogHelper.i(TAG, "addDataToAdapter(code: " + menuItem.getCode() + ", v:" + FeaturedView.this.toString() + ", count:" + adapter.getCount());
    }

    @Override
    public void resume() {
        LogHelper.i(TAG, "resume(code:" + menuItem.getCode() + ", v:" + this.toString());
        if (adView instanceof TopAdView) {
            TopAdView topAdView = (TopAdView) adView;
            if (topAdView != null) {
                topAdView.setAutoScrollForFragment(true);
            }
        }
    }

    @Override
    public void pause() {
        LogHelper.i(TAG, "pause(code:" + menuItem.getCode() + ", v:" + this.toString());
        if (adView instanceof TopAdView) {
            TopAdView topAdView = (TopAdView) adView;
            if (topAdView != null) {
                topAdView.setAutoScrollForFragment(false);
            }
        }
    }
}
