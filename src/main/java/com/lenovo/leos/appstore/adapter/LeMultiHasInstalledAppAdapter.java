/*
 * Backs an installed-apps list. It keeps a private copy of applications, which
 * notifyDataSetChanged replaces with AbstractLocalManager.getHasInstalledList before the base
 * adapter notifies observers; this class applies no sorting of its own. getView inflates a row
 * only when none is recycled and hands the row to the subclass's createView. HeadViewHolder holds
 * a row's icon, name, size, version, location, date, action button, and its top and sort-title
 * layouts; SingleViewHolder adds the pop view and its detail, manage and run buttons.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;

import java.util.ArrayList;
import java.util.List;

public abstract class LeMultiHasInstalledAppAdapter extends MultiHasInstalledAppAdapter {
    private LayoutInflater mInflater;
    private int mResource;
    /**
     * Fixed at 1, so getCount equals the number of applications.
     */
    private int columnNumber = 1;
    private List<Application> mAppResult = new ArrayList<Application>();

    /**
     * Copies the list, so the caller's later changes do not reach the adapter. Unlike the download
     * adapter, it applies no initial sort.
     */
    public LeMultiHasInstalledAppAdapter(Context context, List<Application> list, int resource) {
        super(context);
        
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (list != null){
            mAppResult.addAll(list);
        }
        mResource = resource;
        initPopViewFlagMap();
    }

    protected abstract View createView(int position, View convertView);
    
    /**
     * A linear scan that returns the first application whose package name matches.
     * TextUtils.equals treats two nulls as equal, so a null name finds an app whose package name
     * is null. Returns null when nothing matches or the list is empty.
     */
    public Application findApp(String pkgname) {
        if (mAppResult != null && !mAppResult.isEmpty()) {
            for (Application application : mAppResult) {
                if (TextUtils.equals(pkgname, application.getPackageName())) {
                    return application;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live internal list, not a copy, so changes the caller makes show up in the
     * adapter and are lost at the next notifyDataSetChanged.
     */
    public List<Application> getAppResult() {
        return mAppResult;
    }

    /**
     * Ceiling division of the app count by columnNumber; with columnNumber 1 the result is simply
     * the list size, for example 5 apps give (5 + 0) / 1 = 5.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mAppResult != null && columnNumber > 0) {
            count = (mAppResult.size() + columnNumber - 1) / columnNumber;
        }
        return count;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Returns null instead of throwing for a position at or past the end of the list.
     */
    @Override
    public Object getItem(int position) {
        if (mAppResult != null && mAppResult.size() != 0 && position < mAppResult.size()) {
            return mAppResult.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getResource() {
        return mResource;
    }

    /**
     * Inflates the layout resource only when no view is recycled; otherwise the recycled row is
     * passed to createView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = mInflater.inflate(mResource, null);
        }        
        return createView(position, convertView);
    }
    
    /**
     * Every refresh reloads the contents before observers are told, so data set through setAppList
     * lasts only until the next notify.
     */
    @Override
    public void notifyDataSetChanged() {
        setAppList(AbstractLocalManager.getHasInstalledList());
        super.notifyDataSetChanged();
    }

    /**
     * Clears the list and then copies into it, so a null or empty argument leaves the adapter
     * empty and the argument itself is not kept.
     */
    public void setAppList(List<Application> appResult) {
        if (mAppResult != null){
            mAppResult.clear();
            if (appResult != null && appResult.size() > 0){
                mAppResult.addAll(appResult);
            }
        }
    }
    
    /**
     * Package-private fields with public accessors; SingleViewHolder inherits every field, so one
     * holder type can serve rows that also carry a pop view.
     */
    static class HeadViewHolder {
        RelativeLayout mLayoutTop;
        RelativeLayout mLayoutTopSortItem;
        ImageView icon;
        TextView tvSortTitle;
        LeImageButton mAppBtn;
        TextView name;
        TextView size;
        TextView ver;
        TextView loc;
        TextView date;

        public LeImageButton getAppBtn() {
            return mAppBtn;
        }

        public TextView getDate() {
            return date;
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getLoc() {
            return loc;
        }

        public TextView getName() {
            return name;
        }

        public RelativeLayout getRlayoutTop() {
            return mLayoutTop;
        }
        
        public RelativeLayout getRlayoutTopSortitem() {
            return mLayoutTopSortItem;
        }

        public TextView getSize() {
            return size;
        }

        public TextView getTvSortTitle() {
            return tvSortTitle;
        }

        public TextView getVer() {
            return ver;
        }

        public void setAppBtn(LeImageButton leImageButton) {
            mAppBtn = leImageButton;
        }

        public void setDate(TextView date) {
            this.date = date;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public void setLoc(TextView loc) {
            this.loc = loc;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public void setRlayoutTop(RelativeLayout layoutTop) {
            this.mLayoutTop = layoutTop;
        }
        
        public void setRlayoutTopSortitem(RelativeLayout layoutTopSortItem) {
            this.mLayoutTopSortItem = layoutTopSortItem;
        }

        public void setSize(TextView size) {
            this.size = size;
        }

        public void setTvSortTitle(TextView tvSortTitle) {
            this.tvSortTitle = tvSortTitle;
        }

        public void setVer(TextView ver) {
            this.ver = ver;
        }
    }
    
    /**
     * Adds the pop-view layout, its image and its three buttons on top of the inherited row
     * fields.
     */
    static class SingleViewHolder extends HeadViewHolder {
        ImageView mAppPopview3;
        RelativeLayout popView;
        LeImageButton mPopBtnDetail;
        LeImageButton mPopBtnManage;
        LeImageButton mPopBtnRun;
        
        public ImageView getAppPopview3() {
            return mAppPopview3;
        }

        public RelativeLayout getPopView() {
            return popView;
        }
        
        public LeImageButton getPopbtnDetail() {
            return mPopBtnDetail;
        }
        
        public LeImageButton getPopbtnManage() {
            return mPopBtnManage;
        }
        
        public LeImageButton getPopbtnRun() {
            return mPopBtnRun;
        }

        public void setAppPopview3(ImageView leImageButton) {
            mAppPopview3 = leImageButton;
        }

        public void setPopView(RelativeLayout popView) {
            this.popView = popView;
        }
        
        public void setPopbtnDetail(LeImageButton leImageButton) {
            mPopBtnDetail = leImageButton;
        }
        
        public void setPopbtnManage(LeImageButton leImageButton) {
            mPopBtnManage = leImageButton;
        }
        
        public void setPopbtnRun(LeImageButton leImageButton) {
            mPopBtnRun = leImageButton;
        }
    }
}
