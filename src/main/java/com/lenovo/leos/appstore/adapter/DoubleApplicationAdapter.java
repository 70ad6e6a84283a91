/*
 * Lays out a list of apps two per row: row i binds the app at index 2i into the left cell and 2i+1
 * into the right, with a fallback index when a side has no app. Each cell gets a ViewHolderDouble
 * that an AppObserver drives, through an observable shared by key package name + "#" + version
 * code, so download status changes redraw the status text; reused cells first detach their old
 * observer. Installed apps are tracked by index in mFilterList so getCount can leave them out when
 * local apps are hidden. Clicking a cell opens the detail screen, while its status text goes to
 * the download click listener.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.activities.listener.ApplicationListManager;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.activities.view.LeTagView;
import com.lenovo.leos.appstore.activities.view.StarRatebar;
import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示左右两列的Adapter
 */
public class DoubleApplicationAdapter extends ApplicationListAdapter implements ApplicationListManager {

    private static final String TAG = "DoubleApplicationAdapter";
    /** 当前初始化的单项布局 */
    private RelativeLayout relLayout = null;
    private int lastPosition = 0;
    // 要显示的assets.size
    private int maxItemShown = -1;
    // assets
    private List<Application> mApps = new ArrayList<Application>();
    private LayoutInflater mInflater;
    /**
     * When false, getCount drops an odd trailing app so only full rows show; setFinished(true)
     * lets the last half-filled row appear.
     */
    private boolean isFinished = false;
    /**
     * One listener is shared by every cell's status text; setRefer keeps its referer in step with
     * the one used for detail clicks.
     */
    private SingleListDownloadClickListener sdcl;

    public DoubleApplicationAdapter(Context context, List<Application> dataList) {
        this(context, dataList, -1);
    }

    /**
     * 构造Adapter
     *
     * @param context 上下文
     * @param dataList 数据集合
     * @param maxItems 要显示的行数
     */
    public DoubleApplicationAdapter(Context context, List<Application> dataList, int maxItems) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept, not copied, so addData and clearData change that same list.
        mApps = dataList;
        this.maxItemShown = maxItems;
        sdcl = new SingleListDownloadClickListener(this);
    }

    /**
     * Reuses the given row view when there is one, else inflates the layout, then binds both cells
     * from the doubled row index.
     */
    private View createViewFromResource(int index, View view, ViewGroup parent,
            int resource) {
        View v;
        if (view == null) {
            v = mInflater.inflate(resource, null);
        } else {
            v = view;
        }
        try {
            // Row index is doubled, so row 3 asks for index 6 on the left and 7 on the right.
            int lIndex = getActualIndex(mApps.size(), index << 1);
            // 应用数量是单号的时候最后一条显示第一条
            if (lIndex < 0) {
                lIndex = getActualIndex(mApps.size(), 0);
            }
            // 初始化左边的布局
            initView(lIndex, v.findViewById(R.id.left));
            // 初始化右边的布局
            int rIndex = getActualIndex(mApps.size(), (index << 1) + 1);
            // The right side also falls back when its index reaches the list end, as with 7 apps
            // where row 3 asks for index 7; that cell then shows the app picked for position 0.
            if (rIndex < 0 || rIndex >= mApps.size()) {
                rIndex = getActualIndex(mApps.size(), 0);
            }
            initView(rIndex, v.findViewById(R.id.right));
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
        return v;
    }

    /**
     * 添加数据，重载方法，处理应用完整性
     *
     * @param dataList
     */
    @Override
    public boolean addData(List<Application> dataList) {
        // Checking starts at the old size, so only the appended apps are tested and earlier marks
        // in mFilterList keep pointing at the same apps.
        int start = mApps.size();
        mApps.addAll(dataList);
        int end  = mApps.size();
        // 标记新增数据中已安装的应用
        for(int i = start; i < end; i++) {
            if(mApps.get(i).isAppInstalled()){
                mFilterList.add(Integer.valueOf(i));
            }
        }
        return true;
    }

    // 字符串中是否有中文
    public boolean checkChinese(String model) {
        // A null model throws NullPointerException here; an empty one returns false.
        char[] value = model.toCharArray();
        for (char c : value) {
            // The inclusive range 19968 to 40869 is U+4E00 to U+9FA5 in the CJK Unified Ideographs
            // block; the first char inside it returns true.
            if (((int) c >= 19968) && ((int) c <= 40869)) {
                return true;
            }
        }
        return false;
    }

    // 判断状态
    public boolean checkState(String status) {
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        // Only the first character counts: "1" and "10" give true, "01" gives false.
        char state = status.charAt(0);
        if ('1' == state) {
            return true;
        }

        return false;
    }

    @Override
    public void clearData() {
        mApps.clear();
        // Filter marks are indices into mApps, so they are cleared together with it.
        mFilterList.clear();
    }

    @Override
    public int findApp(Application app) {
        if (mApps != null && !mApps.isEmpty()) {
            // indexOf matches by Application.equals; with local apps hidden the result is lowered
            // by getHiddenCount.
            int position = mApps.indexOf(app);
            if (localAppHide) {
                position = position - getHiddenCount(position);
            }
            return position;
        }
        return -1;
    }

    @Override
    public List<Application> getApps() {
        return mApps;
    }

    @Override
    public int getCount() {
        // Counts rows, not apps: with 7 apps and 2 marked while hiding, size is 5, giving 3 rows
        // when finished (5/2 plus 1) and 2 otherwise; a positive maxItemShown caps the row count.
        int size = 0, count = 0;
        if (mApps != null) {
            int i = mApps.size();
            if(localAppHide && mFilterList != null) {
                size = i - mFilterList.size();
            }else{
                size = i;
            }
            if(isFinished){
                int j = size % 2;
                count = (size >> 1) + j;
            }else{
                count = size >> 1;
            }
            if (maxItemShown > 0 && count > maxItemShown) {
                return maxItemShown;
            }
        }
        return count;
    }

    public Object getItem(int position) {
        // Position is a raw index into mApps, not a row number; detailClickListener passes the
        // index stored on the cell.
        return mApps != null && !mApps.isEmpty() ? mApps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return createViewFromResource(index, convertView, parent,
                R.layout.best_app_list_item);
    }
    
    /**
     * Binds one cell; an empty or null list leaves it untouched, and an index at or past the end
     * is clamped to 0.
     */
    public void initView(int index, View convertView) {
        if(mApps == null || mApps.isEmpty()){
            return;
        }
        if(index >= mApps.size()){
            index = 0;
        }
        convertView.setOnClickListener(detailClickListener);
        // The raw list index is kept on the cell so detailClickListener can look up the app.
        convertView.setTag(R.id.recomm_app_icon, index);
        Application application = mApps.get(index);

        String iconAddr = application.getIconAddr();
        boolean needSetupIcon = false;
        ViewHolderDouble holder = (ViewHolderDouble) convertView
                .getTag();
        // A holder means the cell is being reused: its old observer is detached from the
        // observable of the app it showed, found through the Application on the status text tag,
        // so that app's status changes stop rewriting this cell.
        if (holder != null) {
            Object prev = holder.getIsPay().getTag(R.id.tag);
            if (prev != null) {
                AppObserver observer = (AppObserver) prev;
                // 整理观察者
                observer.setView(null);
                Object obj = holder.getIsPay().getTag();
                if (obj != null) {
                    Application asset = (Application) obj;
                    AppObservable observable = DataModel.getAppObservable(asset.getPackageName() + "#" +
                            asset.getVersioncode());
                    if (observable != null)
                        // 删除观察者
                        observable.deleteObserver(observer);
                    holder.getIsPay().setTag(null);
                }
                holder.getIsPay().setTag(R.id.tag, null);
            }
            Drawable iconDrawable = null;
            // A cached drawable is used only when image loading is on; otherwise the default icon
            // is shown and the load is left to needSetupIcon below.
            if (LeApp.isLoadImage()) {
                iconDrawable = ImageUtil.getDrawable(iconAddr);
            }
            if (iconDrawable == null) {
                needSetupIcon = true;
                ImageUtil.setDefaultAppIcon(holder.getIcon());
            } else {
                holder.getIcon().setImageDrawable(iconDrawable);
            }
        } else {
            // First bind: view lookups run once, the holder is stored as the cell's tag and the
            // status text click goes to the download listener.
            holder = new ViewHolderDouble();
            relLayout = (RelativeLayout) convertView;
            holder.setIcon((ImageView) relLayout.findViewById(R.id.recomm_app_icon));
            holder.getIcon().setImageResource(R.drawable.default_app_icon);
            holder.setName((TextView) relLayout.findViewById(R.id.recomm_app_name));
            holder.setDes((TextView) relLayout.findViewById(R.id.recomm_app_des));
            holder.setTag((LeTagView) relLayout.findViewById(R.id.tag1));
            holder.setIsPay((TextView) relLayout.findViewById(R.id.recomm_app_is_free));
            holder.setRate((ImageView) relLayout.findViewById(R.id.recomm_app_small_ratingbar));
            convertView.setTag(holder);
            needSetupIcon = true;
            holder.getIsPay().setOnClickListener(sdcl);
            holder.getIsPay().setClickable(true);
        }
        // This tag carries the Application that updateAppStatus and the next reuse of the cell
        // read back.
        holder.getIsPay().setTag(application);
        String downInfo = application.getPackageName() + "#" + application.getVersioncode();
        // 应用当前状态
        AppStatusBean appBean = DataModel.getAppStatusBean(downInfo);

        // 建立观察者
        AppObserver observer = new AppObserver();
        observer.setView(holder);
        holder.getIsPay().setTag(R.id.tag, observer);
        holder.getIsPay().setTag(CommonRes.id.down_info, "best");

        // 建立被观察者
        AppObservable observable = DataModel.getAppObservable(downInfo);
        // Cells showing the same package and version share one observable, created on first use
        // and stored in DataModel.
        if (observable == null) {
            observable = new AppObservable(downInfo);
            DataModel.putAppObservable(downInfo, observable);
        }
        observable.addObserver(observer);

        holder.getIcon().setTag(iconAddr);
        holder.getIcon().setTag(R.id.tag, application);
        // The tag flag goes both to the tag view and onto the cell, where detailClickListener
        // reads it.
        int tagFlag = ShowItemApplication.convertTag(application);
        holder.getTag().setTag(tagFlag);
        convertView.setTag(R.id.recomm_app_item_linear, tagFlag);

        if (application.getName() != null) { // name
            String name = application.getName().trim();
            holder.getName().setText(name);
        }

        holder.getDes().setText(application.getDescription());// des

        float avg = ToolKit.convertFloat(application.getAverageStar());
        // Math.round rounds half up, so 3.5 stars shows level 4 and 3.4 shows 3.
        int level = Math.round(avg);
        holder.getRate().setImageDrawable(StarRatebar.getStarDrawable(level));
        if (needSetupIcon) {
            ImageUtil.setAppIconDrawable(holder.getIcon(), iconAddr);
        }
        // Runs last, after the Application tag is set, so the status text starts from the current
        // status bean.
        holder.updateAppStatus(downInfo, appBean);
    }

    @Override
    public void localAppMark() {
        if (mApps == null || mApps.isEmpty()) {
            return;
        }
        for (int i = 0; i < mApps.size(); i++) {
            if (mApps.get(i).isAppInstalled()) {
                mFilterList.add(Integer.valueOf(i));
            }
        }
    }

    public void pageImageLoad(int start, int end) {
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    // 记录跳转应用详情refer
    String referer = "";

    /**
     * Download clicks get the referer through sdcl and detail clicks use the stored copy.
     */
    public void setRefer(String refer) {
        sdcl.setRefer(refer);
        this.referer = refer;
    }

    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = 0;
            // 3 is the tag flag sent when the cell tags are missing or not numbers.
            int tagFlag = 3;
            try {
                position = Integer.parseInt(view.getTag(R.id.recomm_app_icon).toString());
                tagFlag = Integer.parseInt(view.getTag(R.id.recomm_app_item_linear).toString());
            } catch (Exception e1) {
                LogHelper.w(TAG, "", e1);
                tagFlag = 3;
            }

            try {
                Application asset = (Application) getItem(position);
                // The referer is suffixed with the raw list index, so referer "r" and index 6 give
                // "r#6".
                LeApp.setReferer(referer + "#" + position);
                Tracer.clickItem(referer, position, asset.getPackageName(), asset.getVersioncode());
                Intent intent = new Intent(view.getContext(), AppDetailAcitivity.class);
                // SINGLE_TOP with CLEAR_TOP brings back a detail screen already on the back stack
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, asset);
                bundle.putInt(LeApp.Constant.AppDetailData.TAGFLAG, tagFlag);
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                LogHelper.w(TAG, "detailClickListener", e);
            }
        }
    };

    /**
     * Holds one cell's views and is the status listener handed to the AppObserver in initView.
     */
    static class ViewHolderDouble implements LeAppStatusListener {
        private ImageView icon;
        private TextView name;
        private TextView des;
        private LeTagView tag;
        private ImageView rate;
        private TextView isPay;

        public TextView getDes() {
            return des;
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getIsPay() {
            return isPay;
        }

        public TextView getName() {
            return name;
        }

        public ImageView getRate() {
            return rate;
        }

        public LeTagView getTag() {
            return tag;
        }

        public void setDes(TextView des) {
            this.des = des;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public void setIsPay(TextView isPay) {
            this.isPay = isPay;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public void setRate(ImageView rate) {
            this.rate = rate;
        }

        public void setTag(LeTagView tag) {
            this.tag = tag;
        }

        @Override
        public void updateAppStatus(String downInfo, AppStatusBean appStatus) {
            LogHelper.d(TAG, "updateAppStatus(" + downInfo+"="+appStatus.getStatus());
            // 更新主界面的信息
            Object thisView = isPay.getTag();
            Application obj = (Application)thisView;
            StatusManager.setStatus(appStatus, isPay, obj.getPrice());
            // The description is redrawn only when it has text.
            if (des != null && des.getText() != null && des.getText().length() > 0) {
                des.invalidate();
            }
        }
    }
}
