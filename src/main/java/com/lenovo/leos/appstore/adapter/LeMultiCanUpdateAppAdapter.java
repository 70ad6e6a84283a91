/*
 * Lists apps that have updates available and hands the drawing of each row to a subclass's
 * createView. Incoming lists are reordered so non-ignored apps come before ignored ones, and
 * within the non-ignored group those with isSmart set to 1 come first. Both the constructor and
 * setAppList apply that order. notifyDataSetChanged reloads the list from the local manager's
 * can-update list before telling observers, so every refresh shows current data.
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
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;

import java.util.ArrayList;
import java.util.List;

public abstract class LeMultiCanUpdateAppAdapter extends MultiCanUpdateAppAdapter implements
        ApplicationListManager {
    /**
     * Stays at 1 in this class, so getCount equals the number of apps.
     */
    private int columnNumber = 1;
    /**
     * Created here and only cleared and refilled afterwards, never replaced.
     */
    private List<Application> mAppResult = new ArrayList<Application>();
    private LayoutInflater mInflater;

    private int mResource;

    public LeMultiCanUpdateAppAdapter(Context context, List<Application> resultList, int resource) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (resultList != null) {
            mAppResult.addAll(sortApps(resultList));
        }

        this.mResource = resource;

        initPopViewFlagMap();
    }

    /**
     * Splits the apps into ignored and non-ignored, keeping input order within each group. The
     * non-ignored group is further ordered by isSmart, and the ignored apps are appended last. For
     * example, [X ignored, Y smart, Z normal] becomes [Y, Z, X].
     */
    private static List<Application> sortApps(List<Application> resultList) {
        List<Application> sortResultList = null;
        if (resultList != null) {
            sortResultList = new ArrayList<Application>();
            List<Application> ignoredApps = new ArrayList<Application>();
            List<Application> normalApps = new ArrayList<Application>();
            for (int i = 0; i < resultList.size(); i++) {
                Application app = resultList.get(i);
                if (AbstractLocalManager.isIgnoredApp(app)) {
                    ignoredApps.add(app);
                } else {
                    normalApps.add(app);
                }
            }
            
            normalApps = sortAppsByIsSmart(normalApps);

            sortResultList.addAll(normalApps);
            sortResultList.addAll(ignoredApps);
        }
        return sortResultList;
    }
    
    /**
     * Only an isSmart value of exactly 1 counts as smart; any other value falls in the second
     * group. Order within each group is kept.
     */
    private static List<Application> sortAppsByIsSmart(List<Application> resultList) {
        List<Application> otherApps = new ArrayList<Application>();
        List<Application> smartApps = new ArrayList<Application>();
        
        for(Application app : resultList) {
            int isSmart = app.getIsSmart();
            if(1 == isSmart) {
                smartApps.add(app);
            } else {
                otherApps.add(app);
            }
        }
        
        smartApps.addAll(otherApps);
        
        return smartApps;        
    }

    /**
     * Fills or rebuilds the given row view for position i; getView supplies a non-null view
     * inflated from mResource.
     */
    protected abstract View createView(int i, View view);

    @Override
    public int findApp(Application application) {
        if (mAppResult == null || mAppResult.isEmpty()) {
            return -1;
        }
        // Uses Application.equals, so the match depends on how that class defines equality.
        return mAppResult.indexOf(application);
    }

    @Override
    public int getCount() {
        if (mAppResult == null || columnNumber <= 0) {
            return 0;
        }
        // This is a ceiling division. For example, 5 apps across 2 columns gives (5 + 1) / 2 = 3
        // rows.
        return (mAppResult.size() + columnNumber - 1) / columnNumber;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public Object getItem(int i) {
        // Indexes the flat app list and returns null past its end instead of throwing.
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
        // The layout is inflated only when the list passes no recycled view; the subclass then
        // binds the data.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }

        convertView = createView(position, convertView);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Copies the manager's current list before sorting, so the sort and later clears do not
        // change the manager's list.
        setAppList(new ArrayList<Application>(AbstractLocalManager.getCanUpdateList()));
        super.notifyDataSetChanged();
    }

    public void setAppList(List<Application> resultList) {
        if (mAppResult != null) {
            mAppResult.clear();
            // A null or empty list leaves the adapter empty after the clear.
            if (resultList != null && resultList.size() > 0) {
                mAppResult.addAll(sortApps(resultList));
            }
        }
    }

    static class ViewHolder {
        RelativeLayout mLayoutTop;
        ImageView icon;
        TextView name;
        TextView ver;
        TextView mVerNew;
        TextView mAppDescTv;
        TextView sizeLess;
        TextView size;
        View middleLayout;
        LeDownLoadButton mAppBtn;
        ImageView mAppPopview3;
        ImageView mAdjustableBtn;
        RelativeLayout popView;
        TextView mAppUpdateIgnore;
        LeImageButton mPopBtnDetail;
        LeImageButton mPopBtnRun;
        LeImageButton mPopBtnManage;
        LeDownLoadButton mIgnoredBtn;
        LeAppTextView sizeNomal;
    }
}
