/*
 * Shows one app type's menu tabs as a swipeable ViewPager of list views with a title indicator,
 * and reports tab changes to Tracer and the referer. createActivityImpl picks the app type from
 * the launch URI, the tp5 extra, or a game or app default. loadPageByType then fetches the page
 * content on a new thread through Requester, whose callback hands the response to loadPageList.
 * loadPageList rebuilds mMenuItemList and mPageList as parallel lists indexed by tab, chooses the
 * starting tab, attaches MainPagerAdapter and a page-change listener, and lazily loads the visible
 * page; the refresh button repeats the fetch.
 */
package com.lenovo.leos.appstore;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lenovo.leos.ams.AllPageContentResponse;
import com.lenovo.leos.appstore.activities.view.CategoryView;
import com.lenovo.leos.appstore.activities.view.HeaderView;
import com.lenovo.leos.appstore.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.activities.view.PageLoadingView;
import com.lenovo.leos.appstore.activities.view.SingleListView;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecondContainer extends BaseActivityGroup {
    static final String TAG = "Second";
    /**
     * App type whose menus are shown; set in createActivityImpl and non-null after it.
     */
    AppType5 at5;

    View errorRefresh;
    ViewPager mViewPage;
    private LeTitlePageIndicator mTitleIndicator;
    AllPageContentResponse mPageContent;
    /**
     * Index of the tab in view, shared by the page listener, onResume and the referer.
     */
    int currPosition = 0;
    /**
     * Page views in the same order as mMenuItemList, so one index addresses both lists.
     */
    List<View> mPageList = new ArrayList<View>();
    private PagerAdapter mPagerAdpter = new MainPagerAdapter();
    /**
     * Requested start tab; -1 means none was given and the default menu order decides.
     */
    private int mWhichPage = -1;
    /**
     * Menu code from a non-numeric cmmap_id; when it matches a tab it wins over every other
     * choice.
     */
    private String mPageId = null;
    private List<MenuItem5> mMenuItemList = new ArrayList<MenuItem5>();
    private HeaderView header;
    private Button refreshButton;
    private String pageName="App";
    PageLoadingView pageLoadingView;
    /**
     * Referer reported to LeApp; replaced by the launch URI, by an appTypeCode form, or by one
     * naming the selected tab's menu code.
     */
    String referer="magicplus://ptn/page.do?param=second";

    @Override
    protected void createActivityImpl() {
        Uri uriData = getIntent().getData();
        // An app type is built from the URI only when both apptypeid and code are present.
        if(uriData != null && uriData.toString().length() > 0) {
            referer = uriData.toString();
            final String apptypeid = uriData.getQueryParameter("apptypeid");
            final String code = uriData.getQueryParameter("code");
            final String name = uriData.getQueryParameter("name");
            if(!(TextUtils.isEmpty(apptypeid) || TextUtils.isEmpty(code))) {
                at5 = new AppType5(apptypeid, code, name);
            }
            final String cmmapId = uriData.getQueryParameter("cmmap_id");
            if(!TextUtils.isEmpty(cmmapId)) {
                // Digit-only ids are tab indexes; a value too big for an int, such as 99999999999,
                // fails parsing and leaves mWhichPage at -1. Any other text is taken as a menu
                // code.
                if(TextUtils.isDigitsOnly(cmmapId)) {
                    try {
                        mWhichPage = Integer.parseInt(cmmapId);
                    } catch (NumberFormatException e) {
                        LogHelper.w(TAG, "page id out of range: " + cmmapId);
                    }
                } else {
                    mPageId = cmmapId;
                }
            }
        }
        if(at5 == null) {
            at5 = (AppType5) getIntent()
                    .getSerializableExtra("tp5");
            // Without a URI type or a tp5 extra, a path containing otherapp.do opens the app type
            // -2/app, and anything else opens the game type 1/yx.
            if (at5 == null) {
                String path="";
                if(uriData!=null){
                    path=uriData.getPath();
                }

                if(path!=null && path.contains("otherapp.do")){
                    at5 = new AppType5("-2", "app");
                    at5.setName(getString(R.string.featured_normal));
                }else{
                    at5 = new AppType5("1", "yx");
                    at5.setName(getString(R.string.featured_game));
                }
            }
            // Here the referer is rebuilt from the type code, replacing the raw URI stored above.
            referer = "magicplus://ptn/page.do?appTypeCode="
                    + at5.getCode();
        }

        // Only the yx code counts as Game; this name prefixes the tab trace names and page names.
        if(TextUtils.equals(at5.getCode(),"yx")) {
            pageName = "Game";
        } else {
            pageName = "App";
        }
        LeApp.setReferer(referer);
        setContentView(R.layout.secondgame);

        header = (HeaderView) findViewById(R.id.header_view);
        header.setBackVisible(true);

        mTitleIndicator = (LeTitlePageIndicator) findViewById(R.id.titles2);
        mViewPage = (ViewPager) findViewById(R.id.viewpager);

        findViewById(R.id.header_updatenum).setClickable(false);
        findViewById(R.id.header_point).setClickable(false);
        pageLoadingView = (PageLoadingView) findViewById(R.id.page_loading);

        pageLoadingView.setUndisplayTips(true);

        errorRefresh = findViewById(R.id.refresh_page);
        refreshButton = (Button) findViewById(R.id.guess);
        // Clicks land in onClick, which retries the fetch.
        refreshButton.setOnClickListener(this);
        refreshButton.setEnabled(true);

        LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
        // The fetch is asynchronous, so the pager stays empty until loadPageList is called.
        loadPageByType();
    }

    @Override
    protected void destroyActivityImpl() {
    }

    final String getMenuCode(int position) {
        // Out-of-range positions, including -1 when there are no tabs, yield default.
        return position < 0 || position >= mMenuItemList.size() ? "default" : mMenuItemList.get(position).getCode();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Back is consumed on both key down and key up; finish runs only on key down, and any
        // exception it throws is ignored.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Wraps a CategoryView whose intent carries the code as requestID.
     */
    private View getCategoryView(String code) {
        Intent intent = new Intent();
        Bundle bunde = new Bundle();
        bunde.putString("requestID", code);
        intent.putExtras(bunde);
        CategoryView categoryview = new CategoryView(SecondContainer.this);
        categoryview.setIntent(intent);
        return categoryview;

    }

    /**
     * Each list gets a referer naming both the app type and its menu, e.g.
     * appTypeCode=yx&menuCode=hot.
     */
    private View getListView(MenuItem5 menu) {
        SingleListView listview = new SingleListView(SecondContainer.this);
        listview.setContent(menu);
        listview.setReferer("magicplus://ptn/page.do?appTypeCode="
                + at5.getCode() + "&menuCode=" + menu.getCode());
        return listview;

    }

    /**
     * Starts an embedded activity of clazz through the LocalActivityManager, keyed by the menu
     * name, and returns its decor view as the page.
     */
    private View getView(Class<?> clazz, MenuItem5 menu) {
        Intent intent = new Intent();
        Bundle bunde = new Bundle();
        bunde.putSerializable("m5", menu);
        intent.putExtras(bunde);
        intent.setClass(SecondContainer.this, clazz);
        intent.putExtra("referer", "magicplus://ptn/page.do?appTypeCode="
                + at5.getCode() + "&menuCode=" + menu.getCode());
        View v = getLocalActivityManager().startActivity(menu.getName(),
                intent).getDecorView();
        return v;

    }

    /**
     * Rebuilds the tabs from a page response; a null response, or an exception while building,
     * leaves the error view shown. Start-tab priority is a menu code from cmmap_id, then a numeric
     * cmmap_id, then the smallest positive default menu order, then the first tab.
     */
    void loadPageList(AllPageContentResponse pageContent) {
        long start = System.currentTimeMillis();
        List<MenuItem5> items = new ArrayList<MenuItem5>();
        if (pageContent != null) {
            // Sorting a copy leaves the order of the response's own list untouched.
            items.addAll(pageContent.getItemList());
            int len = items.size();
            // len counts items before filtering.
            if (len < 1) {
                mViewPage.setVisibility(View.GONE);
                pageLoadingView.setVisibility(View.GONE);
                errorRefresh.setVisibility(View.VISIBLE);
            }
            // Tabs follow MenuItem5's natural ordering.
            Collections.<MenuItem5> sort(items);
            // Both lists are cleared together so their indexes stay aligned.
            mMenuItemList.clear();
            mPageList.clear();
            try {
                int defaultIdx = -1;
                int order = Integer.MAX_VALUE;
                int count = 0;
                for (int i = 0; i < len; i++) {
                    MenuItem5 menuItem = items.get(i);
                    String name = menuItem.getName();
                    String code = menuItem.getCode();
                    // Items without a name or a code, and the featured menu, get no tab.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)
                            || code.equalsIgnoreCase("featured")) {
                        continue;
                    }
                    mMenuItemList.add(menuItem);
                    mPageList.add(getListView(menuItem));
                    int order2 = menuItem.getDefaultMenuOrder();
                    // 多个有默认，选择最小的那个
                    if ((order2 > 0) && (order2 < order)) {
                        order = order2;
                        // defaultIdx uses count, the index among kept tabs, not i. For example,
                        // kept orders 0, 3, 2 give order 3 at tab 1 and then 2 at tab 2, so tab 2
                        // is the default; an order of 0 never counts.
                        defaultIdx = count;
                    }
                    count++;
                }
                // A numeric cmmap_id keeps priority over the default menu order.
                if (mWhichPage < 0 && defaultIdx >= 0) {
                    mWhichPage = defaultIdx;
                }
                if (!TextUtils.isEmpty(mPageId)) {
                    int idx = findPageIndex(mMenuItemList, mPageId);
                    if (idx >= 0) {
                        mWhichPage = idx;
                    }
                }
                // Because len is the unfiltered size, the pager is shown whenever the response had
                // items, even if every one of them was skipped.
                if (len > 0) {
                    mViewPage.setVisibility(View.VISIBLE);
                    errorRefresh.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                mViewPage.setVisibility(View.GONE);
                errorRefresh.setVisibility(View.VISIBLE);
            }
        } else {
            mViewPage.setVisibility(View.GONE);
            errorRefresh.setVisibility(View.VISIBLE);
        }

        // Clamping: with 3 tabs, a requested 7 becomes 2 and -1 becomes 0.
        mWhichPage = revisePosition(mWhichPage);
        currPosition = mWhichPage;
        referer = "magicplus://ptn/page.do?appTypeCode=" + at5.getCode()
                + "&menuCode=" + getMenuCode(currPosition);
        LeApp.setReferer(referer);

        // The adapter reads mPageList and mMenuItemList directly, so it is attached only after
        // both lists are rebuilt.
        mViewPage.setAdapter(mPagerAdpter);
        mTitleIndicator.setViewPager(mViewPage);
        mTitleIndicator.setCurrentItem(mWhichPage);

        // an empty page list leaves mWhichPage at -1
        if(mWhichPage >= 0 && mPageList.size() > mWhichPage) {
            View v = mPageList.get(mWhichPage);
            if (v != null && v instanceof IViewLazyLoad) {
                IViewLazyLoad child = (IViewLazyLoad) v;
                // The opening page loads 250 ms later on LeHandler rather than during this call;
                // other pages load when a scroll settles on them.
                LeHandler.getInstance().postDelayed(new LoadViewRunnable(child), 250);
            }
        }

        mTitleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at the opened tab for each listener, and every reload installs a new listener.
            int oldPosition = currPosition;

            public void onPageSelected(int position) {
                // Tracing runs in this order: the action for the new tab, the referer update, the
                // pause of the previous tab's page, then the new page name and its resume.
                currPosition = revisePosition(position);
                mTitleIndicator.setRepeatGuidance(currPosition);
                List<MenuItem5> menuItemList = mMenuItemList;
                MenuItem5 currMenu = null;
                MenuItem5 oldMenu = null;
                if (currPosition >= 0 && currPosition < menuItemList.size()) {
                    currMenu = menuItemList.get(currPosition);
                }
                if (oldPosition >= 0 && oldPosition < menuItemList.size()) {
                    oldMenu = menuItemList.get(oldPosition);
                }
                if (currMenu != null) {
                    // value is cleared before each selection so nothing from an earlier one
                    // carries over into resumePage.
                    value.clear();
                    String curMenuName = currMenu.getName();
                    // The trace name joins the parent page name and the tab's name, e.g. Game_Top
                    // for a tab named Top.
                    String textName = pageName + "_"
                            + (curMenuName == null ? "" : curMenuName);
                    Tracer.userAction(currMenu.getCode().trim(), textName);
                }
                referer = "magicplus://ptn/page.do?appTypeCode=" + at5.getCode()
                        + "&menuCode=" + getMenuCode(currPosition);
                LeApp.setReferer(referer);
                if (oldMenu != null) {
                    Tracer.pausePage(oldMenu.getCode().trim());
                }
                setCurrPageName(currPosition);

                Tracer.resumePage(value);
                // Remembering this tab lets the next selection pause its page.
                oldPosition = currPosition;
            }

            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            // A scroll that settles starts loading the current page; any drag or fling pauses it.
            public void onPageScrollStateChanged(int state) {
                if(mPageList.size() > currPosition) {
                    View v = mPageList.get(currPosition);
                    if (v != null && v instanceof IViewLazyLoad) {
                        IViewLazyLoad child = (IViewLazyLoad) v;
                        if(ViewPager.SCROLL_STATE_IDLE == state) {
                            child.initForLoad();
                        } else {
                            child.pause();
                        }
                    }
                }
            }

            // Field initializers run when the listener is constructed, before any callback, so
            // value is ready even though it is declared last.
            private ContentValues value = new ContentValues();

        });
        LogHelper.i(TAG, "loadPageList cost : "+(System.currentTimeMillis()-start));
        LogHelper.i(TAG, "loadPageList end @"+Tracer.getTick());
    }

    Handler amsSessionHandler = new Handler();

    /**
     * Clamps into 0..count-1; with no pages the result is -1.
     */
    private int revisePosition(int position){
        position = position >= 0 ? position : 0;
        return position >= mPagerAdpter.getCount() ? mPagerAdpter.getCount() - 1 : position;
    }

    /**
     * Holds the page view for its delayed first load.
     */
    private class LoadViewRunnable implements Runnable {
        private IViewLazyLoad child;
        LoadViewRunnable(IViewLazyLoad child) {
            this.child = child;
        }

        @Override
        public void run() {
            child.initForLoad();
        }
    }

    /**
     * Each call starts a new thread. The response goes to loadPageList, while demand hides the
     * pager and shows the retry view only when DeviceUtil.supportDataServices returns false.
     */
    private void loadPageByType(){
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Requester request = new Requester(SecondContainer.this);
                request.getPageSession(at5.getCode(),at5.getId(), new PageCallback() {

                    @Override
                    public void response(AllPageContentResponse response) {
                        loadPageList(response);
                    }

                    @Override
                    public void demand() {
                        if(DeviceUtil.supportDataServices(SecondContainer.this)){
                            mViewPage.setVisibility(View.GONE);
                            errorRefresh.setVisibility(View.GONE);
                        } else {
                            mViewPage.setVisibility(View.GONE);
                            errorRefresh.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }
        });
        th.start();
    }

    private String getParentPageName() {
        return pageName;
    }

    /**
     * The page name is the parent name followed directly by the menu code, e.g. Gamedefault when
     * there are no tabs.
     */
    final void setCurrPageName(int position) {
        String menuCode = getMenuCode(position);
        LeApp.setCurrPageName(getParentPageName() + menuCode);
    }

    private void setParentPageName() {
        LeApp.setParentPageName(getParentPageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == refreshButton.getId()) {
            loadPageByType();
        }
    }

    @Override
    protected void onPause() {
        // The generic page is paused before the parent page name is.
        Tracer.pausePage();
        // 每个页面来时页面名称
        Tracer.pausePage(getParentPageName());
        super.onPause();
    }

    @Override
    public void onResume() {
        // An app type without a name falls back to the featured game title.
        if (TextUtils.isEmpty(at5.getName())) {
            header.setHeaderText(R.string.featured_game);
        } else {
            header.setHeaderText(at5.getName());
        }
        LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
        LeApp.setReferer(referer);

        // The parent page is resumed with id, code and referer before the current tab's page name
        // is set and resumed with the same values.
        setParentPageName();
        ContentValues values = new ContentValues();
        if(at5 != null) {
            values.put("id", at5.getId());
            values.put("code", at5.getCode());
        }
        values.put("referer", referer);
        Tracer.resumePage(getParentPageName(), values);

        setCurrPageName(currPosition);
        Tracer.resumePage(values);
        super.onResume();
    }

    /**
     * Serves the prebuilt views in mPageList rather than creating pages; titles come from
     * mMenuItemList at the same index.
     */
    private class MainPagerAdapter extends PagerAdapter implements TitleProvider {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public String getTitle(int position) {
            return (position < 0 || position >= mMenuItemList.size()) ? "" : mMenuItemList.get(position).getName();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A view can have only one parent, so it is detached from any earlier container before
            // being added; failures are only logged.
            View v = mPageList.get(position);

            try {
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                if (null != viewGroup) {
                    viewGroup.removeView(v);
                }
                ((ViewGroup) container).addView(v);
            } catch (Exception e) {
                LogHelper.e(TAG, "instantiateItem", e);
            }

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Returns the first tab whose code equals pageId ignoring case, e.g. Hot matches hot. Returns
     * -1 for a null or empty list or when nothing matches.
     */
    int findPageIndex(List<MenuItem5> menuItemList, String pageId) {
        if (menuItemList == null || menuItemList.size() == 0) {
            return -1;
        }
        int len = menuItemList.size();
        int idx = -1;
        for (int i = 0; i < len; i++) {
            String code = menuItemList.get(i).getCode();
            if (pageId.equalsIgnoreCase(code)) {
                idx = i;
                break;
            }
        }
        return idx;
    }
}
