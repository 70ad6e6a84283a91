/*
 * Shows a paged list of gift-bag entries for one menu item, and switches between loading,
 * network-error, no-data, empty-mine and login-prompt states. setContent must come before
 * initForLoad, onGiftBagChanged or any load, because those read the menu item's code without a
 * null check. initForLoad runs once: it either overlays a login prompt or starts a LoadContentTask
 * with the init command. Each task fetches one page in the background through load(), which
 * advances startIndex and records whether the server says the list is finished. onPostExecute then
 * rebuilds or extends the adapter, while the scroll listener requests further pages near the end
 * and applies icons to visible rows.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.GiftBagListRequest;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.GiftBagListAdapter;
import com.lenovo.leos.appstore.adapter.ShowItemApplication;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.NullViewUtil;
import com.lenovo.leos.uss.PsAuthenServiceL;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;
import com.lenovo.leos.appstore.image.ImageUtil;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GiftListView extends RelativeLayout implements View.OnClickListener, IViewLazyLoad {

    /**
     * inflate with attachToRoot true returns the root passed in, so this holds this view itself.
     */
    ViewGroup viewTop;

    View mLoadingView;
    private View mErrorRefresh;
    /** 点击按钮重新加载*/
    private Button mRefreshButton;

    private ListView mListView;
    private View mItemLoading;
    GiftBagListAdapter mGiftBagListAdapter;

    private MenuItem5 menuItem;

    /**
     * Set after the first initForLoad call so the prompt or first load happens once per view.
     */
    private volatile boolean isInited = false;

    private String referer = "magicplus://ptn/gamegift.do";
    private final String CMD_LOAD_DATA_INIT = "loadinit";
    private final String CMD_LOAD_DATA_MORE = "loadmore";
    private final String CMD_LOAD_IMAGE = "loadimage";

    private TextView netHint;
    private CharSequence netHintText;

    private TextView loadingText;

    private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();
    /**
     * Set by the scroll listener before a "more" task starts and cleared when it finishes, so only
     * one page request is in flight at a time.
     */
    private boolean isLoading = false;
    /**
     * Becomes true only after a non-empty first page is shown; until then scrolling never requests
     * more.
     */
    private boolean isCanLoadMore = false;
    private boolean isFinished = false;
    /**
     * 1-based index of the next item to request; after a first page of 5 items it becomes 6.
     */
    private int startIndex = 1;
    private int pageSize = 5;

    /**
     * Full-screen overlays added on top of the list; each is removed and nulled when the state it
     * shows no longer applies.
     */
    View noLoginView = null;
    View emptyView = null;
    boolean hasLogin = false;

    Context mContext;

    public GiftListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUi(context);
    }

    public GiftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUi(context);
    }

    public GiftListView(Context context) {
        super(context);
        mContext = context;
        initUi(context);
    }

    private void initUi(Context context) {

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTop = (ViewGroup) inflater.inflate(R.layout.xiao_bian_list, this, true);

        mLoadingView = findViewById(R.id.page_loading);

        mErrorRefresh = findViewById(R.id.refresh_page);
        mRefreshButton = (Button) mErrorRefresh.findViewById(R.id.guess);
        mRefreshButton.setOnClickListener(this);
        netHint = ((TextView) mErrorRefresh.findViewById(R.id.hint));
        netHintText = netHint.getText();

        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);

        mListView = (ListView) findViewById(R.id.xiaobianlist);
        mListView.setDivider(null);
        mListView.setFadingEdgeLength(0);
        // 同步更改cache色，防止ListView滑动时出现黑色
        mListView.setCacheColorHint(0);
        mListView.setOnScrollListener(scrollRefreshListener);
        // A single footer row, reused for every "more" load and hidden when a task completes.
        mItemLoading = ListLoadingView.getLoadingView(mContext);
        mItemLoading.setBackgroundResource(R.drawable.free_app_item_background);
        mListView.setBackgroundResource(R.drawable.grid_item_background);
    }

    @Override
    public void destroy() {
    }

    /**
     * Called on the background thread from load(); the "myGift" code adds the mine filter to the
     * include-all flag, and the current startIndex and pageSize select the page.
     */
    public GiftBagListRequest.GiftBagListResponse getGiftBagList() {
        int flag = GiftBagListRequest.FLAG_FILTER_INCLUDE_ALL;
        if ("myGift".equalsIgnoreCase(menuItem.getCode())) {
            flag |= GiftBagListRequest.FLAG_FILTER_INCLUDE_MINE;
        }
        return new CategoryDataProvidor5().getGiftBagList(mContext, startIndex, pageSize, flag);
    }

    public String getReferer() {
        return referer;
    }

    @Override
    public void initForLoad() {
        if (!isInited) {
            hasLogin = PsAuthenServiceL.checkLogin(mContext);
            // Every code except "allGift" needs a login; without one, a prompt is shown whose
            // click starts login and, on success, removes the prompt and loads the first page.
            if (!"allGift".equalsIgnoreCase(menuItem.getCode()) && !hasLogin) {
                final OnAuthenListener loginListener = new OnAuthenListener() {
                    @Override
                    public void onFinished(boolean success, String data) {
                        if (success) {
                            removeView(noLoginView);
                            noLoginView = null;
                            hasLogin = true;
                            new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
                        }
                    }
                };
                OnClickListener access = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AccountManager.getInstance().loginEx(mContext, "appstore.lps.example", loginListener);
                    }
                };
                noLoginView = NullViewUtil.getView(mContext, LeApp.Constant.NullViewCode.GIFT_LIST_VIEW_NOLOGIN, access);
                addView(noLoginView);
                // Sizing happens after addView because the view gets its layout params when it is
                // added.
                noLoginView.getLayoutParams().width = LeApp.getScreenWidth(mContext);
                noLoginView.getLayoutParams().height = LeApp.getScreenHeight();
            } else {
                new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
            }
            // Marked even when only the prompt was shown; a later login is picked up by resume or
            // onGiftBagChanged, not by calling this again.
            isInited = true;
        }
    }

    /**
     * Returns null when there is no response, leaving startIndex unchanged so a retry asks for the
     * same page; otherwise startIndex moves forward by the number of items actually received.
     */
    public List<GiftBagListRequest.GiftBagApp> load() {
        GiftBagListRequest.GiftBagListResponse response = getGiftBagList();
        List<GiftBagListRequest.GiftBagApp> apps = null;
        if (response != null) {
            this.isFinished = response.isFinish();
            if (response.getData() != null) {
                startIndex += response.getData().size();
            }
            apps = response.getData();
        }

        return apps;
    }

    public void loadIconImg(int firstIndex, int endIndex) {
        Handler handler = LeApp.getMainHandler();
        // Posted at the front of the main queue so icons are set before other pending UI work.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                int first = mListView.getFirstVisiblePosition();
                int last = mListView.getLastVisiblePosition();
                // getChildAt is relative to the first visible row: with first = 12, position 14 is
                // child 2. Rows whose icon tag is not a String are skipped.
                for (int i = first; i <= last; i++) {
                    View view = mListView.getChildAt(i - first);
                    if (view == null) {
                        continue;
                    }
                    ImageView image = (ImageView) view
                            .findViewById(R.id.app_icon);
                    if (image == null || !(image.getTag() instanceof String)) {
                        continue;
                    }
                    ImageUtil.setAppIconDrawable(image, (String) image.getTag());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.equals(mRefreshButton)) {
            // Disabled until a failed init re-enables it in onPostExecute, which stops repeated
            // taps from starting parallel loads.
            mRefreshButton.setEnabled(false);
            mErrorRefresh.setVisibility(GONE);
            loadingText.setText(R.string.loading);
            mLoadingView.setVisibility(VISIBLE);
            // Restarts from the first page.
            startIndex = 1;
            new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
        }
    }

    public void onGiftBagChanged(String giftCode, GiftBagListRequest.GiftBagItem item) {
        // 使用更新登录状态之前的值判断是否需要刷新
        boolean needRefresh = "myGift".equalsIgnoreCase(menuItem.getCode()) || (!hasLogin && "allGift".equalsIgnoreCase(menuItem.getCode()));
        hasLogin = PsAuthenServiceL.checkLogin(mContext);
        // For example, on "allGift" with the user logged out earlier and logged in now,
        // needRefresh is true and the list reloads from index 1; otherwise only the changed entry
        // is updated in place.
        if (needRefresh && hasLogin) {
            startIndex = 1;
            isFinished = false;
            isCanLoadMore = false;
            if (noLoginView != null) {
                removeView(noLoginView);
                noLoginView = null;
            }
            new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
        } else {
            if (mGiftBagListAdapter != null) {
                mGiftBagListAdapter.updateGiftBagStatus(giftCode, item);
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Only a "myGift" view still showing its login prompt re-checks the login, so returning
        // from a login screen shows the list without another tap.
        if (menuItem != null && "myGift".equalsIgnoreCase(menuItem.getCode())
                && noLoginView != null
                && !hasLogin) {
            if(PsAuthenServiceL.checkLogin(mContext)) {
                removeView(noLoginView);
                noLoginView = null;
                hasLogin = true;
                new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
            }
        }
    }

    public void setContent(MenuItem5 item) {
        menuItem = item;
    }

    public void setReferer(String refer) {
        referer = refer;
    }

    class ScrollRefreshListener implements AbsListView.OnScrollListener {
        private int firstVisible = 0;
        private int endVisible = 10;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // No work while a page load is pending or before the first page has been shown.
            if (isLoading || !isCanLoadMore) {
                return;
            }
            firstVisible = firstVisibleItem;
            // endVisible is an exclusive end clamped to the total, which counts the footer. With
            // first = 3, visible = 5 and total = 8, end = 8 reaches the total and a load starts
            // unless isFinished is set.
            endVisible = firstVisibleItem + visibleItemCount;
            if (endVisible > totalItemCount) {
                endVisible = totalItemCount;
            }
            if (endVisible >= totalItemCount && !isFinished) {
                isLoading = true;
            }
            if (isLoading) {
                mItemLoading.setVisibility(VISIBLE);
                new LoadContentTask().execute(CMD_LOAD_DATA_MORE);
            }
            // At the top of the list, icons are applied during scrolling as well, not only when it
            // stops.
            if (firstVisibleItem == 0) {
                loadIconImg(firstVisible, endVisible);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Icons are applied once scrolling stops, for the range recorded in the last onScroll.
            if (scrollState == SCROLL_STATE_IDLE) {
                loadIconImg(firstVisible, endVisible);
            }
        }
    }

    /**
     * One task per command; cmd is stored in the background step so onPostExecute can branch on
     * it. The constructor runs on the thread that creates the task and removes the empty overlay
     * before any reload.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, List<GiftBagListRequest.GiftBagApp>> {
        private String cmd = "";
        List<ShowItemApplication> sApps = null;
        List<Application> apps = null;

        LoadContentTask() {
            if(emptyView != null) {
                GiftListView.this.removeView(emptyView);
            }
        }

        @Override
        protected List<GiftBagListRequest.GiftBagApp> doInBackground(String... params) {
            cmd = params[0];
            // The image command does no background work; it only defers loadIconImg to a later
            // main-thread callback after the adapter is set.
            if (CMD_LOAD_IMAGE.equals(cmd)) {
                return null;
            }
            List<GiftBagListRequest.GiftBagApp> pList = load();
            if (pList != null) {
                // Each GiftBagApp is added to a List<Application>; apps feeds a new adapter on
                // init, and sApps is precomputed here for the "more" path.
                apps = new ArrayList<>(pList.size());
                for (GiftBagListRequest.GiftBagApp item : pList) {
                    apps.add(item);
                }
                sApps = ShowItemApplication.convertToShowApps(mContext, apps);
            }
            return pList;
        }

        @Override
        protected void onPostExecute(List<GiftBagListRequest.GiftBagApp> list) {
            // Results are dropped while the hosting activity is finishing, so no views are
            // touched.
            if(mContext instanceof Activity
                    && ((Activity)mContext).isFinishing()) {
                return;
            }
            // emptyView stays set after an empty result, so the same view is re-added on the next
            // empty result.
            if(emptyView!=null && list!=null && !list.isEmpty()) {
                emptyView = null;
            }
            if (mItemLoading != null) {
                mItemLoading.setVisibility(GONE);
            }
            if (CMD_LOAD_DATA_INIT.equals(cmd)) {
                mLoadingView.setVisibility(GONE);
                // A null list means the request failed: show the network hint with the refresh
                // button enabled.
                if (list == null) {
                    netHint.setText(netHintText);
                    mErrorRefresh.findViewById(R.id.hint_check_network).setVisibility(VISIBLE);
                    mErrorRefresh.setVisibility(VISIBLE);
                    mRefreshButton.setVisibility(VISIBLE);
                    mRefreshButton.setEnabled(true);
                } else if ((mGiftBagListAdapter == null || mGiftBagListAdapter.getCount() == 0)
                        && list.size() == 0) {
                    // An empty first page with no rows already shown gets the no-data hint; for
                    // "myGift" the empty overlay is also shown, and its click reloads from the
                    // first page.
                    netHint.setText(R.string.no_data_hint);
                    mErrorRefresh.findViewById(R.id.hint_check_network).setVisibility(GONE);
                    mRefreshButton.setVisibility(GONE);
                    mErrorRefresh.setVisibility(VISIBLE);
                    if ("myGift".equalsIgnoreCase(menuItem.getCode())) {
                        if(emptyView == null) {
                            OnClickListener access = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startIndex = 1;
                                    isFinished = false;
                                    isCanLoadMore = false;
                                    new LoadContentTask().execute(CMD_LOAD_DATA_INIT);
                                }
                            };
                            emptyView = NullViewUtil.getView(mContext, LeApp.Constant.NullViewCode.GIFT_LIST_VIEW_MINE_EMPTY, access);
                        }
                        // Safe to add again because the constructor of this task removed any
                        // earlier instance.
                        addView(emptyView);
                        emptyView.getLayoutParams().width = LeApp.getScreenWidth(mContext);
                        emptyView.getLayoutParams().height = LeApp.getScreenHeight();
                    }
                } else {
                    // The footer is added once, and only when more pages remain; a fresh adapter
                    // replaces earlier rows, so an init load never appends.
                    if (mListView.getFooterViewsCount() == 0 && !isFinished) {
                        mListView.addFooterView(mItemLoading);
                    }
                    mGiftBagListAdapter = new GiftBagListAdapter(mContext, apps);
                    mListView.setAdapter(mGiftBagListAdapter);
                    mGiftBagListAdapter.setRefer(referer);
                    mRefreshButton.setVisibility(GONE);
                    mErrorRefresh.setVisibility(GONE);
                    mListView.setVisibility(VISIBLE);
                    isCanLoadMore = true;
                    // Chains an image task so icons are applied in a later callback instead of
                    // right after setAdapter.
                    new LoadContentTask().execute(CMD_LOAD_IMAGE);
                }
            } else if (CMD_LOAD_IMAGE.equals(cmd)) {
                loadIconImg(0, 9);
            } else if (CMD_LOAD_DATA_MORE.equals(cmd)) {

                // Appends the rows converted in the background.
                if (list != null && list.size() > 0) {
                    if (mGiftBagListAdapter != null) {
                        mGiftBagListAdapter.addSiAppData(sApps);
                        mGiftBagListAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared even after a failed request, so the next scroll can retry the same
                // startIndex.
                isLoading = false;
                // Once the server reports the end, the footer goes and no further loads start.
                if (isFinished && mListView.getFooterViewsCount() > 0) {

                    mListView.removeFooterView(mItemLoading);
                }
            }
        }
    }
}
