/*
 * Turns a list of Application records into single-column list rows. Each row shows an icon, name,
 * tag, description, download count, size and a download button that tracks the app's status. Each
 * app is wrapped once as a ShowItemApplication and kept in two lists that share the same objects:
 * one with every app and one with only the apps not installed. setLocalAppHide picks which list
 * backs the count, the rows, getItem and findApp. Rows are recycled through a ViewHolder, and
 * icons not yet cached are queued for pageImageLoad or loadImageAll; a row click opens the detail
 * screen, and setRefer supplies the referer used by both row and download clicks.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LeRecommendAppGridView;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.activities.listener.ApplicationListManager;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.activities.view.LeAppTextView;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.activities.view.LeTagView;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSingleListViewAdapter extends ApplicationListAdapter implements ApplicationListManager {

    private final String TAG = "SingleAdapter";
    /**
     * Holds every wrapped app in arrival order; mItemAppsWithoutLocal holds the same item objects,
     * minus those whose app was installed when it was added.
     */
    private final List<ShowItemApplication> mItemAppsWithLocal;
    private final List<ShowItemApplication> mItemAppsWithoutLocal;
    /**
     * Points at one of the two lists above, never a copy, so adding to or clearing those lists
     * shows through here at once.
     */
    private List<ShowItemApplication> mItemApps;
    private List<Application> mApps = new ArrayList<Application>();
    private final Context mContext;
    protected final LayoutInflater mInflater;
    private boolean isHistory = false;
    /**
     * A value of zero or below means no cap; getCount only trims when this is positive.
     */
    private int maxItemShown = -1;
    /**
     * Keyed by row position; holds icon views that were given the default icon and still wait for
     * the real image.
     */
    private SparseArray<ImageView> imageMap = new SparseArray<ImageView>();
    private LeRecommendAppGridView.DataLoadListener recommendExpandListener;
    private int recommendExpandPosition;
    boolean isAppdetail = false;
    String referer = "";

    // 点击下载事件
    private SingleListDownloadClickListener dcl;
    /** Told of each item view once bound; null for the plain lists. */
    private ShowApplicationImpl showImpl;

    public ApplicationSingleListViewAdapter(Context context, List<Application> list) {
        this(context, list, -1);
    }

    /**
     * Uses a default download listener here; the constructor taking a tracer replaces it, which
     * works because rows pick up dcl only later, when getView first builds their holders.
     */
    public ApplicationSingleListViewAdapter(Context context, List<Application> list, int maxShow) {
        super();
        this.mItemAppsWithLocal = new ArrayList<ShowItemApplication>();
        this.mItemAppsWithoutLocal = new ArrayList<ShowItemApplication>();
        this.mItemApps = mItemAppsWithLocal;
        this.mContext = context;
        this.maxItemShown = maxShow;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dcl = new SingleListDownloadClickListener(this);
        // Runs inside the constructor, so a subclass's checkOstate override is called before that
        // subclass's own fields are set and must not depend on them.
        initSingleApp(context, list);
    }
    
    public ApplicationSingleListViewAdapter(Context context, List<Application> list, ShowApplicationImpl showImpl) {
        this(context, list);
        this.showImpl = showImpl;
    }

    public ApplicationSingleListViewAdapter(Context context, List<Application> list,
            SingleListDownloadClickListener.ISearchDownloadTracer trace) {
        this(context, list);
        dcl = new SingleListDownloadClickListener(this , trace);
    }

    public ApplicationSingleListViewAdapter(Context context, List<Application> list, boolean isHistory, boolean isAppDetail) {
        this(context, list);
        this.isHistory = isHistory;
        this.isAppdetail = isAppDetail;
    }
    
    public ApplicationSingleListViewAdapter(boolean isAppDetail, Context context,
            List<Application> list) {
        this(context, list);
        this.isAppdetail = isAppDetail;
    }

    private void initSingleApp(Context context, List<Application> list) {
        if (list != null && !list.isEmpty()) {
            Application ad;
            ShowItemApplication item;
            for (int i = 0; i < list.size(); i++) {
                ad = list.get(i);
                item = new ShowItemApplication(ad, context, checkOstate());
                mItemAppsWithLocal.add(item);
                if (!ad.isAppInstalled()) {
                    mItemAppsWithoutLocal.add(item);
                }
                
            }
            // mApps then refers to the caller's own list rather than a copy, so later addData and
            // clearData calls change that list too; with null or empty input it stays the fresh
            // ArrayList.
            mApps = list;
        }
    }

    private void initViewHolder(View view, ViewHolder appHolder) {
        appHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
        appHolder.name = (TextView) view.findViewById(R.id.app_name);
        appHolder.downloadCount = (TextView) view.findViewById(R.id.download_count);
        appHolder.description = (TextView) view.findViewById(R.id.app_description);

        // 为后期下载做准备
        appHolder.downloadApp = (LeDownLoadButton) view.findViewById(R.id.app_download);
        appHolder.tag = (LeTagView) view.findViewById(R.id.tag);

        appHolder.sizeNomal = (LeAppTextView) view.findViewById(R.id.app_size_normal);
        appHolder.sizeLess = (TextView) view.findViewById(R.id.app_size_less);
        appHolder.appSizeRight = (TextView) view.findViewById(R.id.app_size);

        // Order matters for whoever reads this array from the button: size on the right, normal
        // size, smaller size, download count, description.
        appHolder.views[0] = appHolder.appSizeRight;
        appHolder.views[1] = appHolder.sizeNomal;
        appHolder.views[2] = appHolder.sizeLess;
        appHolder.views[3] = appHolder.downloadCount;
        appHolder.views[4] = appHolder.description;
        // Stored under its own id so it does not collide with the default tag, which getView later
        // sets to the Application.
        appHolder.downloadApp.setTag(R.id.update_less_id, appHolder.views);
        appHolder.downloadApp.setOnClickListener(dcl);
    }

    private void setDataToView(int i, View view, ViewHolder appHolder, ShowItemApplication item) {
        String imageUri = item.getIconAddr();
        Drawable icon = null;
        // The URI kept on the icon view is what pageImageLoad and loadImageAll read back to fetch
        // the image later.
        appHolder.icon.setTag(imageUri);
        if (LeApp.isLoadImage()) {
            icon = ImageUtil.getDrawable(imageUri, false);
        }
        if (icon != null) {
            appHolder.icon.setImageDrawable(icon);
        } else {
            ImageUtil.setDefaultAppIcon(appHolder.icon);
            // Only queued when image loading is enabled; otherwise the default icon simply stays.
            if (LeApp.isLoadImage()) {
                imageMap.put(i, appHolder.icon);
            }
        }
        appHolder.name.setText(item.getName());

        // 标签
        appHolder.tag.setTag(item.getTag());

        // Read back by detailListener as the tag flag passed to the detail screen.
        view.setTag(R.id.recomm_app_item_linear, Integer.valueOf(item.getTag()));

        if (isHistory) {
            appHolder.description.setTextColor(Color.parseColor("#e56100"));
        }

        appHolder.description.setText(item.getDescription());
        appHolder.downloadCount.setText(item.getDownloadCount());

        appHolder.appSizeRight.setText(item.getSize());
    }

    @Override
    public int getCount() {
        if (mItemApps == null) {
            return 0;
        }
        int size = mItemApps.size();
        // Example: 30 items with maxItemShown of 10 gives 10; with -1 it gives 30.
        if (maxItemShown > 0 && size > maxItemShown) {
            size = maxItemShown;
        }
        return size;
    }

    @Override
    public Object getItem(int index) {
        // Returns null only when the list is empty; an index past the end of a non-empty list
        // throws.
        if (mItemApps != null && !mItemApps.isEmpty()) {
            return mItemApps.get(index).getApplication();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Subclasses may supply another layout, but it must contain every id that initViewHolder looks
     * up.
     */
    protected int getResourceId() {
        return R.layout.app_single_column_list_item_new;
    }

    /*
     * 子类需要重载时,重载此方法即可 如果不需要checkOstate，则返回false 如果需要checkOstate，则返回true
     */
    protected boolean checkOstate() {
        return false;
    }

    @Override
    public View getView(int index, View view, ViewGroup vg) {
        if (view == null) {
            // 当试图为空的时候,创建View
            view = mInflater.inflate(getResourceId(), null);
            // The click listener is attached only when the view is inflated; a recycled view keeps
            // it and gets a fresh position tag on the next line.
            view.setOnClickListener(detailListener);
        }
        view.setTag(R.id.recomm_app_icon, index);
        // 控件的映射初始化与赋值
        ViewHolder appHolder = (ViewHolder) view.getTag();
        if (appHolder != null) {
            // 取消注册
            appHolder.downloadApp.unregistOb();
        } else {
            appHolder = new ViewHolder();
            initViewHolder(view, appHolder);
            view.setTag(appHolder);
        }

        // 赋值
        ShowItemApplication sia = mItemApps.get(index);
        setDataToView(index, view, appHolder, sia);

        // 为后期下载做准备
        Application ad = sia.getApplication();
        String spkName = sia.getSpkName();
        appHolder.downloadApp.setTag(ad);

        // 注册观察者
        appHolder.downloadApp.registedOb(spkName);
        AppStatusBean statusBean = DataModel.getAppStatusBean(spkName);
        statusBean.setTotalBytes(sia.getAppBytes());
        appHolder.downloadApp.updateAppStatus(spkName, statusBean);
        if (showImpl != null) {
            showImpl.onCreateViewFinish(appHolder, sia);
        }
        
        return view;
    }

    /**
     * Only drops the queued icon views; the app lists are left as they are.
     */
    public void clear() {
        imageMap.clear();
    }
    
    View.OnClickListener detailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If either tag is missing or has the wrong type, the warning is logged and these
            // defaults are used: position 0 and tag flag 3.
            int position = 0;
            int tag = 3;
            Context context = v.getContext();
            try {
                position = (Integer) v.getTag(R.id.recomm_app_icon);
                tag = (Integer) v.getTag(R.id.recomm_app_item_linear);
            } catch (Exception e) {
                LogHelper.w(TAG, "onClick", e);
            }
            try {
                Application application = (Application) getItem(position);
                // 设置referer
                LeApp.setReferer(referer + "#" + position);
                // 点击图标统计
                Tracer.clickItem(referer, position, application.getPackageName(),
                        application.getVersioncode());

                Intent intent = new Intent(context, AppDetailAcitivity.class);
                Bundle bundle = new Bundle();
                // Any failure from here on, such as no Application at that position, is logged and
                // no activity starts.
                if (isAppdetail) {
                    intent.putExtra("tag", "appdetail");
                }
                bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, application);
                bundle.putInt(LeApp.Constant.AppDetailData.TAGFLAG, tag);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                LogHelper.w(TAG, "detailClickListener", e);
            }
        }
    };

    /** The list that hosts this adapter, told when a row's recommend grid has loaded; null for none. */
    public void setRecommendExpandListener(LeRecommendAppGridView.DataLoadListener listener, int position) {
        this.recommendExpandListener = listener;
        this.recommendExpandPosition = position;
    }

    @Override
    public void loadImageAll() {
        // Entries are loaded in key order and the map is emptied afterwards, so each queued icon
        // is fetched at most once.
        int size = imageMap.size();
        for (int i = 0; i < size; i++) {
            int imageKey = imageMap.keyAt(i);
            ImageView imageView = imageMap.get(imageKey);
            if (imageView != null) {
                Object obj = imageView.getTag();
                ImageUtil.setAppIconDrawable(imageView, (String) obj);
            }
        }
        imageMap.clear();
    }

    @Override
    public void pageImageLoad(int first, int last) {
        if (!LeApp.isLoadImage()) {
            return;
        }
        if (null == imageMap) {
            return;
        }
        for (int i = first; i <= last; i++) {
            ImageView imageView = imageMap.get(i);
            if (imageView != null) {
                Object obj = imageView.getTag();
                ImageUtil.setAppIconDrawable(imageView, (String) obj);
                imageMap.remove(i);
            }
        }
    }

    @Override
    public void setFinished(boolean bHide) {
    }

    @Override
    public void localAppMark() {
    }

    @Override
    public void setLocalAppHide(boolean localAppHide) {
        super.setLocalAppHide(localAppHide);
        if (localAppHide) {
            mItemApps = mItemAppsWithoutLocal;
        } else {
            mItemApps = mItemAppsWithLocal;
        }
    }

    /**
     * Kept as the row view's default tag so that getView can reuse the looked-up child views of a
     * recycled row.
     */
    static class ViewHolder implements ViewTag {
        private View[] views = new View[5];
        private ImageView icon;
        private TextView name;
        private TextView downloadCount;
        private TextView description;

        // 输出应用的大小
        private TextView appSizeRight;

        // 为后期下载做准备
        private LeDownLoadButton downloadApp;
        private LeTagView tag;

        // UI 更新需要
        private LeAppTextView sizeNomal;
        private TextView sizeLess;

        @Override
        public View getButtonView() {
            return downloadApp;
        }
    }

    /**
     * Returns false for null or empty input, and also when wrapping fails partway, in which case
     * the items added before the failure stay in the lists.
     */
    @Override
    public boolean addData(List<Application> list) {
        try {
            if (list != null && !list.isEmpty()) {
                Application ad;
                ShowItemApplication item;
                for (int i = 0; i < list.size(); i++) {
                    ad = list.get(i);
                    item = new ShowItemApplication(ad, mContext, checkOstate());
                    mItemAppsWithLocal.add(item);
                    if (!ad.isAppInstalled()) {
                        mItemAppsWithoutLocal.add(item);
                    }
                }
                mApps.addAll(list);
                return true;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to addData", e);
        }
        return false;
    }
    
    /**
     * Takes items that are already wrapped, so checkOstate is not applied to them; installed state
     * is read from each item's Application.
     */
    public boolean addSiAppData(List<ShowItemApplication> list) {
        if (list != null && !list.isEmpty()) {
            try {
                for (ShowItemApplication item : list) {
                    mItemAppsWithLocal.add(item);
                    Application app = item.getApplication();
                    if (!app.isAppInstalled()) {
                        mItemAppsWithoutLocal.add(item);
                    }
                    mApps.add(app);
                }
                return true;
            } catch (Exception e) {
                LogHelper.e(TAG, "Failed to addSiAppData", e);
            }
        }
        return false;
    }

    /**
     * Leaves the icon queue alone, so rows queued before the clear can still be loaded by
     * position.
     */
    @Override
    public void clearData() {
        mApps.clear();
        mItemAppsWithLocal.clear();
        mItemAppsWithoutLocal.clear();
    }

    @Override
    public List<Application> getApps() {
        return mApps;
    }

    /**
     * Matches on package name only and returns the index within the list now shown, so the same
     * app can have a different index when installed apps are hidden; -1 if it is not found.
     */
    @Override
    public int findApp(Application app) {
        if(mItemApps==null ||mItemApps.isEmpty()){return -1;}
        int len = mItemApps.size();
        int pos = -1;
        for (int i = 0; i < len; i++) {
            ShowItemApplication item = mItemApps.get(i);
            if (item == null) {
                continue;
            }
            if (TextUtils.equals(item.getPackageName(), app.getPackageName())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Also passed to the download listener, so row clicks and download clicks report under the
     * same referer.
     */
    @Override
    public void setRefer(String refer) {
        referer = refer;
        dcl.setRefer(referer);
    }
}
