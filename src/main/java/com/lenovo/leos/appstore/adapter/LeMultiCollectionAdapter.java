/*
 * Lists collected apps and hands the drawing of each row to a subclass's createView, which fills
 * views inflated from the given layout resource. The adapter keeps the caller's list reference as
 * it was passed, with no copy or sorting, so later changes to that list appear on the next
 * refresh. findApp, getCount and getItem all read that one list.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.activities.listener.ApplicationListManager;
import com.lenovo.leos.appstore.activities.view.LeAppTextView;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.activities.view.LeImageButton;

import java.util.List;

public abstract class LeMultiCollectionAdapter extends MultiCollectionAdapter implements
        ApplicationListManager {

    /**
     * Defaults to true; subclasses can read or change it when building rows.
     */
    protected boolean isCanCancelCollect = true;
    /**
     * Stays at 1 in this class, so getCount equals the list size.
     */
    private int columnNumber = 1;
    protected List<Application> mAppResult = null;
    private LayoutInflater mInflater;

    private int mResource;

    public LeMultiCollectionAdapter(Context context, List<Application> resultList, int resource) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is stored by reference; a null list gives 0 rows and null items.
        this.mAppResult = resultList;
        this.mResource = resource;

        initPopViewFlagMap();
    }

    protected abstract View createView(int i, View view);

    @Override
    public int findApp(Application application) {
        if (mAppResult == null || mAppResult.isEmpty()) {
            return -1;
        }
        return mAppResult.indexOf(application);
    }

    @Override
    public int getCount() {
        if (mAppResult == null || columnNumber <= 0) {
            return 0;
        }
        // This is a ceiling division. With one column, 4 apps give (4 + 0) / 1 = 4 rows.
        return (mAppResult.size() + columnNumber - 1) / columnNumber;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for an out-of-range index instead of throwing.
        if (mAppResult == null || mAppResult.size() == 0 || i >= mAppResult.size()) {
            return null;
        } else {
            return mAppResult.get(i);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getResource() {
        return mResource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;
        // Inflates mResource only when there is no recycled view; createView binds the row.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }

        convertView = createView(position, convertView);

        return convertView;
    }

    /**
     * Caches the views of one collection row so a subclass's createView can rebind them without
     * looking them up again.
     */
    static class SingleViewHolder {
        RelativeLayout mLayoutTop;
        TextView mAppSizeLess;
        LeAppTextView mAppSizeNomal;
        TextView mAppSize;
        ImageView mAppPopview3;
        RelativeLayout popView;
        ImageView icon;
        LeDownLoadButton mAppBtn;
        TextView mAppCompany;
        TextView mAppName;
        LeImageButton mPopBtnDetail;
        LeImageButton mPopBtnCancelCollect;
        ImageView mAppRatingbar;
    }

}
