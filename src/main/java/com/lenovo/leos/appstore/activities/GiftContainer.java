/*
 * Shows the gift screen: a view pager with a title indicator, holding one GiftListView page per
 * menu entry, built here for all gifts and for the user's own gifts. createActivityImpl builds the
 * layout and calls loadPageList. That method fills the parallel lists mMenuItemList and mPageList,
 * picks the starting tab and wires the page-change listener. The selected tab, kept in
 * currPosition, sets the referer string and current page name and brackets Tracer page tracking on
 * each switch and on resume. A broadcast receiver is registered at creation and unregistered in
 * onDestroy, and it passes gift bag change broadcasts to every list page.
 */
package com.lenovo.leos.appstore.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.leos.ams.GiftBagListRequest;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.GiftListView;
import com.lenovo.leos.appstore.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.activities.view.PageLoadingView;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.viewpagerindicator.TitleProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GiftContainer extends BaseActivityGroup {

    static final String TAG = "GiftContainer";
    private ViewPager mViewPage;
    private LeTitlePageIndicator mTitleIndicator;
    private PageLoadingView pageLoadingView;
    /**
     * Index of the tab now shown, set in loadPageList, on each page selection and in onNewIntent,
     * and read by onResume to rebuild the page name.
     */
    int currPosition = 0;
    /**
     * Prebuilt page views, one per entry of mMenuItemList at the same index; the adapter hands
     * these same instances to the pager instead of inflating new ones.
     */
    List<View> mPageList = new ArrayList<View>();
    private PagerAdapter mPagerAdpter = new MainPagerAdapter();

    /**
     * Requested starting tab; -1 means none was requested, so loadPageList falls back to the entry
     * with the smallest positive default order.
     */
    private int mWhichPage = -1;
    /**
     * Optional menu code that, when non-empty and found, overrides every other choice of starting
     * tab in loadPageList.
     */
    private String mPageId = null;
    private List<MenuItem5> mMenuItemList = new ArrayList<MenuItem5>();
    /**
     * Holds the screen title; its name is replaced with the localized title string before the
     * header is filled.
     */
    private AppType5 at5 = new AppType5("-1", "gift", "gift");
    /**
     * Base referer; loadPageList and onPageSelected rebuild it with the current tab's menu code
     * appended.
     */
    String referer = "magicplus://ptn/page.do?param=gift";

    @Override
    protected void createActivityImpl() {
        LeApp.setReferer(referer);
        Uri uri = getIntent().getData();
        // Any non-empty data URI on the launching intent pins the first tab, which stops
        // loadPageList from applying the default-order choice.
        if (uri != null && uri.toString().length() > 0) {
            mWhichPage = 0;
        }
        setContentView(R.layout.gift_container);
        String title = getResources().getString(R.string.setting_windown_my_gifts);
        at5.setName(title);
        TextView textView = (TextView) findViewById(R.id.header_title);
        if(TextUtils.isEmpty(at5.getName()))
        	textView.setText(R.string.setting_windown_my_gifts);
        else
        	textView.setText(at5.getName());
        mTitleIndicator = (LeTitlePageIndicator) findViewById(R.id.titles2);
        mViewPage = (ViewPager) findViewById(R.id.viewpager);
        pageLoadingView = (PageLoadingView) findViewById(R.id.page_loading);
        pageLoadingView.setVisibility(View.GONE);
        // Must follow the findViewById calls above, because loadPageList uses mViewPage and
        // mTitleIndicator directly.
        loadPageList();
        IntentFilter inf = new IntentFilter("com.lenovo.leos.appstore.GIFTBAG_CHANGED");
        registerReceiver(gbcReceiver, inf);
        headerSpace = findViewById(R.id.header_space);
    }
    
    /**
     * Each page gets its own referer with its menu code, for example
     * "...param=gift&menuCode=myGift" for the second tab.
     */
    private View getListView(MenuItem5 entry) {
        GiftListView listView = new GiftListView(this);
        listView.setContent(entry);
        listView.setReferer("magicplus://ptn/page.do?param=gift&menuCode=" + entry.getCode());
        return listView;
    }

    /**
     * Falls back to "default" for any position outside the menu list, so callers may pass an
     * unchecked index.
     */
    final String getMenuCode(int position) {
        String code = "default";
        if(position >= 0 && position < mMenuItemList.size()){
            MenuItem5 entry = mMenuItemList.get(position);
            code = entry.getCode();
        }
        return code;
    }
    
    private String getParentPageName(){
        return "gift";
    }

    /**
     * Clamps a position into [0, page count - 1], so -1 becomes 0 and 5 becomes 1 with two pages;
     * with no pages it yields -1.
     */
    private int revisePosition(int position) {
        int pageNum = 0;
        if(position < 0)
            position = 0;

        pageNum = mPagerAdpter.getCount();
        if(position >= pageNum)
            position = pageNum - 1;

        return position;
    }
    
    /**
     * Builds the tracked page name by joining the parent name and the menu code, for example
     * "gift" + "myGift" gives "giftmyGift".
     */
    final void setCurrPageName(int position){
        String menuCode = getMenuCode(position);
        String curPageName = getParentPageName() + menuCode;
        LeApp.setCurrPageName(curPageName);
    }
    
    private void setParentPageName(){
        String prePageName = getParentPageName();
        LeApp.setParentPageName(prePageName);
    }

    @Override
    protected void destroyActivityImpl() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed; only the down event acts, so
        // the screen is closed once.
        boolean ret = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                try {
                    // fromSplash is inherited. When it is set, the main activity is started before
                    // finishing, so back does not leave the app.
                    if(fromSplash){
                        Intent intent = new Intent(GiftContainer.this,
                                LeApp.getMainActivityClass());
                        startActivity(intent);
                    }
                    GiftContainer.this.finish();
                } catch (Exception ne) {
                    //do nothing
                }
            }
            ret = true;
        }else{
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
    
    /**
     * Returns the first index whose code matches ignoring case, or -1 when the list is null, empty
     * or has no match.
     */
    int findPageIndex(List<MenuItem5> menuList, String menuCode){
       int menuPageIndex = -1;
       if(menuList != null && menuList.size() != 0){
           int menuSize = menuList.size();
           for(int menuIndex = 0; menuIndex < menuSize; ++menuIndex){
               if(menuCode.equalsIgnoreCase(menuList.get(menuIndex).getCode())){
                   menuPageIndex = menuIndex;
                   break;
               }
           }
       }
       return menuPageIndex;
   }
    
    void loadPageList() {
        long start = System.currentTimeMillis();
        List<MenuItem5> menuList = new ArrayList<MenuItem5>();
        Collections.sort(menuList);

        int tmpWhichPage = -1;
        int defaultTopIndex = -1;

        mMenuItemList.clear();
        mPageList.clear();
        try {
            // Menu entries are fixed here; the second one carries default order 1, which makes it
            // the default starting tab unless the first entry reports a smaller positive order.
            MenuItem5 entry = new MenuItem5();
            entry.setCode("allGift");
            entry.setName(getString(R.string.all_gift_title));
            menuList.add(entry);
            
            entry = new MenuItem5();
            entry.setCode("myGift");
            entry.setName(getString(R.string.got_gift_title));
            entry.setDefaultMenuOrder(1);
            menuList.add(entry);
            
            String mName = null;
            String mCode = null;
            // Starts at the largest int so that the first positive order always wins the
            // comparison below.
            int defaultTopOrder = Integer.MAX_VALUE;
            int tmpOrder = 0;
            // Counts only the entries actually added, so defaultTopIndex is a position in
            // mMenuItemList and mPageList and not in menuList, which may contain skipped entries.
            int mIndex = 0;
            for (int menuIndex = 0, menuSize = menuList.size(); menuIndex < menuSize; ++menuIndex) {
                MenuItem5 menuItem = menuList.get(menuIndex);
                mName = menuItem.getName();
                mCode = menuItem.getCode();
                // Entries without a name or code get no page and no tab, which keeps the two lists
                // aligned.
                if (TextUtils.isEmpty(mName) || TextUtils.isEmpty(mCode)) {
                    continue;
                }

                mMenuItemList.add(menuItem);
                mPageList.add(getListView(menuItem));
                tmpOrder = menuItem.getDefaultMenuOrder();

                if (tmpOrder > 0 && tmpOrder < defaultTopOrder) {
                    defaultTopIndex = mIndex;
                    defaultTopOrder = tmpOrder;
                }else{
                    tmpOrder = defaultTopOrder;
                }
                ++mIndex;
            }
            // An explicit request from the intent, or a value set earlier, takes priority over the
            // default-order tab.
            if(mWhichPage < 0 && defaultTopIndex >= 0){
                mWhichPage = defaultTopIndex;
            }
            if (!TextUtils.isEmpty(mPageId)) {
                tmpWhichPage = findPageIndex(mMenuItemList, mPageId);
                if (tmpWhichPage >= 0) {
                    mWhichPage = tmpWhichPage;
                }
            }

            mViewPage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // If building the pages throws, the pager is hidden, but the adapter and indicator are
            // still attached below with whatever pages were built.
            mViewPage.setVisibility(View.GONE);
        }
        
        // Clamping is needed because mWhichPage may still be -1 when no entry had a positive
        // order.
        mWhichPage = revisePosition(mWhichPage);
        currPosition = mWhichPage;
        referer = "magicplus://ptn/page.do?param=gift&menuCode=" + getMenuCode(currPosition);
        LeApp.setReferer(referer);
        mViewPage.setAdapter(mPagerAdpter);
        mTitleIndicator.setViewPager(mViewPage);
        mTitleIndicator.setCurrentItem(mWhichPage);


        // Guards the lookup in case clamping left an index with no page behind it.
        if (mPageList.size() > mWhichPage) {
            View lv = mPageList.get(mWhichPage);
            if (lv instanceof IViewLazyLoad) {
                final IViewLazyLoad ll = (IViewLazyLoad) lv;
                // Content loading for the first visible page is delayed by 250 ms on the shared
                // handler instead of being done while the layout is still being set up.
                LeHandler.getInstance().postDelayed(new Runnable() {
                        public void run() {
                            ll.initForLoad();
                        }
                    }, 250);
            }
        }
        mTitleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracking of the page being left is paused before currPosition changes, and
                // resumed at the end with the new tab's referer.
                Tracer.pausePage();
                currPosition = position;
                final View lv = mPageList.get(currPosition);
                if (lv instanceof IViewLazyLoad) {
                    final IViewLazyLoad ll = (IViewLazyLoad) lv;
                    // On a switch the page is both initialized and resumed, whereas the initial
                    // load only initializes it.
                    LeHandler.getInstance().postDelayed(new Runnable() {
                        public void run() {
                            ll.initForLoad();
                            ll.resume();
                        }
                    }, 250);
                }
                referer = "magicplus://ptn/page.do?param=gift&menuCode=" + getMenuCode(currPosition);
                LeApp.setReferer(referer);
                setCurrPageName(currPosition);
                ContentValues values = new ContentValues();
                values.put("referer", referer);
                Tracer.resumePage(values);
            }
        });
        long t = System.currentTimeMillis() - start;
        LogHelper.i(TAG, "loadPageList cost : " + t);
        LogHelper.i(TAG, "loadPageList end @" + Tracer.getTick());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            Intent intent = new Intent(GiftContainer.this, Main.class);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver field is created at declaration and registered in createActivityImpl, so it
        // is unregistered here exactly once per instance.
        if(gbcReceiver!=null){
            unregisterReceiver(gbcReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without a switchMenuCode extra the current tab is kept. With one, the tab is set to the
        // matching entry's index.
        mWhichPage = currPosition;
        String str = intent.getStringExtra("switchMenuCode");
        if(!TextUtils.isEmpty(str)){
            mWhichPage = findPageIndex(mMenuItemList, str);
        }
        currPosition = mWhichPage;
        mTitleIndicator.setCurrentItem(mWhichPage);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Pauses both the current tab and the parent "gift" page, matching the two resume calls in
        // onResume.
        Tracer.pausePage();
        Tracer.pausePage(getParentPageName());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restores this screen's referer and parent and current page names before resuming
        // tracking for the parent page and the current tab.
        LeApp.setReferer(referer);
        setParentPageName();
        ContentValues values = new ContentValues();
        values.put("referer", referer);
        Tracer.resumePage(getParentPageName(), values);
        setCurrPageName(currPosition);
        Tracer.resumePage(values);
        super.onResume();
    }

    private class MainPagerAdapter extends PagerAdapter implements TitleProvider {

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public String getTitle(int position) {
            String title = "";
            if(position >= 0 && position < mMenuItemList.size()){
                MenuItem5 entry = mMenuItemList.get(position);
                title = entry.getName();
            }
            return title;
        }

        /**
         * A View can have only one parent, so the cached page is detached from any earlier
         * container before it is added; failures are logged and the view is still returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View child = mPageList.get(position);
            try {
            	ViewGroup parent = (ViewGroup) child.getParent();
            	if (parent != null) {
            		parent.removeView(child);
            	}
                ((ViewGroup) container).addView(child);
            } catch (Exception e) {
            	LogHelper.e(TAG, "instantiateItem", e);
            }
            return child;
        }

        /**
         * Only detaches the view; it stays in mPageList and is reused the next time its position
         * is instantiated.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView(mPageList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the key
            // object.
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so the selected tab is restored from currPosition and the
            // intent instead.
            return null;
        }

    }
    
    /**
     * Forwards gift bag changes to every gift list page.
     */
    public class GiftBagChangedRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 处理广播
            if (!TextUtils.isEmpty(action) && "com.lenovo.leos.appstore.GIFTBAG_CHANGED".equals(action)) {
            	String packageName = intent.getStringExtra("packagename");
            	Serializable serializable = intent.getSerializableExtra("giftbag");
            	// Only a GiftBagItem payload is forwarded, together with the package name extra,
            	// which may be null; any other payload is ignored.
            	if (serializable != null && serializable instanceof GiftBagListRequest.GiftBagItem) {
            		GiftBagListRequest.GiftBagItem giftBagItem = (GiftBagListRequest.GiftBagItem) serializable;
            		if (mPageList != null && !mPageList.isEmpty()) {
            			// Every page that is a GiftListView receives the change, whether or not it
            			// is currently shown.
            			for (View pager : mPageList) {
            				if (pager instanceof GiftListView) {
            					GiftListView giftListView = (GiftListView) pager;
            					giftListView.onGiftBagChanged(packageName, giftBagItem);
            				}
            			}
            		}
            	}
            }
        }
    }
    
    /**
     * Created together with the activity so that registerReceiver in createActivityImpl and
     * unregisterReceiver in onDestroy use the same instance.
     */
    GiftBagChangedRecevier gbcReceiver = new GiftBagChangedRecevier();

}
