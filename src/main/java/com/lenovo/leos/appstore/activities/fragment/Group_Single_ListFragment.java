/*
 * Shows a grouped, checkable list of apps fetched from a category service and lets the user
 * download either the checked apps or every app that still needs downloading. onCreateView binds
 * the views, starts LoadContentTask and registers a receiver for app install and uninstall
 * broadcasts. The task fetches up to 100 apps in the background, buckets them by app type into
 * groupApps, and on the UI thread turns the buckets into header and row items for
 * Group_Single_Adapter. refreshList, refreshDownloadAllButton and the loader all look up each
 * app's status in DataModel by a "package#versioncode" key. Checkbox changes come back through
 * onCheckedSetChanged, which drives the bottom selection bar, and download() totals the batch size
 * before handing the batch to DownloadUtil.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.adapter.Group_Single_Adapter;
import com.lenovo.leos.appstore.adapter.Group_Single_Adapter.Item;
import com.lenovo.leos.appstore.adapter.Group_Single_Adapter.ItemType;
import com.lenovo.leos.appstore.common.mode.OnCheckedSetChangeListener;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every button it wires in onCreateView, so onClick tells them
 * apart by view id, and as the adapter's checked-set listener.
 */
public class Group_Single_ListFragment extends BaseFragment implements OnCheckedSetChangeListener {
    private Context mContext;
    // 对应于layout/app_group_single
    private View view;

    private RelativeLayout hintLine;
    private LinearLayout containerView;
    private Button refreshButton;
    private View errorRefresh;
    private View pageLoading;
    ListView listView;
    // 下载全部
    Button downloadAll;
    // 记录所有app信息,按应用类型分组，
    private LinkedHashMap<String, List<Application>> groupApps = new LinkedHashMap<String, List<Application>>();;
    Group_Single_Adapter adapter;
    private TextView loadingText;
    /**
     * Assigned in doInBackground and read later on the UI thread; while it is still null,
     * onPostExecute treats the load as empty.
     */
    List<Application> listApps;

    private int listSize;

    /**
     * Counts loaded apps whose status is open, install or installing; reset to zero at the start
     * of every load.
     */
    private int runSize;

    private TextView tv;
    // 由参数传入
    private String typeCode = "";
    /**
     * While this is null, refreshList does nothing and refreshDownloadAllButton hides the
     * download-all button.
     */
    private List<Application> dataList = null;
    // 用于区别list的取数据的参数名称，根据传参改变
    private String listType = "subject";

    // 根据传参决定请求类型
    private String code = "";

    private TextView tvDownloadSelectedAllHint;
    private View botttom;
    private Button btnDownloadSelectedAll;
    private Button btnUnSelectedAll;

    /**
     * 监听应用安装和卸载广播，并刷新UI
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Defers the refresh to the handler from LeApp.getMainHandler instead of running it
            // inside onReceive.
            LeApp.getMainHandler().post(refreshList);
        }
    };
    // 所有模块的应用，只对跟自己模块有关的应用刷新。dataList为空，则不处理
    final Runnable refreshList = new Runnable() {
        public void run() {

            if (dataList == null) {
                return;
            }

            if (adapter != null) {
                boolean changed = false;
                for (int i = 0; i < listApps.size(); i++) {
                    Application curApp = listApps.get(i);
                    if (curApp != null) {
                        // The key joins package name and version code, e.g. package "pkg" at
                        // version 42 gives "pkg#42"; doRefresh below uses the same key to find the
                        // row.
                        AppStatusBean bean = DataModel.getAppStatusBean(curApp.getPackageName() + "#" + curApp.getVersioncode());

                        // Using |= instead of || means doRefresh still runs for every app after
                        // the first change, and changed stays true from then on.
                        changed |= adapter.doRefresh(curApp.getPackageName() + "#" + curApp.getVersioncode(), bean.getStatus(),
                                bean.getProgress(), 0, false);
                        // Each app with a nonzero transient status re-checks the download-all
                        // button, so this can run several times in one pass.
                        if (bean.getTransientStatus() != 0) {
                            // 满足下载全部按钮
                            refreshDownloadAllButton();
                        }
                    }
                }
                if (changed) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Retry path: the button stays disabled until a later empty load re-enables it in
        // onPostExecute, while the loading view covers the page.
        if (vId == refreshButton.getId()) {
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.refeshing);
            new LoadContentTask(mContext).execute("");
        } else if (vId == btnDownloadSelectedAll.getId() || vId == R.id.download_selected_all) {
            List<Application> selectApps = adapter.getSelectedApp();
            if (selectApps.size() > 0) {
                download(selectApps);
                adapter.doUnCheckedAll(true);
                LeApp.getMainHandler().post(refreshList);
            }
        } else if (vId == btnUnSelectedAll.getId() || vId == R.id.unselected_all) {
            // Clears every check without starting a download.
            adapter.doUnCheckedAll(false);

        }

    }

    @Override
    public void runAsyncTask() {

    }

    /**
     * doInBackground fetches and groups the apps, then onPostExecute builds the adapter on the UI
     * thread; the two-argument constructor ignores its flag and acts like the one-argument one.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

        private Context context;

        public LoadContentTask(Context context) {
            this.context = context;
        }

        public LoadContentTask(Context context, boolean isMainList) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            boolean isValid = false;
            try {
                // listApps可能有赋值，可能没赋值
                listSize = listApps == null ? 0 : listApps.size();
                pageLoading.setVisibility(View.GONE);
                // The page counts as loaded only when at least one app came back;
                // Tracer.pageLoading records that result in both cases.
                isValid = (listSize != 0);
                if (isValid) {
                    containerView.setVisibility(View.VISIBLE);

                    // 封装应用数据，传递给adapter
                    List<Item> data = new ArrayList<Item>();
                    // Counts app rows only, not group headers: two groups of 3 and 2 apps give 7
                    // items and an index of 5.
                    int index = 0;
                    // 循环遍历groupApps,添加分组信息
                    for (Map.Entry<String, List<Application>> entry : groupApps.entrySet()) {
                        data.add(new Item(ItemType.Group, entry.getKey()));
                        for (Application app : entry.getValue()) {
                            data.add(new Item(ItemType.Normal, app));
                            index++;
                        }
                    }
                    adapter = new Group_Single_Adapter(context, data, 10);

                    adapter.setRefer(getReferer());
                    adapter.setLoadImageByNotify(true);
                    adapter.setOnCheckedSetChangeListener(Group_Single_ListFragment.this);
                    listView.setAdapter(adapter);
                    listView.setDivider(null);

                    // Copied into a final local so the posted Runnable can capture it; posting
                    // runs setSelection after the current UI-thread work that installs the
                    // adapter.
                    final int index2 = index;
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable r = new Runnable() {
                        public void run() {
                            listView.setSelection(index2);
                        }
                    };
                    handler.post(r);

                    // Puts the total app count into the title hint, passes it with a colour string
                    // through Tool.replceHighLight and renders the result as HTML.
                    tv.setText(Html.fromHtml(Tool.replceHighLight(context.getResources().getString(R.string.model_title_hint, listApps.size()),
                            "#e86200")));

                    // 添加一键下载全部的按钮
                    refreshDownloadAllButton();
                    downloadAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // doInBackground copies listApps, so the batch below works on a
                            // snapshot rather than the live list.
                            LeAsyncTask<Void, Void, List<Application>> download = new LeAsyncTask<Void, Void, List<Application>>() {

                                @Override
                                protected List<Application> doInBackground(Void... params) {
                                    List<Application> datalist = new ArrayList<Application>();
                                    datalist.addAll(listApps);
                                    return datalist;
                                }

                                @Override
                                protected void onPostExecute(List<Application> result) {
                                    // Skips everything when no list has loaded or the snapshot is
                                    // empty; otherwise it downloads all apps, refreshes their rows
                                    // and re-checks the download-all button.
                                    if (dataList != null && result != null && !result.isEmpty()) {
                                        download(result);
                                        adapter.doRefreshAll(listApps);
                                        refreshDownloadAllButton();
                                    }
                                }
                            };

                            download.execute();

                        }

                    });
                } else {
                    // An empty or missing list shows the retry view and re-enables its button.
                    errorRefresh.setVisibility(View.VISIBLE);
                    refreshButton.setEnabled(true);
                }
            } catch (Exception e) {
                // Except Report Null pointer
            }
            Tracer.pageLoading(getCurPageName(), getReferer(), isValid);
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                runSize = 0;
                CategoryDataProvidor5 provider = new CategoryDataProvidor5();
                // Requests page 1 with up to 100 items, using listType ("subject" or "top") and
                // the code and typeCode read in onCreateView.
                AppListRequest5.AppListResponse5 response = provider.getAppList(context, 1, 100, listType, typeCode, code);
                listApps = response.getApplicationItemList();
                // dataList holds the last list loaded by this instance of the fragment.
                dataList = listApps;

                DownloadStatusTool.syncDBToMapForSecond(getActivity());

                // The first app of a type creates its bucket and later ones append: types A, B, A
                // give {A: [1st, 3rd], B: [2nd]}.
                for (Application app : listApps) {
                    if (null == groupApps.get(app.getApptype())) {
                        List<Application> apps = new ArrayList<Application>();
                        apps.add(app);
                        groupApps.put(app.getApptype(), apps);
                    } else {
                        groupApps.get(app.getApptype()).add(app);
                    }
                    AppStatusBean bean = DataModel.getAppStatusBean(app.getPackageName() + "#" + app.getVersioncode());

                    // Only the open, install and installing statuses count toward runSize.
                    if (bean.getStatus().equals("打开") || bean.getStatus().equals("安装") || bean.getStatus().equals("安装中")) {
                        runSize++;
                    }
                }
            } catch (Exception e) {
            }
            // Returns true even after an exception; onPostExecute judges success by the size of
            // listApps instead.
            return true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        code = getStringData("code");
        typeCode = getStringData("typeCode");
        // A non-empty typeCode switches the request to the "top" list type; otherwise it stays
        // "subject".
        if(!TextUtils.isEmpty(typeCode)){
            //top模块，接口特殊处理
            listType = "top";
        }
        view = inflater.inflate(R.layout.app_group_single, container, false);
        containerView = (LinearLayout) view.findViewById(R.id.all_container);
        hintLine = (RelativeLayout) view.findViewById(R.id.title_hint);
        listView = (ListView) view.findViewById(R.id.listView);

        errorRefresh = view.findViewById(R.id.refresh_page);
        refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);
        pageLoading = view.findViewById(R.id.page_loading);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);
        tv = (TextView) hintLine.findViewById(R.id.leftHint);
        downloadAll = (Button) hintLine.findViewById(R.id.rightButton);

        botttom = view.findViewById(R.id.bottom);
        btnDownloadSelectedAll = (Button) view.findViewById(R.id.bt_download_selected_all);
        btnDownloadSelectedAll.setOnClickListener(this);

        View bDownloadSelectedAll = view.findViewById(R.id.download_selected_all);
        bDownloadSelectedAll.setOnClickListener(this);

        tvDownloadSelectedAllHint = (TextView) view.findViewById(R.id.download_selected_all_hint);
        // Starts at zero selected with the download button disabled; onCheckedSetChanged enables
        // it once something is checked.
        String hint = String.format(getString(R.string.download_all_selected), 0);
        btnDownloadSelectedAll.setEnabled(false);
        tvDownloadSelectedAllHint.setText(hint);

        btnUnSelectedAll = (Button) view.findViewById(R.id.bt_unselected_all);
        btnUnSelectedAll.setOnClickListener(this);

        View bUnSelectedAll = view.findViewById(R.id.unselected_all);
        bUnSelectedAll.setOnClickListener(this);

        // Starts the first load, then registers for the install and uninstall actions;
        // onDestroyView unregisters, so the receiver lives exactly as long as the view.
        new LoadContentTask(mContext).execute("");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.leos.appstore.intent.action.APP_INSTALLED");
        filter.addAction("com.lenovo.leos.appstore.intent.action.APP_UNINSTALLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.registerReceiver(mReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Re-reads statuses for the download-all button and redraws the rows each time the
        // fragment resumes.
        refreshDownloadAllButton();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Shows the button only if some loaded app has a nonzero transient status and a status of
     * download, update, traffic-saving update or continue; the first match ends the scan.
     */
    final void refreshDownloadAllButton() {
        // 循环判断dataList中有无处于非完成状态的应用来显示下载全部按钮
        if (dataList != null) {
            boolean shouldShow = false;
            for (Application app : dataList) {
                AppStatusBean bean = DataModel.getAppStatusBean(app.getPackageName() + "#" + app.getVersioncode());
                if (bean.getTransientStatus() == 0) {
                    continue;
                }
                String status = bean.getStatus();
                if ("下载".equals(status) || "更新".equals(status) || "省流量更新".equals(status)
                        || "继续".equals(status)) {
                    shouldShow = true;
                    break;
                }
            }
            if (shouldShow) {
                downloadAll.setVisibility(View.VISIBLE);
            } else {
                downloadAll.setVisibility(View.GONE);
            }
        } else {
            downloadAll.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the batch, totals its size per app, then picks a DownloadUtil call based on network
     * state and that total.
     */
    final void download(List<Application> appList) {
        String className = getActivity().getClass().getSimpleName();
        // The user action is traced even when the list is null or empty.
        Tracer.userAction("BATCHDOWNLOAD", className);

        if (appList != null && !appList.isEmpty()) {
            ContentValues batchValues = new ContentValues();
            batchValues.put("cpn", className);
            // "apn" records how many apps are in the batch.
            batchValues.put("apn", String.valueOf(appList.size()));
            Tracer.debugDownload("bD", batchValues);
            long totalSize = 0;
            for (Application app : appList) {
                ContentValues appValues = new ContentValues();
                appValues.put("app", app.getPackageName() + "#" + app.getVersioncode());
                appValues.put("cpn", className + "#0");
                appValues.put("ref", getReferer());
                appValues.put("act", "d");
                Tracer.debugDownload("cD", appValues);

                String pkgName = app.getPackageName();
                // 赋值省流量更新
                if (AbstractLocalManager.getCanBestUpdateApp().containsKey(pkgName)) {
                    Application canBestUpdateApp = AbstractLocalManager.getCanBestUpdateApp().get(pkgName);
                    if (app.getVersioncode().equals(canBestUpdateApp.getVersioncode())) {
                        app.setIsSmart(1);
                        app.setPatchSize(canBestUpdateApp.getPatchSize());
                    }
                }

                // Example: a smart app with a patch size of 2,000,000 plus an app whose size
                // converts to 5,000,000 totals 7,000,000; a size that converts to zero or less
                // falls back to getTotalBytes.
                if (app.getIsSmart() == 1) {// 增量更新
                    totalSize += app.getPatchSize();
                } else {
                    if (Util.convertLong(app.getSize()) > 0) {
                        totalSize += Util.convertLong(app.getSize());
                    } else {
                        totalSize += app.getTotalBytes();
                    }
                }
            }

            // No network queues the batch with mode 2; with a network, a total that needs the
            // mobile-data dialog shows it off Wi-Fi or queues with mode 2 on Wi-Fi, and a smaller
            // total queues with mode 0.
            if (Tool.isNetworkAvailable(mContext)) {
                if (DownloadUtil.isNeedShow3GDialog(totalSize)) {
                    if (!Tool.isWifi(mContext)) {
                        DownloadUtil.showDownOn3GDialog(mContext, appList, 4);
                    } else {
                        DownloadUtil.addBatchDownload(mContext, appList, 4, 2,
                                false);
                    }
                } else {
                    DownloadUtil.addBatchDownload(mContext, appList, 4, 0,
                            false);
                }
            } else {
                DownloadUtil.addBatchDownload(mContext, appList, 4, 2, false);
            }
        }
    }

    @Override
    public void onCheckedSetChanged(int position, boolean isChecked, int size) {
        // Any non-empty selection enables the button, shows the bottom bar and updates the hint
        // with the count.
        if (size > 0) {
            btnDownloadSelectedAll.setBackgroundResource(R.drawable.confirm);
            btnDownloadSelectedAll.setEnabled(true);
            botttom.setVisibility(View.VISIBLE);
            btnUnSelectedAll.setEnabled(size > 0);
            String hint = String.format(getString(R.string.download_all_selected), size);
            tvDownloadSelectedAllHint.setText(hint);

            // Runs only when a row is checked on or near the last visible position, which pulls
            // the list toward that row.
            if (isChecked && position >= listView.getLastVisiblePosition() - 1) {
                LeApp.getMainHandler().post(new Runnable() {
                    public void run() {
                        // The loop ends with i = min(firstVisible + 2, position): with first
                        // visible 10 and position 11 it selects 11, and with position 20 it
                        // selects 12.
                        int i = listView.getFirstVisiblePosition() + 2;
                        for (; i > position;) {
                            i--;
                        }

                        listView.setSelection(i);
                        listView.requestLayout();
                    }
                });
            }
        } else {
            // An empty selection hides the bar and sets the disabled background; the button's
            // enabled state is left as it was.
            btnDownloadSelectedAll.setBackgroundResource(R.drawable.confirm_disable);
            botttom.setVisibility(View.GONE);
        }
    }
}
