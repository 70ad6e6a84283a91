/*
 * Hosts the wallpaper browsing screen as tabs in a ViewPager with a title indicator. On creation
 * it reads the wallpaper type and a requested tab from the launching intent, either URI query
 * parameters or an extra, and falls back to the root type. loadPageList then builds menu items and
 * one page view per item, keeping mMenuItemList and mPageList index-aligned, because the adapter
 * counts pages from one list and takes titles from the other. The chosen index drives the referer,
 * page-name tracking and delayed lazy loading of the first page shown; onResume and onPause report
 * to the tracking helpers.
 */
package com.lenovo.leos.appstore.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.common.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.entry.AppstorePushReceiver;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.wallpaper.view.WallPaperCategoryView;
import com.lenovo.leos.appstore.wallpaper.view.WallPaperHeaderView;
import com.lenovo.leos.appstore.wallpaper.view.WallPaperListHotAndNewView;
import com.lenovo.leos.appstore.wallpaper.view.WallPaperListViewLocal;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WallPaperContainer extends BaseActivityGroup{

	private static final String TAG = "WallPaperContainer";
	/**
	 * Set in createActivityImpl and never null afterwards; a root code decides whether the
	 * category and local tabs exist.
	 */
	WallPaperType wallPaperType ;

	List<View> mPageList = new ArrayList<View>();
	private PagerAdapter mPagerAdpter = new MainPagerAdapter();
	private ViewPager mViewPage;
	private Context mContext;
	
	private WallPaperHeaderView header;
	/**
	 * Rebuilt twice during creation; the value from loadPageList, which carries the menu code, is
	 * the one onResume re-publishes.
	 */
	String referer = "magicplus://ptn/page.do?param=wallPaper";
	/**
	 * -1 means no tab was requested; a numeric cmmap_id sets it directly, and loadPageList clamps
	 * it later.
	 */
	private int mWhichPage = -1;
	/**
	 * Set only for a non-numeric cmmap_id, which loadPageList matches case-insensitively against
	 * menu codes.
	 */
	private String mPageId = null;
	
	private View pageLoadingView;
	private final List<MenuItem5> mMenuItemList = new ArrayList<MenuItem5>();
	
	/**
	 * Returns a view only for local, in any case, and category, exact match; any other code gives
	 * null.
	 */
	private View getCategoryView(String strCode) {
        Intent goCategory = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("requestID", strCode);
        goCategory.putExtras(bundle);
        View myView = null;
        if ("local".equalsIgnoreCase(strCode)) {
            myView = new WallPaperListViewLocal(mContext);
        } else if ("category".equals(strCode)) {
            myView = new WallPaperCategoryView(mContext);
        }
        return myView;
    }
	
	   
    /**
     * Each tab that is neither category nor local, here hot and new, gets a list view bound to the
     * current wallpaper type and its menu item.
     */
    private View getListView(MenuItem5 menuItem) {
        
        WallPaperListHotAndNewView v = new WallPaperListHotAndNewView(this);
        v.setContent(wallPaperType, menuItem);
        return v;
    }
	/**
	 * Out-of-range ids give an empty string, so page names fall back to the bare prefix: WallPaper
	 * instead of WallPaperhot.
	 */
	final String getMenuCode(int menuId) {
		if (menuId >= 0 && menuId < mMenuItemList.size()) {
			return mMenuItemList.get(menuId).getCode();
		} else {
			return "";
		}
	}
	private String getParentPageName() {
		return "WallPaper";
	}
    /**
     * For a tab whose menu code is hot, the page name becomes WallPaperhot.
     */
    final void setCurrPageName(int menuId) {
        LeApp.setCurrPageName(getParentPageName() + getMenuCode(menuId));
    }
    /**
     * Static, so it is shared by every instance of this activity, and the last instance to run
     * loadPageList sets it.
     */
    static int currPosition = 0;
    private void setParentPageName() {
        LeApp.setParentPageName(getParentPageName());
    }
    
    /**
     * Pages are built once and reused: instantiateItem re-adds the stored view and destroyItem
     * removes it, both through the View-container callbacks.
     */
    private class MainPagerAdapter extends PagerAdapter implements TitleProvider {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageList.get(position));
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
            // Indexes mMenuItemList with a position bounded by mPageList's size, so both lists
            // must keep the same length.
            return mMenuItemList.get(position).getName();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(mPageList.get(position), 0);
            } catch (Exception e) {
                // addView throws while the view still has a parent; the failure is logged and the
                // same view is returned, so the pager still maps the position to it.
                LogHelper.e("zz","The specified child already has a parent. You must call removeView() on the child's parent first");
            }
            return mPageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object || (view != null && view.equals(object)));
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so the pager cannot restore its position from this adapter.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }
    
    @Override
    protected void createActivityImpl() {
    	// The type and requested tab must be set before setContentView and loadPageList, which
    	// read them.
    	mContext = this;
    	String msgId = this.getIntent().getStringExtra("MsgId");
        // A push message id records a push referer and reports the click with the stored push
        // ticket, before the URI is examined.
        if(!TextUtils.isEmpty(msgId)) {
            LeApp.saveReferer("magicplus://ptn/push.do?msgId=" + msgId);
            String ticket = AppstorePushReceiver.getPushTicket(this);
            Tracer.notifyClick(ticket, msgId);
        }
        
        Uri url = getIntent().getData();
        // Extras are read only when there is no URI; from a URI, a type is built only when
        // wptypeid and code are both present.
        if (url != null && url.toString().length() >0) {
        	LogHelper.i(TAG, "wallpaper: url=" + url);
        	LeApp.setReferer(url.toString());
        	
        	String wallPaperTypeId = url.getQueryParameter("wptypeid");
        	String wallPaperTypeCode = url.getQueryParameter("code");
        	if (wallPaperTypeId != null && wallPaperTypeCode != null) {
	        	wallPaperType = new WallPaperType();
	        	wallPaperType.setId(wallPaperTypeId);
	        	wallPaperType.setCode(wallPaperTypeCode);
        	}
        	
        	String cmmapId = url.getQueryParameter("cmmap_id");
        	if (!TextUtils.isEmpty(cmmapId)) {
        		// Digits-only ids are tab indexes, but parseInt can still overflow, e.g. a
        		// 12-digit value, which is logged and leaves mWhichPage at -1; any other value is
        		// treated as a menu code.
        		if (TextUtils.isDigitsOnly(cmmapId)) {
        			try {
        				mWhichPage = Integer.parseInt(cmmapId);
        			} catch (NumberFormatException e) {
        				LogHelper.w(TAG, "page id out of range: " + cmmapId);
        			}
        		} else {
        			mPageId = cmmapId;
        		}
        	}
        } else {
        	try {
	        	Bundle extras = this.getIntent().getExtras();
	        	if(extras != null) {
	        		wallPaperType = (WallPaperType)extras.get("wallPaperType");
	        	}
        	} catch (Exception e) {
        	}
        }
        if (wallPaperType == null) {
        	// Used when neither source gave a type: id 1 with code root, which enables the
        	// category and local tabs.
        	wallPaperType = new WallPaperType();
        	wallPaperType.setId("1");
			wallPaperType.setCode("root");
        }
		// Provisional referer holding the raw page index; loadPageList replaces it with one that
		// names the menu code.
		referer = "magicplus://ptn/page.do?wpTypeCode=" + wallPaperType.getCode() + "&page=" + mWhichPage;
		LogHelper.i(TAG, "wallpaper: typeId=" + wallPaperType.getId() + ", code=" + wallPaperType.getCode());
		setContentView(R.layout.wallpaper_container);
        
		header = (WallPaperHeaderView) findViewById(R.id.header_view);
		mViewPage = (ViewPager) findViewById(R.id.viewpager);
        
        pageLoadingView = findViewById(R.id.page_loading);
        loadPageList();
        // loadPageList builds every page synchronously, so the loading view can be hidden as soon
        // as it returns.
        pageLoadingView.setVisibility(View.GONE);
	}

	@Override
	protected void destroyActivityImpl() {
		
	}
	
    /**
     * Linear case-insensitive search on menu codes, giving -1 for a null or empty list or no
     * match; cmmapId must not be null.
     */
    int findPageIndex(List<MenuItem5> list, String cmmapId) {
        if (list == null || list.size() == 0) {
            return -1;
        }

        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (cmmapId.equalsIgnoreCase(list.get(i).getCode())) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Every type gets hot and new tabs, and only the root type adds category and local; the list
     * is then ordered by MenuItem5's own comparison. Items with an empty name or code are skipped,
     * so both lists grow only for kept items.
     */
    void loadPageList() {
        List<MenuItem5> listMenuItem = new ArrayList<MenuItem5>();
        
        if (wallPaperType == null || "root".equals(wallPaperType.getCode())) {
        	MenuItem5 menuItem = new MenuItem5();
            menuItem.setCode("category");
            menuItem.setName(getString(R.string.type));
            menuItem.setOrderNum(0);
            listMenuItem.add(menuItem);
		} 
        
        MenuItem5 menuItemhot = new MenuItem5();
        menuItemhot.setCode("hot");
        menuItemhot.setName(getString(R.string.ranking_board_hot_name));
        menuItemhot.setOrderNum(0);
        listMenuItem.add(menuItemhot);
        
        MenuItem5 menuItemnew = new MenuItem5();
        menuItemnew.setCode("new");
        menuItemnew.setName(getString(R.string.ranking_board_new_name));
        menuItemnew.setOrderNum(0);
        // Only new sets a default menu order here, so with no requested tab it is the usual
        // default selection.
        menuItemnew.setDefaultMenuOrder(1); 
        listMenuItem.add(menuItemnew);
        
        if (wallPaperType == null || "root".equals(wallPaperType.getCode())) {
            MenuItem5 menuItem = new MenuItem5();
            menuItem.setCode("local");
            menuItem.setName(getString(R.string.local_board_name));
            menuItem.setOrderNum(0);
            listMenuItem.add(menuItem);
		} 

        Collections.sort(listMenuItem);

        int menuLen = listMenuItem.size();
        mMenuItemList.clear();
        // Counts kept items, so it equals the index the current item gets in both lists.
        int nSel = 0;
        int defaultOrderNum = -1;
        int requestedPage = mWhichPage;
        for (int i = 0; i < menuLen; i++) {
            try {
                MenuItem5 item = listMenuItem.get(i);
                String strName = item.getName();
                String strCode = item.getCode();
                if (TextUtils.isEmpty(strName)
                        || TextUtils.isEmpty(strCode))
                    continue;
                mMenuItemList.add(item);

                View myView = null;
				if ("category".equals(strCode)) {
					myView = getCategoryView("category");
					mPageList.add(myView);
				} else if ("local".equals(strCode)) {
					myView = getCategoryView("local");
					mPageList.add(myView);
				} else {
					myView = getListView(item);
					mPageList.add(myView);
				}

                // Strict comparison, so the first item with the highest order wins. An index
                // parsed from a numeric cmmap_id is kept instead.
                int defaultMenuOrderNum = item.getDefaultMenuOrder();
                // Applies only when no numeric index was requested.
                if (requestedPage < 0 && defaultMenuOrderNum > defaultOrderNum) {
                    mWhichPage = nSel;
                    defaultOrderNum = defaultMenuOrderNum;
                }

                nSel++;// 菜单索引项
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure stops building and returns before the adapter is set, leaving the
                // pager empty.
                return;
            }
        }

        // A matching code overrides the numeric or default choice; an unknown code leaves it as it
        // was.
        if (!TextUtils.isEmpty(mPageId)) {
            int mapIndex = findPageIndex(mMenuItemList, mPageId);
            if (mapIndex >= 0) {
            	mWhichPage = mapIndex;
            }
        }
		if (mWhichPage < 0) {
			// Fallback when still unset; the clamp below keeps it within the page count.
			mWhichPage = 2;
		}
		// With a requested index of 7 and the root type's four pages, mWhichPage becomes 3.
		if (mWhichPage >= mPagerAdpter.getCount()) {
			mWhichPage = mPagerAdpter.getCount() - 1;
		}
        currPosition = mWhichPage;
        // Final referer names the type code and the menu code, e.g. type root on the hot tab ends
        // with menuCode=hot.
        referer = "magicplus://ptn/page.do?wpTypeCode=" + wallPaperType.getCode() + "&menuCode="+ getMenuCode(currPosition);
        LeApp.setReferer(referer);
        mViewPage.setAdapter(mPagerAdpter);
        // false jumps straight to the tab without a scroll animation.
        mViewPage.setCurrentItem(currPosition, false);

        LeTitlePageIndicator indicator = (LeTitlePageIndicator) findViewById(R.id.titles2);
        indicator.setViewPager(mViewPage);
        indicator.setCurrentItem(currPosition);

        // lazy loading
        final View curView = mPageList.get(currPosition);
        // Only the first page shown is lazy-loaded here, 200 ms after setup.
        if (curView instanceof IViewLazyLoad) {
            IViewLazyLoad subPager = (IViewLazyLoad) curView;
            LeHandler.getInstance().postDelayed(new LazyLoadTask(this, subPager), 200);
        }

        // The page-change listener goes on the indicator, which is attached to the pager just
        // above.
        indicator.setOnPageChangeListener(new PageChangeListener(this));
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onPause() {
        // Records the current tab's page name before tracking pauses.
        setCurrPageName(currPosition);
        Tracer.pausePage();
        super.onPause();
    }

	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
        header.setHeaderText(R.string.wallpaper);
        header.setBackVisible(true);
		// Every local page is refreshed on each resume.
		if (mPageList != null) {
			for (View view : mPageList) {
				if (view instanceof WallPaperListViewLocal) {
					WallPaperListViewLocal localView = (WallPaperListViewLocal)view;
					localView.refresh();
				}
			}
		}
        // Restores this screen's referer and parent page name, then reports the page twice: once
        // under the parent name and once after setting the current tab's name.
        LeApp.setReferer(referer);
        setParentPageName();
        ContentValues contentValues = new ContentValues();
        // wallPaperType is non-null here because createActivityImpl always sets it.
        contentValues.put("id", wallPaperType.getId());
        contentValues.put("code", wallPaperType.getCode());
        Tracer.resumePage(getParentPageName(), contentValues);
        
        setCurrPageName(currPosition);
        Tracer.resumePage(contentValues);
		super.onResume();
	}
}
