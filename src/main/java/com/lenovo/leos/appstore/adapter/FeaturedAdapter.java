/*
 * Puts a fixed set of header views in front of an app list: positions below mHeadItemsCount return
 * the header views themselves, and later positions are shifted down and handed to an inner adapter
 * chosen once by ViewMode, two-column DoubleApplicationAdapter or a single-column one. Adding and
 * clearing data, the finished flag, referer, hiding of installed apps and image loading are all
 * forwarded to that inner adapter.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.leos.appstore.Application;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAdapter extends BaseAdapter {

    public enum ViewMode {
        SingleColumn, DoubleColumn
    }

    /**
     * Number of header views, 0 when no header list is given.
     */
    private int mHeadItemsCount = 0;
    private final ApplicationListAdapter appsAdapter;
    List<View> headViewList;
    ViewMode appViewMode;

    public FeaturedAdapter(Context context, int maxCount, List<View> headLists, ViewMode appViewMode, boolean hideFlag) {
        this(context, new ArrayList<Application>(), maxCount, headLists, appViewMode, hideFlag);
    }

    public FeaturedAdapter(Context context, List<Application> dataList) {
        this(context, dataList, null, ViewMode.DoubleColumn, false);
    }

    /**
     * Every public constructor ends here; maxCount is passed on unchanged, and
     * DoubleApplicationAdapter treats values above 0 as a cap on rows.
     */
    private FeaturedAdapter(Context context, List<Application> dataList, int maxCount, List<View> headLists, ViewMode appViewMode,
            boolean hideFlag) {
        this.headViewList = headLists;
        if (headViewList != null) {
            mHeadItemsCount = headViewList.size();
        }

        this.appViewMode = appViewMode;
        if (this.appViewMode == ViewMode.DoubleColumn) {
            appsAdapter = new DoubleApplicationAdapter(context, dataList, maxCount);
        } else {
            appsAdapter = new ApplicationSingleListViewAdapter(context, dataList, maxCount);
        }

        // Called after appsAdapter is assigned because it forwards to it.
        hideLocal(hideFlag);

        init();
    }

    public FeaturedAdapter(Context context, List<Application> dataList, List<View> headLists) {
        this(context, dataList, headLists, ViewMode.DoubleColumn, false);
    }

    public FeaturedAdapter(Context context, List<Application> dataList, List<View> headLists, ViewMode appViewMode,
            boolean hideFlag) {
        this(context, dataList, -1, headLists, appViewMode, hideFlag);
    }

    private void init() {

    }

    public final void addData(List<Application> dataList) {
        appsAdapter.addData(dataList);
    }

    public void clearAll() {
        appsAdapter.clearData();
    }

    public final List<Application> getApps() {
        return appsAdapter.getApps();
    }

    public int getCount() {
        // Header views plus inner rows: 2 headers and 5 rows give 7 items.
        return appsAdapter.getCount() + mHeadItemsCount;
    }

    public int getDataCount() {
        return appsAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Always null; app data is reached through getApps.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each header gets its own view type and all app rows share type mHeadItemsCount, so a row
        // recycled for an app is never a header view; the largest type stays below
        // getViewTypeCount.
        return (position < mHeadItemsCount) ? position : mHeadItemsCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 2 headers, position 5 becomes inner row 3.
        return (position < mHeadItemsCount) ? headViewList.get(position)
                : appsAdapter.getView(position - mHeadItemsCount, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {

        return mHeadItemsCount + 1;
    }

    public void hideLocal(boolean hideFlag) {
        appsAdapter.setLocalAppHide(hideFlag);
    }

    public void loadImageAll() {
        if (appsAdapter != null) {
            appsAdapter.loadImageAll();
        }
    }

    public void localAppMark() {
        if (appsAdapter != null) {
            appsAdapter.localAppMark();
        }
    }

    public void pageImageLoad(int start, int end) {
        if (appsAdapter != null) {
            // Positions are moved into the inner adapter's range and clamped at 0, so a range
            // lying within the headers becomes 0 to 0.
            start -= mHeadItemsCount;
            end -= mHeadItemsCount;
            if (start < 0) {
                start = 0;
            }
            if (end < 0) {
                end = 0;
            }
            appsAdapter.pageImageLoad(start, end);
        }
    }

    public final void setFinished(boolean isFinished) {
        appsAdapter.setFinished(isFinished);
    }

    public final void setRefer(String refer) {
        appsAdapter.setRefer(refer);
    }
}
