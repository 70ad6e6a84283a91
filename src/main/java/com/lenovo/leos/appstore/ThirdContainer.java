/*
 * Shows an app category as a row of sub-tag titles above a pager with one list page per tag.
 * createActivityImpl resolves the app type and an optional starting tag from the launching URI or
 * intent extra, builds the header, and calls loadPageByType. That fetches the tag menu on a
 * background thread and reports success or failure to loadPageHandler. On the main thread,
 * loadPageList builds a ThirdContainerListView per usable tag, lays the titles out four per row,
 * picks a plain or looping pager by tag count and selects the start page. Tab clicks and swipes
 * both highlight the title, lazily load the page and report the page through Tracer and LeApp.
 */
package com.lenovo.leos.appstore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.ThirdPageContentRequest;
import com.lenovo.leos.appstore.activities.view.HeaderView;
import com.lenovo.leos.appstore.activities.view.LeViewPager;
import com.lenovo.leos.appstore.activities.view.PageLoadingView;
import com.lenovo.leos.appstore.activities.view.ThirdContainerListView;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.common.activities.view.LoopPagerAdapter;
import com.lenovo.leos.appstore.common.activities.view.LoopViewPager;
import com.lenovo.leos.appstore.datacenter.db.entity.MiniAppType5;
import com.lenovo.leos.appstore.datacenter.db.entity.TagMenuItem;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThirdContainer extends BaseActivityGroup {
    private View containerBottomLine;
    private HeaderView header;
    private LinearLayout container;
    private ViewPager mViewPage;
    private TextView curSelectedSubTitleView;
    private TagMenuItem curMenuItem;
    private static final String TAG = "ThirdContainer";
    private static final int SUBTITLE_NORMAL_TEXT_COLOR = 0xFF6C6C6C;
    private static final int SUBTITLE_SELECTED_TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Maps each menu item to its title TextView. Filled in loadPageList and read by
     * ChangeTabAndLoadContent to highlight the title of a swiped-to page.
     */
    private final HashMap<TagMenuItem, View> mTagViewMap = new HashMap<TagMenuItem, View>();
    /**
     * Index of the selected page, shared by mMenuItemList and mPageList. It stays -1 until
     * loadPageList clamps it with revisePosition.
     */
    private int mWhichPage = -1;
    private final List<TagMenuItem> mMenuItemList = new ArrayList<TagMenuItem>();
    /**
     * Static, so every instance shares it. When a fourth entry is added, createActivityImpl
     * finishes and drops the entry at index 1. For example, with A, B and C open, opening D
     * finishes B and leaves A, C, D.
     */
    private static final List<Activity> activityList = new ArrayList<Activity>();
    MiniAppType5 appType;
    PageLoadingView pageLoadingView;
    View errorRefresh;
    View refreshButton;
    CategoryDataProvidor5 mCategoryProvider;
    /**
     * Defaults to "-1", which is non-empty, so loadPageList still searches for it. It only moves
     * the selection if some item id equals "-1" ignoring case. The value is also sent with the
     * content request.
     */
    String initTagid = "-1"; // 初始化指定的tagId
    /**
     * Same order as mMenuItemList, so one index names the same tag in both lists. Both pager
     * adapters serve these exact view objects.
     */
    private List<View> mPageList = new ArrayList<View>();
    private ThirdContainerPagerChangeListener mThirdContainerPagerChangeListener = new ThirdContainerPagerChangeListener();
    ThirdPageContentRequest.ThirdPageContentResponse mPageContent;
    /**
     * Milliseconds of the last accepted tab click. onClick ignores any click within 500 ms of it.
     */
    private long lastPressTabTime = 0L; // 用于限制快速点击tab
    /**
     * With this many tabs or fewer the plain LeViewPager is used; with more, the LoopViewPager is
     * used.
     */
    private final static int MIN_SUPPORT_ITEM_SIZE = 3; // 按普通viewpager与loopviewpager支持子项数目划分
    /**
     * Sent with page number 1, so the first request asks for this many apps.
     */
    private final static int APP_NUM_ONE_PAGE = 16; // 默认一页显示应用的数目
    /**
     * While true, switchPageView reports the page through TracerPage, and onResume skips resuming
     * the child-page trace. loadPageList clears it at the end.
     */
    private boolean isFirstInit = true;
    private String referer; // 统计用的跳转路径

    /**
     * Swipe path: highlights the title registered for the item, then lazy-loads the page.
     */
    private void ChangeTabAndLoadContent(View curPageView, TagMenuItem curTagItem){
        changeTagTitle((TextView) mTagViewMap.get(curTagItem));
        LazyLoadViewData(curPageView);
    }

    /**
     * Only views implementing IViewLazyLoad load anything. initForLoad is posted to LeHandler with
     * a 100 ms delay rather than run inline; other views are ignored.
     */
    private void LazyLoadViewData(View curPageView) {
        if (curPageView instanceof IViewLazyLoad) {
            final IViewLazyLoad lazyView = (IViewLazyLoad) curPageView;
            LeHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lazyView.initForLoad();
                }
            }, 100);
        }
    }

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity.
     * That lets the loader thread hand results to the views. what 1 builds the pages; any other
     * value shows the error view and re-enables refresh. The loading view is hidden in both cases.
     */
    Handler loadPageHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                loadPageList(mPageContent);
            }else {
                errorRefresh.setVisibility(View.VISIBLE);
                refreshButton.setClickable(true);
            }
            pageLoadingView.setVisibility(View.GONE);
        }
    };
    /**
     * Restores the referer and logs app type id and code plus the previous and current referer. It
     * stores the item as curMenuItem, sets the page name, then resumes the trace. It pairs with
     * Tracer.pausePage in onPageSelected and onPause.
     */
    private void TracerPage(TagMenuItem curTagItem){
        LeApp.setReferer(referer);
        ContentValues logValues = new ContentValues();
        if (appType != null) {
            logValues.put("id", appType.getId());
            logValues.put("code", appType.getCode());
        }
        logValues.put("prevReferer", LeApp.getSavedReferer());
        logValues.put("referer", referer);
        curMenuItem = curTagItem;
        setCurrPageName(curMenuItem);
        Tracer.resumePage(logValues);
    }

    /** 修改小标题显示 */
    private void changeTagTitle(TextView titleView) {
        // Un-highlights the previous title first, so only one title is selected at a time.
        // titleView is dereferenced below and must not be null.
        if (curSelectedSubTitleView != null) {
            curSelectedSubTitleView.setSelected(false);
            curSelectedSubTitleView.setTextColor(SUBTITLE_NORMAL_TEXT_COLOR);
            curSelectedSubTitleView.setTypeface(Typeface.DEFAULT);
        }
        curSelectedSubTitleView = titleView;
        curSelectedSubTitleView.setSelected(true);
        curSelectedSubTitleView.setTextColor(SUBTITLE_SELECTED_TEXT_COLOR);
        curSelectedSubTitleView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Linear scan with a case-insensitive id compare that returns the first match. For example,
     * ids ["12","7"] with tagId "7" give 1. A null list, null id, empty list or no match gives -1.
     */
    private int findPageIndexById(List<TagMenuItem > menuItems, String tagId) {
        if (menuItems == null || tagId == null || menuItems.size() == 0) {
            return -1;
        }

        int itemSize = menuItems.size();
        for (int i = 0; i < itemSize; i++) {
            if (tagId.equalsIgnoreCase(menuItems.get(i).getId())) {
                return i;
            }
        }

        return -1;

    }

    /**
     * A fresh page view per load that carries the app type id and the item. appType must already
     * be set, which createActivityImpl guarantees.
     */
    private ThirdContainerListView getListView(TagMenuItem menuItem) {
        ThirdContainerListView listView = new ThirdContainerListView(ThirdContainer.this);
        listView.setContent(appType.getId(), menuItem);
        listView.setReferer("magicplus://ptn/page.do?appTypeCode=" + appType.getCode() + "&menuCode=&subTypeCode="
                + menuItem.getCode());
        return listView;
    }

    private String getSubTypeMenuCode(){
        // "all" until a tab is chosen, as when createActivityImpl builds the first referer.
        return curMenuItem == null ? "all" : curMenuItem.getCode();
    }
    private String getParentPageName(){
        return "AppType";
    }
    /**
     * Each call starts a new thread. The response goes into the mPageContent field and is read
     * later by loadPageHandler. Arguments: type id, true, initTagid, page 1 and APP_NUM_ONE_PAGE.
     */
    private void loadPageByType(final String typeId) {
        Thread mThrad = new Thread(new Runnable() {
            public void run() {
                mPageContent = new CategoryDataProvidor5().getThirdPageContents(ThirdContainer.this, typeId,true,initTagid,1,APP_NUM_ONE_PAGE);
                Message msg = Message.obtain();
                if (mPageContent.getIsSuccess()) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                loadPageHandler.sendMessage(msg);
            }
        });
        mThrad.start();
    }

    /**
     * The parameter has the same name as the field. Steps run in order: filter menu items, resolve
     * the start page, build title rows, build the pager, select the initial tab.
     */
    final void loadPageList(ThirdPageContentRequest.ThirdPageContentResponse mPageContent) {

        long start = System.currentTimeMillis();
        if(mPageContent != null){
            List<TagMenuItem> menuItems = new ArrayList<TagMenuItem>();
            menuItems.addAll(mPageContent.getItemList());
            int menuSize = menuItems.size();
            // An empty menu shows the error view but still falls through. The lists are cleared
            // and a pager with zero pages is built.
            if (menuSize < 1) {
                // 分页菜单没数据时,显示错误信息
                pageLoadingView.setVisibility(View.GONE);
                errorRefresh.setVisibility(View.VISIBLE);
            }

            // Clears the previous load's items, pages and title rows so a refresh rebuilds
            // everything.
            mMenuItemList.clear();
            mPageList.clear();
            container.removeAllViews();

            try {
                for (int i = 0; i < menuSize; i++) {
                    TagMenuItem menuItem = menuItems.get(i);
                    String name = menuItem.getName();
                    String code = menuItem.getCode();

                    // Items with an empty name or code are skipped, so indices refer to the
                    // filtered list. For example, 5 items with one blank name give 4 pages.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
                        mMenuItemList.add(menuItem);
                        ThirdContainerListView listView = getListView(menuItem);
                        mPageList.add(listView);
                    }
                }

                if (mWhichPage < 0) {
                }

                // 指定 tab进入
                if (!TextUtils.isEmpty(initTagid)) {
                    // A matching initial tag overrides any earlier selection, with the index taken
                    // in the filtered list.
                    int pageIndex = findPageIndexById(mMenuItemList, initTagid);
                    if (pageIndex >= 0) {
                        mWhichPage = pageIndex;
                    }
                }

                // Uses the raw menuSize, not the filtered count.
                errorRefresh.setVisibility(menuSize < 1 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                errorRefresh.setVisibility(View.VISIBLE);
                LogHelper.w(TAG, e.getMessage());
            }
        }else{
            errorRefresh.setVisibility(View.VISIBLE);
        }

        TextView firstTagView = null;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int size = mMenuItemList.size();
        // Each subtitle row layout holds four title slots.
        int[] viewIds = new int[] {R.id.first, R.id.second, R.id.third, R.id.fourth};

        int tempWhichPage = mWhichPage;
        // Clamped into [0, size-1]; with no items revisePosition yields -1.
        mWhichPage = revisePosition(tempWhichPage);//修正当前mWhichPage

        // Each outer pass builds one row, and the inner loop advances index itself. Trace for 6
        // items: row 1 takes items 0–3 and breaks at slot 3, then the outer ++ makes index 4. Row
        // 2 takes items 4 and 5, then index 6 ≥ size, so padding is added and it breaks. Slots
        // past the last item are not touched here.
        for (int index = 0; index < size; index++) {
            View subTitleView = inflater.inflate(R.layout.third_container_subtitles, null);

            for (int i = 0; i < viewIds.length; i++) {
                TagMenuItem menuItem = mMenuItemList.get(index);
                String title = menuItem.getName();
                // Titles longer than four characters are cut to four.
                if (title.length() > 4) {
                    title = title.substring(0, 4);
                }

                TextView subTitle = (TextView) subTitleView.findViewById(viewIds[i]);
                subTitle.setText(title);
                subTitle.setTextColor(SUBTITLE_NORMAL_TEXT_COLOR);
                subTitle.setTypeface(Typeface.DEFAULT);
                subTitle.setVisibility(View.VISIBLE);

                subTitle.setClickable(true);
                // The activity handles the click; the tag carries the item that switchPageView
                // reads back.
                subTitle.setOnClickListener(this);
                subTitle.setTag(menuItem);

                mTagViewMap.put(menuItem, subTitle);
                // 默认第一个tab得到焦点
                if (index == 0 || index == mWhichPage) {
                    firstTagView = subTitle;
                }
                // The fourth slot ends the row without advancing index; the outer loop's ++ moves
                // to the next item.
                if (i == viewIds.length - 1) {
                    break;
                }

                index++;
                if (index >= size) {
                    int L = subTitleView.getPaddingLeft();
                    int T = subTitleView.getPaddingTop();
                    int R = subTitleView.getPaddingRight();
                    // Padding is extended only when the last row is partial. With exactly 4 or 8
                    // items, the slot-3 break comes first.
                    int B = subTitleView.getPaddingBottom() + subTitleView.getPaddingTop();
                    subTitleView.setPadding(L, T, R, B);
                    break;
                }
            }
            container.addView(subTitleView);
        }

        if (size > 0) {
            // The divider under the titles is shown only when at least one tab exists.
            containerBottomLine.setVisibility(View.VISIBLE);
        } else {
            containerBottomLine.setVisibility(View.INVISIBLE);
        }

        // The pager is built with mWhichPage already clamped, and the listener is attached after
        // the adapter. switchPageView(..., true) then highlights and lazy-loads the start page.
        // With no titles, firstTagView is null and nothing is selected.
        selectViewPager(size);
        mViewPage.setOnPageChangeListener(mThirdContainerPagerChangeListener);
        switchPageView(firstTagView, true);

        // From here on, page tracing comes from onPageSelected and onResume instead of
        // switchPageView.
        isFirstInit = false;
        refreshButton.setClickable(true);

        long cost = System.currentTimeMillis() - start;
        LogHelper.i(TAG, "loadPageList cost : " + cost);
        LogHelper.i(TAG,"loadPageList end @" + com.lenovo.leos.appstore.utils.Tracer.getTick());
    }

    /**
     * Both pagers come from the layout; only the chosen one is configured here. The loop adapter
     * wraps the plain adapter, so its positions can exceed the tab count, which is why
     * onPageSelected uses a modulo.
     */
    private void selectViewPager(int menuSize) {

        if (menuSize <= MIN_SUPPORT_ITEM_SIZE) {
            mViewPage = (LeViewPager)findViewById(R.id.viewpager);
            ThirdContainerPagerAdapter mPagerAdapter = new ThirdContainerPagerAdapter();
            mViewPage.setAdapter(mPagerAdapter);
            mViewPage.setCurrentItem(mWhichPage);
        } else {
            mViewPage = (LoopViewPager) findViewById(R.id.loopViewpager);
            LoopPagerAdapter mLoopPagerAdapter = new LoopPagerAdapter(new ThirdContainerPagerAdapter());
            // Uses LoopViewPager's own setAdapter with a start position when the view is one;
            // otherwise the generic calls.
            if(mViewPage instanceof  LoopViewPager){
                ((LoopViewPager)mViewPage).setAdapter(mLoopPagerAdapter,mWhichPage);
            } else{
                mViewPage.setAdapter(mLoopPagerAdapter);
                mViewPage.setCurrentItem(mWhichPage);
            }
        }
        mViewPage.setVisibility(View.VISIBLE);
    }

    /**
     * 设置页面当前名字
     * @param tagMenuItem
     */
    private void setCurrPageName(TagMenuItem tagMenuItem) {
        // Gives "AppType#<type code>##<tag code>". For example, type code "zt" with no tab gives
        // "AppType#zt##all".
        String tagMenuItemCode = "all";
        if(tagMenuItem != null){
            tagMenuItemCode = tagMenuItem.getCode();
        }

        LeApp.setCurrPageName(getParentPageName() + "#" + appType.getCode() + "##" + tagMenuItemCode);
    }

    /**
     * 设置父页面名字
     */
    private void setParentPageName(){
        LeApp.setParentPageName(getParentPageName());
    }

    /**
     * 选择当前页面并且视图跟着移动
     *
     * @param titleV
     *            当前要转向的栏目
     */
    private void switchPageView(TextView titleV, boolean isInit) {

        // With no title view (empty menu) there is no highlight, tracing or page change.
        if (titleV == null) { // 在指定分页的加载
            final TagMenuItem tagMenuItem4 = new TagMenuItem();
            tagMenuItem4.setId(initTagid);
        } else {
            // 设置当前tab的样式
            final TagMenuItem tagMenuItem4 = (TagMenuItem) titleV.getTag();

            if (tagMenuItem4 == null) {
                LogHelper.w(TAG, "waring:menuItem5 is null");
                return;
            }

            LogHelper.d(TAG, "switchPageView id:" + tagMenuItem4.getId() + ",name:" + tagMenuItem4.getName());
            changeTagTitle(titleV);
            // The index comes from the clicked item's id, compared case-insensitively, so
            // duplicate ids resolve to the first.
            mWhichPage = findPageIndexById(mMenuItemList, tagMenuItem4.getId());
            // 初始化时预加载当前页面
            if (isInit && mPageList.size() > mWhichPage) {
                View curPageView =  mPageList.get(mWhichPage);
                LazyLoadViewData(curPageView);
            }
            //更新单击tab的referer
            if(appType != null) {
                // Each selected tab gets its own referer built from the type code and tag code.
                referer = "magicplus://ptn/page.do?appTypeCode=" + appType.getCode() + "&menuCode=&subTypeCode=" + tagMenuItem4.getCode();
            }
            mViewPage.setCurrentItem(mWhichPage);
            // Reports the page only during the first load; later switches are reported by
            // onPageSelected.
            if (isFirstInit) {
                TracerPage(tagMenuItem4);
            }
        }
    }

    /**
     * Clamps into the item range. For example, 5 with 3 items gives 2 and -1 gives 0. An empty
     * list returns -1.
     */
    private int revisePosition(int index) {
        if (index < 0) {
            index = 0;
        }

        int lastIDex = mMenuItemList.size();
        if (index >= lastIDex) {
            index = lastIDex - 1;
        }

        return index;
    }

    /**
     * Serves views straight from mPageList and saves no state. destroyItem detaches a view and
     * instantiateItem re-attaches the same object.
     */
    private class ThirdContainerPagerAdapter extends PagerAdapter {

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
            LogHelper.d(TAG, "destroyItem position:" + position);
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }

        @Override
        public Object instantiateItem(View v, int position) {
            View rootView = mPageList.get(position);
            // The parent check keeps a view that is already attached from being added a second
            // time.
            if (rootView.getParent() == null) {
                ((ViewPager) v).addView(rootView, 0);
            }

            LogHelper.d(TAG, "instantiateItem position:" + position);
            return rootView;
        }
    }

    private class ThirdContainerPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * With the loop pager, positions can exceed the tab count; the modulo maps them back. For
         * example, 5 tabs and position 12 give index 2. The previous page's trace is paused before
         * the new tab is highlighted, loaded, recorded and traced.
         */
        @Override
        public void onPageSelected(int position) {
            if (mMenuItemList.isEmpty()) {
                return;
            }
            Tracer.pausePage();
            mWhichPage = position % mMenuItemList.size(); // viewpager currentItem
            // 会一直增加
            // 当前页在新的分页list中index可能会溢出，需要通过取余操作修正index值
            if (mWhichPage < 0) {
                mWhichPage = 0;
            }
            View curPageView = mPageList.get(mWhichPage);
            // The cast holds because loadPageList only puts ThirdContainerListView instances in
            // mPageList.
            TagMenuItem curTagMenuItem = ((ThirdContainerListView) curPageView).getTagMenuItem();
            ChangeTabAndLoadContent(curPageView, curTagMenuItem);
            tagVisited(curPageView.getContext(), curTagMenuItem);
            TracerPage(curTagMenuItem);

        }

    }


    @Override
    protected void destroyActivityImpl() {
        // Removes this instance from the shared list that createActivityImpl caps.
        activityList.remove(this);
    }

    @Override
    protected void createActivityImpl() {
        activityList.add(this);
        // Caps the list at three. The newest and the first-added instances stay, and the one at
        // index 1 is finished.
        if(activityList.size() > 3) {
            activityList.get(1).finish();
            activityList.remove(1);
        }
        Uri uri = getIntent().getData();
        // Reads apptypeid, code, name and tagid from the launching URI. An app type is built only
        // when both id and code are present.
        if (uri != null && uri.toString().length() > 0) {
            referer = uri.toString();
            String typeId = uri.getQueryParameter("apptypeid");
            String typeCode = uri.getQueryParameter("code");
            String appTypeName = uri.getQueryParameter("name");
            String tagid = uri.getQueryParameter("tagid");
            // 在列表指定tap的时候,跳转到这里,需要初始化指定的tap
            if (!TextUtils.isEmpty(tagid)) {
                initTagid = tagid;
            }
            if (!TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(typeCode)) {
                appType = new MiniAppType5(typeId, typeCode, appTypeName);
            }
        }
        // Falls back to the "tp5" serializable extra, then to a default type with id "1", code
        // "zt" and the default category name.
        if (appType == null) {
            appType = (MiniAppType5) getIntent().getSerializableExtra("tp5");
            if (appType == null) {
                appType = new MiniAppType5("1", "zt");
                appType.setName(getString(R.string.category_default_name));
            }
        }

        // curMenuItem is still null here, so the first referer ends in "all".
        referer = "magicplus://ptn/page.do?appTypeCode=" + appType.getCode() + "&menuCode=&subTypeCode=" + getSubTypeMenuCode();
        LeApp.setReferer(referer);
        setContentView(R.layout.third_container);
        header = (HeaderView) findViewById(R.id.header_view);
        header.setBackVisible(true);
        headerSpace = findViewById(R.id.header_space);

        View updateNum = findViewById(R.id.header_updatenum);
        updateNum.setClickable(false);
        View point = findViewById(R.id.header_point);
        point.setClickable(false);
        pageLoadingView = (PageLoadingView) findViewById(R.id.page_loading);
        pageLoadingView.setUndisplayTips(true);
        errorRefresh = findViewById(R.id.refresh_page);
        refreshButton = findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);
        refreshButton.setEnabled(true);

        container = (LinearLayout) findViewById(R.id.container);
        containerBottomLine = findViewById(R.id.container_bottom_line);

        LocalManageTools.setTopRedPoint(point);
        // 加载分页数据
        loadPageByType(appType.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Refresh re-fetches and disables the button. loadPageHandler or loadPageList re-enables
        // it.
        if (vId == refreshButton.getId()) {
            // 加载分页数据
            if (appType != null) {
                loadPageByType(appType.getId());
            }
            refreshButton.setClickable(false);
        } else if (vId == R.id.first
                || vId == R.id.second
                || vId == R.id.third
                || vId == R.id.fourth) {
            // Clicks within 500 ms of the last accepted one are dropped.
            if (System.currentTimeMillis() - lastPressTabTime > 500) {
                switchPageView((TextView) v, false);
                lastPressTabTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onPause() {
        // The child pager page is paused before the parent group page.
        Tracer.pausePage(); //当前viewpager页面结束
        Tracer.pausePage(getParentPageName()); //父ActivityGroup页面结束
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // appType is always set by createActivityImpl; an empty name falls back to a default
        // header string.
        if(TextUtils.isEmpty(appType.getName())){
            header.setHeaderText(R.string.featured_normal);
        } else {
            header.setHeaderText(appType.getName());
        }
        LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
        LeApp.setReferer(referer);
        setParentPageName();
        ContentValues logValues = new ContentValues();
        if (appType != null) {
            logValues.put("id", appType.getId());
            logValues.put("code", appType.getCode());
        }

        logValues.put("prevReferer", LeApp.getSavedReferer());
        logValues.put("referer", referer);
        // The parent page always resumes. The child page resumes only after the first load,
        // because before that TracerPage handles it.
        Tracer.resumePage(getParentPageName(), logValues);//父ActivityGroup页面开始
        if (!isFirstInit) {
            setCurrPageName(curMenuItem);
            Tracer.resumePage(logValues);//当前viewpager页面开始
        }
    }

    // 插入tag访问记录
    private void tagVisited(final Context context, final TagMenuItem menuItem) {
        // The provider is created once and reused. The insert runs on the business handler and
        // records tag id and code, type id and code, and "type".
        if (mCategoryProvider == null) {
            mCategoryProvider = new CategoryDataProvidor5();
        }

        LeApp.getBusiness0Handler().post(new Runnable() {

            @Override
            public void run() {
                mCategoryProvider.insertCategoryVisitTag(context,
                        menuItem.getId(), menuItem.getCode(), appType.getId(),
                        appType.getCode(), "type");
            }
        });
    }
}
