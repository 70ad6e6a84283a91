/*
 * Shows the detail screen for one app passed in under the "app" argument. It fetches the detail
 * record, builds a tab pager whose pages follow the tab keys the server returns, and drives a
 * bottom bar made of a progress/action button, a share button and a collect button. Background
 * work goes through LoadContentTask: processData runs a command string in doInBackground, and
 * updateUiAfterLoad applies the same command afterwards, with CMD_INIT building the tabs and then
 * starting CMD_QUERY_COLLECT. Download state is shared through the DownloadInfo for the package
 * and the version code first received, and through an AppObservable registered under
 * "package#version" whose callbacks repaint the progress bar. Clicks read the current status text
 * to choose between download, pause, resume, install, open, delete, share and collect.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.AddFavoriteAppRequest;
import com.lenovo.leos.ams.RequestListener;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.activities.view.AlphaLayout;
import com.lenovo.leos.appstore.activities.view.AppDetailAbstractTabView;
import com.lenovo.leos.appstore.activities.view.AppDetailActivityView;
import com.lenovo.leos.appstore.activities.view.AppDetailBodyView;
import com.lenovo.leos.appstore.activities.view.AppDetailBoonView;
import com.lenovo.leos.appstore.activities.view.AppDetailCommentView;
import com.lenovo.leos.appstore.activities.view.AppDetailGiftBagView;
import com.lenovo.leos.appstore.activities.view.AppDetailStrategyView;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.activities.view.LeTextProgressBar;
import com.lenovo.leos.appstore.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.activities.view.LeViewPager;
import com.lenovo.leos.appstore.adapter.AppDetailTitleAdapter;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.data.ShareMessage;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppDetailDataResult5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.install.InstallUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LeAppStatusListener so the AppObserver created in registApp can call updateAppStatus
 * when download status for this package and version changes.
 */
public class AppDetail_Fragment extends BaseFragment implements LeAppStatusListener {
    private static final String TAG = "AppDetail_Fragment";
    /**
     * Overlay shown while loading. It is hidden when the app is offline or loading fails, and
     * shown again on retry. It is also handed to AppDetailTitleAdapter.
     */
    AlphaLayout mMarkRelLayout = null;
    View pageLoading;
    TextView loadingText;
    View errorRefresh;
    private LeTitlePageIndicator mTitlePageIndicator;

    /**
     * The three arrays are parallel: index j names the same tab in each, from 0 for detail to 5
     * for boon. TAB_KEYS matches the keys in the server's tab page list, TAB_TITLES gives the
     * pager titles, and TAB_STUBS forms tracking page names such as "infoComment".
     */
    private static final String[] TAB_TITLES = new String[] {"详情","礼包","攻略","活动","评论","福利"};
    private static final String[] TAB_KEYS = new String[] {"detail","gamegift", "strategy","activity", "comment","boon"};
    private static final String[] TAB_STUBS = new String[] {"Detail","Gift", "Strategy", "Program", "Comment","Boon"};
    private ViewPager mViewPage;
    LeImageButton collectButton;
    private LeImageButton leftButton, rightButton, shareButton;
    private LeTextProgressBar middleBar, leTextProgressBar;
    private LinearLayout bottomMenu;
    /**
     * The adapter reads mPageList live, so pages exist only after updateTabs has filled the list.
     */
    private PagerAdapter mPagerAdpter = new DetialPagerAdapter();
    List<AppDetailAbstractTabView> mPageList = new ArrayList<AppDetailAbstractTabView>();
    /**
     * Maps pager position to an index in the tab arrays, filled in updateAppDetail in the order
     * the server lists tabs; for example a list of detail then comment gives 0→0 and 1→4.
     */
    private SparseIntArray mTabTitleMap = new SparseIntArray();
    /**
     * Pager position opened first. It is chosen in updateAppDetail and stays 0 unless a matching
     * target key is found.
     */
    private int mTargetTab = 0;
    /**
     * Tab key requested by the caller under the "tab" argument. A listed boon tab overrides it.
     */
    private String mTargetPage = null;

    /**
     * Static, so the 500 ms click throttle in onClick is shared by every instance of this
     * fragment, not kept per screen.
     */
    private static long lastClickTime = 0;
    private static final long MIN_CLICK_INTERVAL = 500;  // 业务逻辑只处理0.5秒中之前的一次点击，避免多次点击

    private AppDetailTitleAdapter titleAdapter = null;

    private AppObserver appObserver = null;
    private AppObservable appObservable = null;

    Context mContext = null;
    private Application mApplication = null;
    private AppDataProvidor appProvidor = new AppDataProvidor();
    /**
     * Starts as a copy of the passed-in app and is replaced by the server record when
     * loadAppDetail gets code 200. The offline states 801 and 802 are written onto this copy.
     */
    private AppDetail5 appDetail5 = new AppDetail5();
    private DownloadInfo downloadInfo = null;
    private ShareMessage shareMessage = null;

    /**
     * Whether the app is in the user's favourites. It is written by the query and collect commands
     * in processData and read afterwards in updateUiAfterLoad and onClick.
     */
    private boolean hadCollected = false;

    /* 应用下架标记 */
    private View appOffline;//所有下架标记
    private String currPageName = "";

    /**
     * Cleared by the first onResume, so only later resumes refresh the title icon.
     */
    private boolean isFirst = true;

    /**
     * Gates the query-collect and collect commands in processData. It is set by initDownloadInfo
     * and by a code-200 loadAppDetail.
     */
    private boolean isInited = false;
    /**
     * Set after the share chooser is launched and reset on the next onResume.
     */
    private boolean clickMode = false;

    /**
     * Overwritten in onCreateView by the TAGFLAG extra, which defaults to -1, and then passed to
     * AppDetailTitleAdapter.
     */
    private int tagFlag = 3;

    /**
     * Version code as first received, defaulting to "0" when empty. initDownloadInfo keys the
     * DownloadInfo on it, so that key stays the same after loadAppDetail replaces mApplication's
     * version code with the server's.
     */
    private String originalVersionCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns no view when there is no "app" argument or the app has no package name. The
        // steps run in a fixed order: initUiElement finds the views that initDataAdapter and the
        // click listener use, and initDownloadInfo must create downloadInfo before
        // refreshDownloadStatus, which does nothing while it is null.
        mContext = this.getContext();

        if (getSerializable("app") != null) {
            mApplication = (Application) getSerializable("app");

            if (mApplication == null || TextUtils.isEmpty(mApplication.getPackageName())) {
                return null;
            }

            originalVersionCode = mApplication.getVersioncode();

            if (TextUtils.isEmpty(originalVersionCode)) {
                originalVersionCode = "0";
            }

            mTargetPage = getStringData("tab");

            // Seeds the detail record from the passed-in app, so the title adapter has values
            // before the server answers.
            appDetail5.updateData(mApplication);

            tagFlag = getIntentIntExtra(LeApp.Constant.AppDetailData.TAGFLAG, -1);

            LinearLayout layout = (LinearLayout) inflater
                    .inflate(R.layout.app_info_description, container, false);

            initUiElement(layout);

            initDataAdapter();

            leTextProgressBar.setOnClickListener(this);

            initDownloadInfo();
            // While the local installed-app list is still empty, LoadLocalDataTask first records
            // this package from PackageManager and then refreshes the status. Otherwise the status
            // is refreshed at once.
            if(AbstractLocalManager.getAllInstalledAppList().isEmpty()){
                new LoadLocalDataTask().execute("");
            }else{
                refreshDownloadStatus();
            }
            // Fetches the detail record; the result reaches updateAppDetail through
            // updateUiAfterLoad.
            new LoadContentTask().execute(CMD_INIT);
            return layout;
        } else {
            return null;
        }
    }

    /**
     * The title adapter is stored as a tag on the progress bar under update_less_id. That needs
     * both leTextProgressBar and mMarkRelLayout, which initUiElement has already found.
     */
    private void initDataAdapter() {
        titleAdapter = new AppDetailTitleAdapter(getActivity(), mMarkRelLayout, appDetail5,tagFlag);
        leTextProgressBar.setTag(R.id.update_less_id, titleAdapter);
    }

    /**
     * Only appOffline and, through onCreateView, the progress bar get click listeners here. The
     * share and collect buttons get theirs later in setClickListener, after the detail load
     * finishes.
     */
    private void initUiElement(LinearLayout layout) {
        pageLoading = layout.findViewById(R.id.page_loading);
        loadingText = (TextView) layout.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);
        mMarkRelLayout = (AlphaLayout) layout.findViewById(R.id.mark);
        errorRefresh = layout.findViewById(R.id.refresh_page);

        appOffline = layout.findViewById(R.id.app_detail_offline);
        appOffline.setOnClickListener(this);

        bottomMenu = (LinearLayout)layout.findViewById(R.id.bottom_menu);

        // 初始化收藏按钮
        rightButton = (LeImageButton) layout.findViewById(R.id.collectApp);
        // Stays unclickable until CMD_QUERY_COLLECT finishes in updateUiAfterLoad, so no collect
        // toggle can run before the favourite state is known.
        rightButton.setClickable(false);
        collectButton = rightButton;

        // 分享按钮
        leftButton = (LeImageButton) layout.findViewById(R.id.shareApp);
        shareButton = leftButton;

        // 初始化进度条
        middleBar = (LeTextProgressBar) layout.findViewById(R.id.leTextProgressBar);
        // The progress bar is given both side buttons. onClick also reuses those buttons for
        // delete, pause and continue while a download is active.
        middleBar.setLeftLeView(leftButton);
        middleBar.setRightLeView(rightButton);
        leTextProgressBar = middleBar;
        leTextProgressBar.setIsShowInAppDetail(true);

        initTabTitles(layout);
    }

    /**
     * The adapter is attached while mPageList is still empty. The indicator is bound to the pager
     * only later, in updateTabs.
     */
    private void initTabTitles(View layout) {
        mViewPage = (LeViewPager) layout.findViewById(R.id.detail_viewpager);
        mViewPage.setPageMargin(0);
        mTitlePageIndicator = (LeTitlePageIndicator) layout.findViewById(R.id.appdetail_tab_titles);
        mViewPage.setAdapter(mPagerAdpter);
    }

    public Application getCurrApplication() {
        return mApplication;
    }

    private static final String CMD_INIT = "init";

    private static final String CMD_QUERY_COLLECT = "querycollect";

    private static final String CMD_COLLECT = "collect";

    private static final String CMD_SHARE = "share";

    private static final String CMD_SYNC = "syncAppDetail";

    @Override
    public void runAsyncTask() {
        new LoadContentTask().execute(CMD_SYNC);
    }

    /**
     * Reads this package's installed version, name and APK path from PackageManager and adds it to
     * the local app list with a status refresh. If the package is not installed, getPackageInfo
     * throws, the task returns false, and onPostExecute still refreshes the status from whatever
     * is known.
     */
    protected class LoadLocalDataTask extends LeAsyncTask<String, Void, Boolean> {
        public LoadLocalDataTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                PackageManager packageManager = mContext.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(mApplication.getPackageName(), 0);
                Application app = new Application();
                app.setPackageName(info.packageName);
                app.setVersion(info.versionName);
                app.setVersioncode(String.valueOf(info.versionCode));
                app.setName(info.applicationInfo.loadLabel(packageManager).toString());
                app.setApkFilePath(info.applicationInfo.sourceDir);
                AbstractLocalManager.addLocalApp(app);
                DownloadStatusTool.refreshStatus(app, 1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                refreshDownloadStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Carries one command string: processData runs it in doInBackground and updateUiAfterLoad
     * applies it in onPostExecute. The command is kept in a field because onPostExecute receives
     * only the Boolean. Exceptions in the first step become false; exceptions in the second are
     * printed and dropped.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private String cmd = "";

        public LoadContentTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                cmd = params[0];
                return processData(cmd);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                updateUiAfterLoad(cmd, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Returns false only for a failed detail load or a failed collect or uncollect. Sync, share
     * and query report true. Query and collect are skipped while isInited is false, and the method
     * still returns true. A detail load with code 801 or 802 also counts as success.
     */
    private boolean processData(String cmd) {
        if (cmd.equalsIgnoreCase(CMD_INIT)) {
            return loadAppDetail();

        } else if (cmd.equalsIgnoreCase(CMD_SYNC)) {
            try {
                appProvidor.syncAppDetail(mContext, mApplication.getPackageName(),
                        mApplication.getVersioncode());
            } catch (Exception e) {
                LogHelper.e(TAG, "syncAppDetail", e);
            }

        } else if (cmd.equalsIgnoreCase(CMD_SHARE)) {
            String packageName = mApplication.getPackageName();

            String appName = mApplication.getName();

            if (TextUtils.isEmpty(appName)) {
                appName = packageName;
            }

            shareMessage = new ShareMessage();

            // The share text is the formatted share_app_content string with the app name, followed
            // directly by the package name. The app name falls back to the package name when it is
            // empty.
            String shareContent = mContext.getString(R.string.share_app_content, appName)
                    .concat(packageName);

            shareMessage.setText(shareContent);

            shareMessage.setTitle("");
            shareMessage.setMimeType("text/plain");
            shareMessage.setUrl("");
        } else if (isInited && cmd.equalsIgnoreCase(CMD_QUERY_COLLECT)) {
            // A user who is not logged in counts as not collected, so no favourites request is
            // made.
            if (PsAuthenServiceL.checkLogin(mContext)) {
                if (appProvidor.isFavoriteApp(mContext, mApplication).getIsSuccess()) {
                    hadCollected = true;
                } else {
                    hadCollected = false;
                }
            } else {
                hadCollected = false;
            }
        } else if (isInited && cmd.equalsIgnoreCase(CMD_COLLECT)) {
            // Toggle. A collected app is removed from server favourites and then from the local
            // collect list. On server failure hadCollected stays true and false is returned, which
            // updateUiAfterLoad shows as a failed delete.
            if (hadCollected) {
                List<Application> apps = new ArrayList<Application>();
                apps.add(mApplication);

                if (!appProvidor.delFavoritesApps(mContext, apps).isSuccess()) {
                    LogHelper.e(TAG, "process delete collection failed");
                    return false;
                }
                hadCollected = false;

                LocalManageTools.removeFromCollectList(mApplication,mContext);
            } else {
                AddFavoriteAppRequest.AddFavoriteAppResponse rp = appProvidor.addFavoritesApp(mContext, mApplication);

                // Result "2" marks the app collected without touching the local list. "1" marks it
                // collected and adds it to the local list. "0" clears the flag and fails. Any
                // other code fails and leaves hadCollected false, as it was on this branch.
                if (rp.getResultCode().equalsIgnoreCase("2")) {
                    hadCollected = true;
                } else if (rp.getResultCode().equalsIgnoreCase("1")) {
                    hadCollected = true;
                    LocalManageTools.addToCollectList(mApplication,mContext);
                } else if (rp.getResultCode().equalsIgnoreCase("0")) {
                    hadCollected = false;
                    return false;
                } else {
                    LogHelper.e(TAG, "fail to collect this app");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 根据packageName加载内容
     */
    private boolean loadAppDetail() {
        // Fetches the detail with the saved referer. Code 200 copies version, name, developer,
        // icon, size and price from the server record into mApplication and completes
        // downloadInfo. Codes 801 and 802 only set appDetail5's local state and still return true,
        // so updateAppDetail shows the offline view. Any other code hides the loading view and
        // returns false.
        boolean isReadAppSuccess = true;
        CategoryDataProvidor5 hp5 = new CategoryDataProvidor5();
        AppDetailDataResult5 data = hp5.getAppDetailForPartResult5FromHttp(mContext,mApplication, LeApp.getSavedReferer());

        if (data.getCode() == 200) {
            appDetail5 = data.getApp();

            if (TextUtils.isEmpty(appDetail5.getPackageName())) {
                appDetail5.setPackageName(mApplication.getPackageName());
            }

            // mApplication's version code becomes the server's. downloadInfo stays keyed on
            // originalVersionCode when initDownloadInfo has already created it.
            mApplication.setVersioncode(appDetail5.getVersioncode());

            mApplication.setName(appDetail5.getName());

            mApplication.setDeveloperName(appDetail5.getDeveloperName());

            mApplication.setIconAddr(appDetail5.getIconAddr());

            mApplication.setSize(appDetail5.getSize());

            mApplication.setPrice(appDetail5.getPrice());

            // Forces the record's package name back to the passed-in one, whatever the server
            // sent.
            appDetail5.setPackageName(mApplication.getPackageName());

            // onCreateView runs initDownloadInfo before this load, so on that path downloadInfo
            // already exists and this block is skipped. When it does run, it keys the info on the
            // server's version code.
            if (downloadInfo == null) {
                downloadInfo = DownloadInfo.getInstance(mApplication.getPackageName(),
                        mApplication.getVersioncode());
                downloadInfo.setVersionCode(mApplication.getVersioncode());
                downloadInfo.setReferer(getReferer() + ";" + LeApp.getSavedReferer());
                resigterOb(downloadInfo);
            }

            if (!TextUtils.isEmpty(mApplication.getName())) {
                downloadInfo.setAppName(mApplication.getName());
            }

            if (!TextUtils.isEmpty(mApplication.getIconAddr())) {
                downloadInfo.setIconAddr(mApplication.getIconAddr());
            }

            if (!TextUtils.isEmpty(mApplication.getSize())) {
                // A patch download (smart 1) takes the patch size as its total. Otherwise the
                // total is the size string converted with ToolKit.convertLong.
                if (downloadInfo.getSmart() == 1) {
                    downloadInfo.setTotalBytes(mApplication.getPatchSize());
                } else {
                    downloadInfo.setTotalBytes(ToolKit.convertLong(mApplication.getSize()));
                }
            }

            // Gives the info a non-empty URL so isValidItem accepts it before a real download URL
            // is known.
            if (TextUtils.isEmpty(downloadInfo.getDownloadUrl())) {
                downloadInfo.setDownloadUrl("http://norequest/");
            }

            isInited = true;

        } else if (data.getCode() == 802) {
            appDetail5.setLocalState(802);
        } else if (data.getCode() == 801) {
            appDetail5.setLocalState(801);
        } else {
            // This runs inside doInBackground, so the view change is posted to the main looper
            // instead of being made directly.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageLoading.setVisibility(View.GONE);
                }
            });
            isReadAppSuccess = false;
        }

        return isReadAppSuccess;
    }

    /**
     * 拉取应用详情后更新UI
     */
    private void updateAppDetail(boolean success) {
        // On success with an offline state (801 or 802) it shows the offline view and hides the
        // bottom menu. Otherwise it fills the title, builds the tabs and starts the favourite
        // query. On failure it shows a retry view whose button reruns CMD_INIT. The status refresh
        // runs in both success cases.
        LogHelper.i("AppFrament", "here");
        if (success) {
            if(801 == appDetail5.getLocalState()){
                appOffline.setVisibility(View.VISIBLE);
                mMarkRelLayout.setVisibility(View.GONE);
                hideBottomMenu(true);
            }else if(802 == appDetail5.getLocalState()){
                appOffline.setVisibility(View.VISIBLE);
                mMarkRelLayout.setVisibility(View.GONE);
                hideBottomMenu(true);
            }else{
                pageLoading.setVisibility(View.GONE);

                mTitlePageIndicator.setVisibility(View.VISIBLE);
                mViewPage.setVisibility(View.VISIBLE);
                titleAdapter.refreshUiValue(appDetail5);
                //更新页面指示界面
                List<String> pageList = appDetail5.getTabPageList();

                String pageName = mTargetPage;

                if (TextUtils.isEmpty(pageName)) {
                    pageName = appDetail5.getDefaultTargetPage();
                }
                // The boon tab wins whenever the server lists it, even over a tab the caller asked
                // for.
                if (pageList != null && pageList.contains(TAB_KEYS[5])) {
                    pageName = TAB_KEYS[5];
                }

                // With no target page the first tab opens. A target that is not in the list leaves
                // mTargetTab at its earlier value.
                if (TextUtils.isEmpty(pageName)) {
                    mTargetTab = 0;
                }

                // Each server key is matched against TAB_KEYS, and only known keys take a pager
                // position, so unknown keys leave no gaps. Example: detail, foo, comment, boon
                // with target boon gives the map 0→0, 1→4, 2→5 and mTargetTab 2.
                if (pageList != null && pageList.size() > 0) {
                    int size = pageList.size();
                    int pageCount = TAB_TITLES.length;
                    int index = 0;
                    for (int i = 0; i < size; i++) {
                        String page = pageList.get(i);

                        for (int j = 0; j < pageCount; j++) {
                            if (TAB_KEYS[j].equals(page)) {
                                if (TAB_KEYS[j].equals(pageName)) {
                                    mTargetTab = index;
                                }
                                mTabTitleMap.put(index++, j);
                                break;
                            }
                        }
                    }

                }
                // Fallback used when no server key matched, so updateTabs always finds an item at
                // position 0, which is where mTargetTab stays when nothing matched.
                if(mTabTitleMap.size() == 0) {
                    mTabTitleMap.put(0, 0); //详情
                    mTabTitleMap.put(1, 4); //评论
                }
                updateTabs();
                // The favourite state is queried only after a full detail load. Its result makes
                // the collect button clickable.
                new LoadContentTask().execute(CMD_QUERY_COLLECT);
            }

            refreshDownloadStatus();
        } else {
            errorRefresh.setVisibility(View.VISIBLE);
            mMarkRelLayout.setVisibility(View.GONE);
            // The retry click hides the error view, shows the loading view and overlay again, and
            // reruns the detail load. That load calls updateAppDetail again with its own result.
            errorRefresh.findViewById(R.id.guess).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 设置加载动画 隐藏刷新图标
                            errorRefresh.setVisibility(View.GONE);
                            pageLoading.setVisibility(View.VISIBLE);
                            loadingText.setText(R.string.refeshing);
                            mMarkRelLayout.setVisibility(View.VISIBLE);
                            new LoadContentTask().execute(CMD_INIT);
                        }
                    });
        }
        // The share and collect listeners are attached on every outcome, including the error and
        // offline views.
        setClickListener();
    }

    private void syncAppDetail() {
        new LoadContentTask().execute(CMD_SYNC);
    }

    private void hideBottomMenu(boolean isHidButton){
        // 位于最底部的收藏、分享、安装等按钮
        if (isHidButton) {
            bottomMenu.setVisibility(View.GONE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies each command's result on the UI side; the sync command has no UI step here. Share
     * opens a chooser with the message built in processData, adding EXTRA_STREAM only when the
     * message has a URL.
     */
    private void updateUiAfterLoad(String cmd, boolean success) {
        if (cmd.equalsIgnoreCase(CMD_INIT)) {
            Tracer.pageLoading(getCurPageName(), getReferer(), success);
            updateAppDetail(success);
        } else if (cmd.equalsIgnoreCase(CMD_SHARE)) {

            if (shareMessage != null) {
                LogHelper.i(TAG, "share:" + shareMessage.getText());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(shareMessage.getMimeType());
                intent.putExtra(Intent.EXTRA_SUBJECT, shareMessage.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage.getText());

                if (!TextUtils.isEmpty(shareMessage.getUrl())) {
                    intent.putExtra(Intent.EXTRA_STREAM, shareMessage.getUrl());
                }

                String shareTitle = mContext.getString(R.string.share_title);
                mContext.startActivity(Intent.createChooser(intent,
                        shareTitle));

                clickMode = true;
            }
        } else if (cmd.equalsIgnoreCase(CMD_QUERY_COLLECT)) {
            // After the query the collect button becomes clickable, and the progress bar receives
            // the collected flag before its status is repainted.
            leTextProgressBar.setCollectedStatus(hadCollected);
            refreshDownloadStatus();
            collectButton.setClickable(true);
        } else if (cmd.equalsIgnoreCase(CMD_COLLECT)) {
            // hadCollected already holds the new state. True with success means the app was just
            // collected. True with failure means removal failed. False with success means removal
            // worked. False with failure means adding failed.
            if (hadCollected) {
                if (success) {
                    Toast.makeText(
                            mContext,
                            mContext.getResources()
                                    .getString(R.string.favorite_app_success),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getResources()
                                    .getString(
                                            R.string.delete_favorite_failed),
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                if (success) {
                    Toast.makeText(
                            mContext,
                            mContext.getResources()
                                    .getString(
                                            R.string.delete_favorite_success),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.favorite_app_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
            leTextProgressBar.setCollectedStatus(hadCollected);
            refreshDownloadStatus();
            // Re-enables the button that collectApp disabled before starting this command.
            collectButton.setEnabled(true);
        }
    }

    /**
     * 注册app状态的监听者
     * @param packageName
     * @param versionCode
     * @return true表示注册成功
     */
    public boolean registApp(String packageName, String versionCode) {
        // Subscribes this fragment to status changes for "package#version". It reuses the
        // observable stored in DataModel for that key or creates one, and stores it back. It
        // returns false and registers nothing when either part is empty. A new AppObserver is made
        // on each call, so callers unregister first, as resigterOb does.
        boolean isSuccess = true;

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
            isSuccess = false;
        } else {
            String key = packageName + "#" + versionCode;
            appObservable = DataModel.getAppObservable(key);
            appObserver = new AppObserver();

            if (appObservable == null) {
                appObservable = new AppObservable(key);
                appObserver.setView(this);
                appObservable.addObserver(appObserver);
            } else {
                appObserver.setView(this);
                appObservable.addObserver(appObserver);
            }

            DataModel.putAppObservable(key, appObservable);
        }

        return isSuccess;
    }

    public void unregistApp() {
        // Detaches the observer from this view and from its observable. The observable reference
        // is cleared, so a second call does nothing.
        if (appObserver != null && appObservable != null) {
            appObserver.setView(null);
            appObservable.deleteObserver(appObserver);
            appObservable = null;
        }
    }

    @Override
    public void updateAppStatus(String key, AppStatusBean appStatusBean) {
        // Called through the AppObserver. postInvalidate lets the redraw be requested from any
        // thread.
        StatusManager.setStatus(appStatusBean, leTextProgressBar);
        leTextProgressBar.postInvalidate();
    }

    final void tracerPause() {
        // Pauses tracking for the page name set by the last tracerResume.
        Tracer.pausePage(currPageName);
    }

    final void tracerResume(int i) {
        // Builds the tracking page name from the tab at pager position i; for example position 1
        // mapped to table index 4 gives "infoComment". It reports package, version code and
        // referer with that name.
        currPageName = "info" + getTabCode(i);
        ContentValues values = new ContentValues();
        values.put("pkg", mApplication.getPackageName());
        values.put("vcd", mApplication.getVersioncode());
        LeApp.setCurrPageName(currPageName);
        values.put("referer", getReferer());
        Tracer.resumePage(currPageName, values);
    }

    @Override
    public void onResume() {
        // Later resumes refresh the title icon. The collect button's clickability is switched off
        // before the favourite query and restored when its result arrives in updateUiAfterLoad.
        LogHelper.d(TAG, "appdetail.onResume()");
        if(!isFirst) {
            titleAdapter.refreshIcon();
            if(clickMode) {
                clickMode = false;
            }
        }
        if (collectButton.isEnabled()) {
            collectButton.setClickable(false);
            new LoadContentTask().execute(CMD_QUERY_COLLECT);
        }
        isFirst = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Ends tracking of the current tab's page while the fragment is paused; updateTabs resumes
        // it.
        tracerPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        LogHelper.d(TAG, "AppDetail_Fragment onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Destroys each tab view and clears both the list and the position map. Fragment fields
        // outlive the view, and updateTabs appends to mPageList, so a recreated view would
        // otherwise get duplicate tabs. Then it unsubscribes from status updates.
        if (mPageList != null) {
            int size = mPageList.size();

            for (int i = 0; i < size; i++) {
                AppDetailAbstractTabView pageView = mPageList.get(i);

                if (pageView != null) {
                    pageView.destroy();
                }
            }
            mPageList.clear();
        }
        mTabTitleMap.clear();

        unregistApp();

        super.onDestroyView();
    }

    private void installApplication(){
        Tracer.userAction("INSTALL", getCurPageName());
        InstallUtil.installByManual(mContext, downloadInfo);
    }

    private void runApplication(){
        Tracer.userAction("PERFORM", getCurPageName());
        DownloadInstallUtil.runApp(mContext, downloadInfo.getPackageName());
    }

    private void pauseDownload(){
        Tracer.userAction("PAUSE", getCurPageName());
        DownloadUtil.pauseDownload(mContext, downloadInfo);
    }

    private void continueDownload(){
        // With a network, the remaining bytes decide whether to prompt: patch or total size minus
        // bytes already fetched. For example, 50,000,000 total with 20,000,000 done leaves
        // 30,000,000 for the size check. Above the threshold off Wi-Fi, a dialog decides. On Wi-Fi
        // it resumes with the default status, and below the threshold with download-now.
        Tracer.userAction("CONTINUE", getCurPageName());
        if (Tool.isNetworkAvailable(mContext)) {
            long downloadSize = 0;
            if (downloadInfo.getSmart() == 1) {//patch
                downloadSize = downloadInfo.getPatchBytes() - downloadInfo.getCurrentBytes();
            } else {
                downloadSize = downloadInfo.getTotalBytes() - downloadInfo.getCurrentBytes();
            }
            if (DownloadUtil.isNeedShow3GDialog(downloadSize)) {//Click_Pause状态下要显示是否继续下载的对话框
                if (!Tool.isWifi(mContext)) {
                    DownloadUtil.showResumeOn3GDialog(mContext, downloadInfo);
                } else {
                    downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                    DownloadHelpers.resumeDownload(mContext, downloadInfo);
                }
            } else {
                downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                DownloadHelpers.resumeDownload(mContext, downloadInfo);
            }
        } else {
            // Without a network the download is still queued, with the default Wi-Fi status.
            downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
            DownloadHelpers.resumeDownload(mContext, downloadInfo);
        }
    }

    private void deleteDownload(){
        // Deletes the download, clears its install path and its cached status for
        // "package#version", and resets the progress bar to zero. When the download manager
        // adapter exists, it also removes the package from that screen's map and list and notifies
        // it.
        Tracer.userAction("DELETE", getCurPageName());
        DownloadUtil.deleteDownload(mContext, downloadInfo);
        downloadInfo.setInstallPath("");
        String packageName = downloadInfo.getPackageName();
        String key = packageName + "#" + downloadInfo.getVersionCode();
        DataModel.removeAppStatusBean(key);

        leTextProgressBar.setPercent("0%");
        leTextProgressBar.setSecondaryProgress(0);
        leTextProgressBar.setProgress(0);
        if (LocalManageData.getDownloadManageAdapter() != null) {
            if (AbstractLocalManager.getDownloadAppMap().containsKey(packageName)) {
                AbstractLocalManager.getDownloadAppMap().remove(packageName);
            }
            List<Application> data = AbstractLocalManager.getDownloadManageList();
            // Breaks right after removing, because continuing a for-each after list.remove can
            // throw ConcurrentModificationException on standard lists.
            for (Application obj : data) {
                if (obj.getPackageName().equals(packageName)) {
                    data.remove(obj);
                    if (LocalManageData.getDownloadManageAdapter() != null) {
                        LocalManageData.getDownloadManageAdapter().postDataSetChanged();
                    }
                    LocalManageTools.sendAppNumChangeBroadcast(mContext,
                            "com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity");
                    break;
                }
            }
        }
    }

    private void downloadApplication(DownloadInfo downloadInfo, AppStatusBean appStatusBean){
        // A price of 0.01 or more sends the user to the paid flow and stops; for example an empty
        // price or "0" downloads free, while "1.99" pays. Otherwise it records a tracking event
        // chosen by status, then adds the download with the same network and size rules as
        // continueDownload, using the full patch or total size.
        LogHelper.e(TAG, "start to download:"+downloadInfo.getPackageName());
        boolean needMoney = false;
        String price = mApplication.getPrice();
        if(!TextUtils.isEmpty(price)){
            double priceValue = Double.valueOf(price);
            if(priceValue>=0.01){
                needMoney = true;
            }
        }
        if (needMoney) {
            DownloadUtil.downloadPayApp(mContext, mApplication,
                    true, false, onPayAppRequestListener, getReferer());
            return;
        }

        ContentValues values = new ContentValues();
        values.put("app", downloadInfo.getPackageName() + "#" + downloadInfo.getVersionCode());
        values.put("cpn", getCurPageName() + "#0");
        values.put("ref", downloadInfo.getReferer());
        String status = appStatusBean.getStatus();
        if (status.equals("下载")||status.equals("下载")) {
            Tracer.userAction("DOWNLOAD", getCurPageName());
            values.put("act", "d");
            Tracer.debugDownload("cD", values);
        } else if (status.equals("更新")) {
            Tracer.userAction("UPDATE", getCurPageName());
            values.put("act", "u");
            Tracer.debugDownload("cD", values);
        } else if (status.equals("省流量更新")) {
            Tracer.userAction("BESTUPDATE", getCurPageName());
            values.put("act", "s");
            Tracer.debugDownload("cD", values);
        }
        if (Tool.isNetworkAvailable(mContext)) {
            long downloadSize = 0;
            if (downloadInfo.getSmart() == 1) {//patch
                downloadSize = downloadInfo.getPatchBytes();
            } else {
                downloadSize = downloadInfo.getTotalBytes();
            }
            if (DownloadUtil.isNeedShow3GDialog(downloadSize)) {//下载状态下要显示是否继续下载的对话框
                if (!Tool.isWifi(mContext)) {
                    DownloadUtil.showDownOn3GDialog(mContext, downloadInfo);
                } else {
                    downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                    DownloadHelpers.addDownload(mContext, downloadInfo, true);
                }
            } else {
                downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                DownloadHelpers.addDownload(mContext, downloadInfo, true);
            }
        } else {
            downloadInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
            DownloadHelpers.addDownload(mContext, downloadInfo, true);
        }
    }

    /**
     * Result callback for the paid flow; it only logs the result code.
     */
    private RequestListener onPayAppRequestListener = new RequestListener() {
        @Override
        public void onResult(int arg0, Object arg1) {
            LogHelper.i(TAG, "PayApp is " + arg0);
        }
    };

    private void collectApp() {

        // Does nothing without a package name and version code. If the user is not logged in, it
        // shows a dialog and starts login, which reruns CMD_COLLECT on success; otherwise it runs
        // CMD_COLLECT directly.
        if (mApplication == null || TextUtils.isEmpty(mApplication.getPackageName())
                || TextUtils.isEmpty(mApplication.getVersioncode())) {
            return;
        }

        // The button stays disabled until the CMD_COLLECT result arrives or the login is
        // cancelled or fails. onResume skips its collect query while the button is disabled.
        collectButton.setEnabled(false);
        boolean loginState = PsAuthenServiceL.checkLogin(mContext);
        if (!loginState) {
            DialogTool.showDialog(mContext, 6);
            login(mContext, CMD_COLLECT);
        } else {
            new LoadContentTask().execute(CMD_COLLECT);
        }
    }

    // 收藏登录验证
    private void login(final Context context, final String curCmd) {
        // On success it shows a toast and runs the command through LeHandler. On "cancel" it only
        // re-enables the collect button. On any other failure it shows an error toast and
        // re-enables the button on the main looper. UI work in the success and error cases is
        // posted, not run inside the callback.
        PsAuthenServiceL.OnAuthenListener listener = new PsAuthenServiceL.OnAuthenListener() {
            @Override
            public void onFinished(boolean result, String reason) {

                if (result) {
                    LeHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.download_toast_login_ok),
                                    Toast.LENGTH_SHORT).show();
                            new LoadContentTask().execute(curCmd);
                        }
                    });
                } else {
                    if ("cancel".equals(reason)) {

                        if (CMD_COLLECT.equals(curCmd)) {
                            collectButton.setEnabled(true);
                        }
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(context,
                                        context.getString(R.string.download_toast_login_error),
                                        Toast.LENGTH_SHORT).show();
                                if (CMD_COLLECT.equals(curCmd)) {
                                    collectButton.setEnabled(true);
                                }
                            }
                        });
                    }
                }
            }
        };
        AccountManager.getInstance().loginEx(context, "store.example", listener);
    }

    private void shareApp() {
        // The share text is built in processData and the chooser opens in updateUiAfterLoad.
        if (mApplication != null) {
            new LoadContentTask().execute(CMD_SHARE);
        }
    }

    private void setClickListener() {
        // Both buttons route to onClick, which tells them apart by view id.
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that come within 500 ms of the previous one. It then rebuilds
        // downloadInfo, which also re-registers the status observer, looks up the status bean for
        // "package#version" and dispatches on its status text and the clicked view.
        if(SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL){
            return ;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        LogHelper.i(TAG, "onClick(viewId:"+ id);
        LeApp.setReferer(getReferer());

        initDownloadInfo();

        if(downloadInfo == null){
            LogHelper.e(TAG, "downloadInfo is null");
        }else{
            String key = downloadInfo.getPackageName() + "#" + downloadInfo.getVersionCode();
            AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
            // 可省流量更新的同版本应用改用增量包下载
            if(AbstractLocalManager.getCanBestUpdateApp().containsKey(downloadInfo.getPackageName())){
                Application canBestUpdateApp = AbstractLocalManager.getCanBestUpdateApp().get(downloadInfo.getPackageName());
                // Applies only when the best-update entry has exactly the same version code as
                // downloadInfo. Then both downloadInfo and the status bean switch to patch mode,
                // with the patch size and the old full size.
                if(downloadInfo.getVersionCode().equals(canBestUpdateApp.getVersioncode())){
                    downloadInfo.setSmart(1);
                    downloadInfo.setPatchBytes(canBestUpdateApp.getPatchSize());
                    appStatusBean.setSmart(1);
                    appStatusBean.setOldTotalBytes(ToolKit.convertLong(canBestUpdateApp.getSize()));
                }
            }

            String status = appStatusBean.getStatus();

            if (id == leTextProgressBar.getId()) {
                Tracer.userAction("progressBar", getCurPageName());
                collectButton.setEnabled(true);

                // Rejects info missing its package, version or URL. The URL is normally filled by
                // the fallback in initDownloadInfo.
                if (!isValidItem(downloadInfo)) {
                    LogHelper.e(TAG, "download info is uncompleted");
                    Toast.makeText(mContext, R.string.info_uncompleted,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (status.equals("安装中")||status.equals("准备中")) {
                    LogHelper.e(TAG, "download info is installing");
                } else if (status.equals("暂停") || status
                        .equals("等待")) {
                    pauseDownload();
                } else if (status.equals("继续")) {
                    continueDownload();
                } else if (status.equals("安装")) {
                    installApplication();
                } else if (status.equals("打开")) {
                    runApplication();
                } else if (status.equals("下载") || status.equals("下载") || status.equals("更新") || status
                        .equals("省流量更新")) {
                    downloadApplication(downloadInfo,appStatusBean);
                } else {
                    LogHelper.e(TAG, "unkonwn status :" + status);
                }
            } else if (id == shareButton.getId()) {//状态为暂停在分享位置显示为删除按钮
                Tracer.userAction("shareButton", getCurPageName());
                if (status.equals("暂停") ||
                        status.equals("等待") ||
                        status.equals("继续")) {
                    deleteDownload();
                } else {
                    Tracer.userAction("Share", getCurPageName());
                    shareApp();
                }
            } else if (id == collectButton.getId()) {
                Tracer.userAction("collectButton", getCurPageName());
                if (status.equals("暂停") || status
                        .equals("等待")) {
                    pauseDownload();
                } else if (status.equals("继续")) {
                    continueDownload();
                } else {
                    collectApp();
                    // collectApp only starts asynchronous work, so hadCollected still holds the
                    // state before the toggle; a collected app means this click is an uncollect.
                    if (hadCollected) {
                        Tracer.userAction("CancelCollect", getCurPageName());
                    } else {
                        Tracer.userAction("Collect", getCurPageName());
                    }
                }
            } else {
                LogHelper.e(TAG, "unkonwn button :" + id);
            }
        }
    }

    private boolean isValidItem(DownloadInfo info) {
        // True only when package name, version code and download URL are all non-empty.
        if (info != null) {
            String packageName = info.getPackageName();
            String versionCode = info.getVersionCode();
            String downloadUrl = info.getDownloadUrl();

            if (!TextUtils.isEmpty(packageName)
                    && !TextUtils.isEmpty(versionCode)) {
                if (!TextUtils.isEmpty(downloadUrl)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void showMenu() {
        // Without a login, reruns the sync command; with a login nothing happens.
        if (!PsAuthenServiceL.checkLogin(getContext())) {
            syncAppDetail();
        }
    }

    public void showMenu(AppGrade5 mAppGrade) {
        // Stores the grade and, when the average is non-empty, writes it to the record and updates
        // the title's rating. Then it runs the login check in showMenu().
        if (mAppGrade != null) {
            appDetail5.setAppGrade(mAppGrade);
            String averageStar = mAppGrade.getAverage();

            if (!TextUtils.isEmpty(averageStar)) {
                appDetail5.setAverageStar(averageStar);
                titleAdapter.refreshRate(averageStar);
            }
        }
        showMenu();
    }

    public void showNextPart(String page) {
        if ("recommend".equals(page)) {
        }
    }

    public void updateTabs() {
        // 更新Tab
        int arrLen = mTabTitleMap.size();
        for (int i = 0; i < arrLen; i++) {
            int titleIndex = mTabTitleMap.get(i);

            if(titleIndex == 0) {
                mPageList.add(getBodyView());

            }else if(titleIndex == 1) {
                mPageList.add(getGameCardView());

            }else if(titleIndex == 2) {
                mPageList.add(getStartegyView());

            }else if(titleIndex == 3) {
                mPageList.add(getActivityView());

            }else if(titleIndex == 4) {
                mPageList.add(getCommentView());

            }else if(titleIndex == 5) {
                mPageList.add(getBoonView());

            }
        }

        // mTargetTab comes from the indices assigned in the mapping loop, or is 0, so it lies
        // within mPageList.
        AppDetailAbstractTabView mTabView=mPageList.get(mTargetTab);
        if(mTabView!=null&&mTabView instanceof IViewLazyLoad) {
            final IViewLazyLoad loader = (IViewLazyLoad)mTabView;
            LeHandler.getInstance().postDelayed(new Runnable(){
                @Override
                public void run(){
                    loader.initForLoad();
                }
            },100);
        }
        mViewPage.setCurrentItem(mTargetTab);

        tracerResume(mTargetTab);
        mTitlePageIndicator.setViewPager(mViewPage, mTargetTab);//可以指定选中的tab
        mTitlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard keeps a position beyond the built tabs from touching tracking or lazy
                // loading.
                if(mPageList!=null&&!mPageList.isEmpty()&&position<mPageList.size()) {
                    tracerPause();
                    AppDetailAbstractTabView mPageView = mPageList.get(position);
                    if (mPageView != null && mPageView instanceof IViewLazyLoad) {
                        final IViewLazyLoad loader = (IViewLazyLoad)mPageView;
                        LeHandler.getInstance().postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                loader.initForLoad();
                            }
                        },100);
                    }
                    tracerResume(position);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private String getTabCode(int i) {
        // Returns the tracking stub for a pager position, or an empty string when the position has
        // no mapping, for example position 3 in a two-tab map.
        int titleIndex = mTabTitleMap.get(i, -1);
        if (titleIndex == -1 || titleIndex > TAB_STUBS.length - 1)
            return "";
        return TAB_STUBS[titleIndex];
    }

    private AppDetailAbstractTabView getBodyView() {
        AppDetailAbstractTabView pageView = new AppDetailBodyView(mContext);
        ((AppDetailBodyView) pageView).setAppDetail(appDetail5, mApplication);
        return pageView;
    }

    private AppDetailAbstractTabView getActivityView() {
        AppDetailAbstractTabView newsView = new AppDetailActivityView(mContext);
        ((AppDetailActivityView) newsView).setPackageName(mApplication.getPackageName());
        return newsView;
    }

    private AppDetailAbstractTabView getStartegyView() {
        AppDetailAbstractTabView mPageView = new AppDetailStrategyView(mContext);
        ((AppDetailStrategyView) mPageView).setPackageName(mApplication.getPackageName());
        return mPageView;
    }

    private AppDetailAbstractTabView getBoonView() {
        // The boon page receives the record's boon URL as the "web.uri.key" extra of an Intent.
        AppDetailAbstractTabView mPageView = new AppDetailBoonView(mContext);
        final Intent intent = new Intent();
        intent.putExtra("web.uri.key", appDetail5.getBoonUrl());
        ((AppDetailBoonView) mPageView).setIntent(intent);
        return mPageView;
    }

    /**
     * 礼包
     */
    private AppDetailAbstractTabView getGameCardView() {
        AppDetailAbstractTabView pageView = new AppDetailGiftBagView(mContext);
        ((AppDetailGiftBagView) pageView).setPackageName(mApplication.getPackageName());
        return pageView;
    }

    private AppDetailAbstractTabView getCommentView() {
        // The comment page gets the app with a null second argument, plus this fragment's referer.
        AppDetailCommentView pageView = new AppDetailCommentView(mContext);
        pageView.setApplication(mApplication,null);
        pageView.setReferer(getReferer());
        return pageView;
    }

    /**
     * Pages come straight from mPageList. instantiateItem adds the prebuilt view and destroyItem
     * only removes it, so each tab view is reused when it scrolls back in. No pager state is saved
     * or restored.
     */
    public class DetialPagerAdapter extends PagerAdapter implements TitleProvider {

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public String getTitle(int titleIndex) {
            // 由于动态API拉取所以在这里动态取
            int realIndex = mTabTitleMap.get(titleIndex, -1);
            if (realIndex == -1) {
                realIndex = titleIndex;
            }
            return TAB_TITLES[realIndex];
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = mPageList.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    private void refreshDownloadStatus() {
        // Does nothing until downloadInfo exists. When the package has a best-update entry with a
        // size, the status bean switches to patch mode, takes that size as its old total, and is
        // stored back under "package#version" before the progress bar is repainted. Any exception
        // is logged.
        if (downloadInfo != null) {
            try {
                String packageName = downloadInfo.getPackageName();
                String versionCode = downloadInfo.getVersionCode();
                String key = packageName + "#" + versionCode;
                AppStatusBean appStatusBean = DataModel.getAppStatusBean(packageName, versionCode);
                Application can = AbstractLocalManager.getCanBestUpdateApp().get(packageName);
                if (can != null) {
                    String applicationSize = can.getSize();
                    if (applicationSize != null) {
                        appStatusBean.setOldTotalBytes(ToolKit.convertLong(applicationSize));
                        appStatusBean.setSmart(1);
                        DataModel.put(key, appStatusBean);
                    }
                }
                StatusManager.setStatus(appStatusBean, leTextProgressBar);
            } catch (Exception e) {
                LogHelper.e(TAG, "refreshDownloadStatus", e);
            }
        }
    }

    // 更新doanloadinfo
    private void initDownloadInfo() {
        // Gets the DownloadInfo for the package and original version code and fills only blank
        // fields from mApplication: the URL fallback, app name, icon, and total bytes when zero
        // (the patch size for smart 1). The referer is always replaced. It ends by re-registering
        // the status observer and marking the fragment initialised.
        if (!TextUtils.isEmpty(originalVersionCode)) {
            downloadInfo = DownloadInfo.getInstance(mApplication.getPackageName(),
                    originalVersionCode);

            if (TextUtils.isEmpty(downloadInfo.getDownloadUrl())) {
                downloadInfo.setDownloadUrl("http://norequest/");
            }

            downloadInfo.setReferer(getReferer() + ";" + LeApp.getSavedReferer());

            if (TextUtils.isEmpty(downloadInfo.getAppName())) {
                downloadInfo.setAppName(mApplication.getName());
            }

            if (TextUtils.isEmpty(downloadInfo.getIconAddr())) {
                downloadInfo.setIconAddr(mApplication.getIconAddr());
            }

            if (downloadInfo.getTotalBytes() == 0) {
                if (downloadInfo.getSmart() == 1) {
                    downloadInfo.setTotalBytes(mApplication.getPatchSize());
                } else {
                    downloadInfo.setTotalBytes(ToolKit.convertLong(mApplication.getSize()));
                }
            }

            resigterOb(downloadInfo);

            isInited = true;
        }

    }

    private boolean resigterOb(DownloadInfo downloadInfo) {
        // Unregisters first, so repeated calls, such as the one on every click, keep a single
        // observer for this fragment.
        unregistApp();
        return registApp(downloadInfo.getPackageName(), downloadInfo.getVersionCode());
    }

}
