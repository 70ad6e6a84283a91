/*
 * Shows a grid of recommended apps for one target Application, plus optional companion views that
 * appear and hide with it. initGrid runs once until resetGrid: it builds a referer string from the
 * search URL, then either reuses the list already stored on the Application or starts
 * LoadContentTask, which fetches a page of recommendations in the background. On success the grid
 * gets a new adapter and download click listener, the grid and companion views are shown, the list
 * is stored back on the Application, and the DataLoadListener may be told. Each cell observes
 * download status keyed by package#versioncode, and a click on a cell opens the app detail screen.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.AppGuessRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.activities.listener.ApplicationListManager;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeRecommendAppGridView extends GridView {
    protected static final String TAG = LeRecommendAppGridView.class.getName();
    
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Replaced, not appended to, on each successful load; it is also the list handed back to
     * targetApp.
     */
    private List<Application> currentAppList = new ArrayList<Application>();
    private DataLoadListener dataLoadListener = null;
    private SingleListDownloadClickListener sdcl;
    private GridViewAdapter adapter;

    private Application targetApp;
    /**
     * Companion views, such as a header, shown and hidden together with the grid; null entries are
     * skipped.
     */
    private View[] showViews;

    /**
     * Fixed request window: one page of four apps starting at index 1, since nothing changes these
     * values.
     */
    private int startIndex = 1;
    private int pageSize = 4;
    /**
     * Blocks repeated initGrid calls until resetGrid clears it.
     */
    private boolean initCalled = false;
    private String pkgName;
    private String vc;
    /**
     * Index given to initGrid, passed back unchanged to DataLoadListener.dataLoaded.
     */
    private int position = 0;

    /**
     * Passed to the download click listener and used as the base for the click referer in
     * appClickListener.
     */
    String referer = "";
    
    public LeRecommendAppGridView(Context context) {
        super(context);
        getUI(context);
    }
    
    public LeRecommendAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getUI(context);
    }
    
    public LeRecommendAppGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getUI(context);
    }

    /**
     * Called only after a successful background load, not when initGrid reuses a cached list.
     */
    public interface DataLoadListener {
        void dataLoaded(int position);
    }

    /**
     * The single parameter is the command ("init" or "load"), kept in status so onPostExecute can
     * pass it on.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private String status = "";

        public LoadContentTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 异步请求获取数据;
            boolean success = false;
            try {
                status = params[0];
                // Any exception, including the RuntimeException for an unknown command, leaves
                // success false, so the UI is not updated at all.
                success = processData(status);
            } catch (Exception e) {
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 加载获取数据完成
            try {
                // call is true here, so a listener is notified; the cached path in initGrid passes
                // false.
                updateUiAfterLoad(status, result, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    private void getUI(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private boolean processData(String cmd) {
        return loadRecommendList(cmd);
    }
    
    private void updateRecommendList(String cmd, boolean success) {
        if (!success || adapter == null) {
            return;
        }

        // Sets the adapter again because a successful load creates a new GridViewAdapter instance.
        setAdapter(adapter);
        
        adapter.notifyDataSetInvalidated();
    }

    // 当请求数据加载完成后,更新UI用
    private void updateUiAfterLoad(String cmd, boolean success, boolean call) {
        // On failure nothing changes, so a grid hidden by resetGrid stays hidden.
        if (success) {
            updateRecommendList(cmd, success);
            this.setVisibility(View.VISIBLE);
            if (showViews != null) {
                for (int i = 0; i < showViews.length; i++) {
                    if (showViews[i] != null) {
                        showViews[i].setVisibility(View.VISIBLE);
                    }
                }
            }
            targetApp.setSearchResultRecommendAppList(currentAppList);
            if (call && dataLoadListener != null) {
            	dataLoadListener.dataLoaded(position);
            }
        }
    }

    /*
     * 入口函数给外部程序调用由外部控制调用时机
     */
    public void initGrid(int index, Application app, String packageName, String versionCode, String url, View... views) {
    	// A null app is ignored and leaves initCalled false, so a later call can still initialise
    	// the grid.
    	if (!initCalled && app != null) {
	        initCalled = true;
	        position = index;
	        pkgName = packageName;
	        vc = versionCode;
			String keywords = "";
			String inputMode = "";
			String jumpMode = "";
			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				keywords = uri.getQueryParameter("keywords");
				keywords = keywords==null ? "" : keywords;
				if (!TextUtils.isEmpty(keywords)) {
					try {
						keywords = URLEncoder.encode(keywords, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						keywords = "";
					}
				}
				inputMode = uri.getQueryParameter("inputMode");
				inputMode = inputMode==null ? "" : inputMode;
				jumpMode = uri.getQueryParameter("jumpMode");
				jumpMode = jumpMode==null ? "" : jumpMode;
			}
			referer = "magicplus://ptn/appsearch.do?keywords="+keywords+"&inputMode="+inputMode+
					"&subMode=recommend&jumpMode="+jumpMode+"&subInfo="+packageName;
	        showViews = views;
	        targetApp = app;
	        // Reuses a list saved on the Application by an earlier load, so no request is made.
	        if (targetApp.getSearchResultRecommendAppList() != null) {
	            currentAppList = targetApp.getSearchResultRecommendAppList();
	            adapter = new GridViewAdapter(currentAppList);
	            sdcl = new SingleListDownloadClickListener(adapter);
	            sdcl.setRefer(referer);
	            updateUiAfterLoad("init", true, false);
	        } else {
	            new LoadContentTask().execute("init");
	        }
    	}
    }

    /*
     * 加载推荐应用列表数据
     */
    protected boolean loadRecommendList(String cmd) {
        // Runs on the background thread. It returns false when the response is unsuccessful or the
        // list is null or empty. In that case currentAppList, adapter and sdcl keep their old
        // values.
        AppListDataResult bodyAppDetailResultInfo = new AppListDataResult();        
        CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
        AppGuessRequest5.AppGuessResponse5 response = categoryDataProvidor.getAppRecommendListFromHttp(mContext, startIndex, pageSize, pkgName, vc, "re", "all");
        if (response.getIsSuccess()) {
            bodyAppDetailResultInfo.setDataList(response.getApplicationItemList());
        }
        boolean isOk = false;
        if (bodyAppDetailResultInfo.getDataList() != null && bodyAppDetailResultInfo.getDataList().size() > 0) {
            // Both commands replace the list the same way; any other command throws and
            // doInBackground reports failure.
            if (cmd.equalsIgnoreCase("load") || cmd.equalsIgnoreCase("init")) {
                currentAppList = bodyAppDetailResultInfo.getDataList();
            } else {
                throw new RuntimeException("AppDetail_Recommend_Fragment: Error cmd:" + cmd);
            }
            isOk = true;
            // The click listener is rebuilt together with the adapter so it refers to the new
            // adapter.
            adapter = new GridViewAdapter(currentAppList);
            sdcl = new SingleListDownloadClickListener(adapter);
            sdcl.setRefer(referer);
        }
        return isOk;
    }

    /**
     * Only hides the grid and reopens initGrid. The list stays on targetApp, so the next initGrid
     * for the same app can reuse it without a request.
     */
    public void resetGrid() {
        initCalled = false;
        this.setVisibility(View.GONE);
        if (showViews != null) {
            for (int i = 0; i < showViews.length; i++) {
                if (showViews[i] != null) {
                    showViews[i].setVisibility(View.GONE);
                }
            }
        }
    }
    
    class GridViewAdapter extends BaseAdapter implements ApplicationListManager {
        private List<Application> appList;
        /**
         * Overwritten by each new cell that getView sets up; it is only used for the findViewById
         * lookups.
         */
        private RelativeLayout relLayout;
        GridViewAdapter adapter;
        
        public GridViewAdapter(List<Application> appList) {
            this.appList = appList;
        }
        
        @Override
        public int getCount() {
             return appList==null ? 0 : appList.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount, this does not check for a null list.
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = convertView;
            if (convertView == null) {
                v = inflater.inflate(R.layout.grid_app_item, null);
            }
            // 1)将位置的唯一标示设置进view当中
            v.setTag(R.id.adaptor_position_tag, position);

            Application app = appList.get(position);
            String url = app.getIconAddr();
            boolean setDefaultImage = true;
            ViewHolder vh = (ViewHolder) v.getTag();
            // A fresh view starts with the default icon, and setDefaultImage stays true, so the
            // real icon is requested at the end.
            if (vh == null) {
                vh = new ViewHolder();
                relLayout = (RelativeLayout) v;
                vh.setIcon((ImageView) relLayout.findViewById(R.id.recomm_app_icon));
                vh.getIcon().setImageResource(R.drawable.default_app_icon);
                vh.setName((TextView) relLayout.findViewById(R.id.recomm_app_name));
                v.setTag(vh);
                vh.setIsPay((TextView) relLayout.findViewById(R.id.recomm_app_is_free));
                vh.getIsPay().setClickable(true);
            } else {
                // A recycled cell first detaches the observer from its previous app's observable,
                // so status changes for that app no longer update this reused view.
                Object oldObserver = vh.getIsPay().getTag(R.id.tag);
                if (oldObserver != null) {
                    AppObserver appObserver = (AppObserver) oldObserver;
                    appObserver.setView(null);
                    Object ooApp = vh.getIsPay().getTag();
                    if (ooApp != null) {
                        Application app1 = (Application) ooApp;
                        AppObservable appObservable = DataModel.getAppObservable(app1.getPackageName() + "#"
                                + app1.getVersioncode());
                        if (appObservable != null) {
                            appObservable.deleteObserver(appObserver);
                        }
                        vh.getIsPay().setTag(null);
                    }
                    vh.getIsPay().setTag(R.id.tag, null);
                }
                // For a recycled cell, an already loaded drawable is used directly; otherwise the
                // icon is reset to the default before the URL is requested below.
                if (LeApp.isLoadImage()) {
                    Drawable d = ImageUtil.getDrawable(url);
                    if (d != null) {
                        setDefaultImage = false;
                        vh.getIcon().setImageDrawable(d);
                    }
                }
                if (setDefaultImage) {
                    ImageUtil.setDefaultAppIcon(vh.getIcon());
                }
            }
            // updateAppStatus reads the app from this tag, so it has to be set before the status
            // update at the end of getView.
            vh.getIsPay().setTag(app);
            // Key shared by the status bean and the observable, for example "com.example.app#12"
            // for version code 12.
            String state = app.getPackageName() + "#" + app.getVersioncode();
            AppStatusBean appStatus = DataModel.getAppStatusBean(state);
            AppObserver appObserver = new AppObserver();
            appObserver.setView(vh);
            vh.getIsPay().setTag(R.id.tag, appObserver);
            vh.getIsPay().setTag(CommonRes.id.down_info, "best");
            vh.getIsPay().setOnClickListener(sdcl);
            AppObservable ao = DataModel.getAppObservable(state);
            // The first cell to show an app creates and registers its observable; later cells
            // reuse it.
            if (ao == null) {
                ao = new AppObservable(state);
                DataModel.putAppObservable(state, ao);
            }
            ao.addObserver(appObserver);
            // appClickListener reads the app to open from this tag.
            vh.getIcon().setTag(R.id.tag, app);
            if (app.getName() != null) {
                String appName = app.getName().trim();
                vh.getName().setText(appName);
            }
            if (setDefaultImage) {
                ImageUtil.setAppIconDrawable(vh.getIcon(), url);
            }
            vh.updateAppStatus(state, appStatus);
            // The whole cell opens details, while the isPay text view handles download clicks
            // through sdcl.
            v.setOnClickListener(appClickListener);
            return v;
        }

        @Override
        public int findApp(Application app) {
            // Uses indexOf, so the match depends on Application.equals, and -1 means not in the
            // grid.
            return appList!=null? appList.indexOf(app) : -1;
        }
    }
    
    static class ViewHolder implements LeAppStatusListener {
        private ImageView icon;
        private TextView name;
        private TextView isPay;
        
        public ImageView getIcon() {
            return icon;
        }

        public TextView getIsPay() {
            return isPay;
        }

        public TextView getName() {
            return name;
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
        
        @Override
        public void updateAppStatus(String state, AppStatusBean appInstallInfoBean) {
            Application app1 = (Application) isPay.getTag();
            StatusManager.setStatus(appInstallInfoBean, isPay, app1.getPrice());
        }
    }
    
    View.OnClickListener appClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            int position = 0;
            try {
                // If the tag is missing or not an Integer, the warning is logged and position 0 is
                // used.
                position = (Integer) view.getTag(R.id.adaptor_position_tag);
            } catch (Exception e) {
                LogHelper.w(TAG, "onClick", e);
            }
            
            try {
                String tmp = null;
                // Removes a trailing "#digits" suffix before adding the clicked position. For
                // example, "...subInfo=pkg#5" becomes "...subInfo=pkg#2" for position 2. A referer
                // with no suffix just gets "#2" added.
                Pattern pattern = Pattern.compile("^(.*)(#\\d+)$");
                Matcher matcher = pattern.matcher(referer);
                if(matcher.find()){
                    tmp = matcher.group(1);
                }
                // If the referer is only "#digits", group 1 is empty, so the whole referer is kept
                // as the base.
                tmp = TextUtils.isEmpty(tmp) ? referer : tmp;
                LeApp.setReferer(tmp+"#"+position);
                
                Application app = (Application) holder.getIcon().getTag(R.id.tag);
                
                Intent intent = new Intent(view.getContext(), AppDetailAcitivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("appDetailData", app);
                bundle.putInt("tagFlag", 3);
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                LogHelper.w(TAG, "detailClickListener", e);
            }
        }
    };

    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }
    
    /**
     * Fetches again with the "load" command whether or not initGrid has run, and replaces the
     * current list on success.
     */
    public void runAsyncTask() {
        new LoadContentTask().execute("load");
    }
}
