/*
 * Shows a screen of recommended apps, built from recommendation data passed in the launching
 * intent, and lets the user download all the listed apps that are not yet installed in one batch.
 * onCreate wires up three buttons and hands the intent data to loadData. loadData picks at most
 * one not-installed app per category and gives them to the group view. refreshInstallAllList then
 * rebuilds the install-all subset and the button label. onClickInstallAll queues that subset for
 * download and ends in traceAndGoHome, which updates the saved counters and opens Main; refer is
 * shared state that loadData rewrites before any download can use it.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.ams.InstallRecommendData;
import com.lenovo.leos.ams.InstallRecommendList;
import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.InstallRecommendGroupView;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.services.RecommendLauncher;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstallRecommendActivityC extends InstallRecommendActivity {
    private static final int MAX_COUNT = 12;
    private static final String TAG = "InstallRecommend";
    /**
     * Base referer; loadData appends the data version to it, and that result is what downloads and
     * trace events carry.
     */
    private static final String referRoot = "magicplus://ptn/other.do?param=essentialAppsList&layout=rotate";
    private static final int VIEW_ID = 10;
    /**
     * Subset of appList whose packages were missing from the local app map at the last refresh; it
     * stays null until refreshInstallAllList runs.
     */
    private List<Application> allInstallList;
    /**
     * List returned by the group view, which can differ from the list loadData built.
     */
    private List<Application> appList;
    private Button btInstallAll;
    private InstallRecommendGroupView group;
    private String refer = referRoot;

    /**
     * Records whether the recommendation should appear again, signals the launcher that this
     * screen is being left, then opens Main; the activity itself is not finished here.
     */
    private void goHome(boolean showAgain) {
        Setting.setRecommendShowAgain(showAgain);
        RecommendLauncher.getInstance().installRecommendLeave();
        startActivity(new Intent(this, Main.class));
    }

    /**
     * Toggles isChecked, shows the matching drawable and passes the new state to setNotShow; when
     * the checkbox view is missing, the state does not change.
     */
    final void onClickCheckbox() {
        if (btClick != null) {
            if (isChecked) {
                btClick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.install_recommend_unchecked, 0, 0, 0);
                isChecked = false;
            } else {
                btClick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.install_recommend_checked, 0, 0, 0);
                isChecked = true;
            }
            setNotShow(isChecked);
        }
    }

    /**
     * Does nothing unless the install-all list has entries, so a screen that never loaded data
     * ignores this click.
     */
    final void onClickInstallAll() {
        String curPageName = getCurPageName();
        Tracer.userAction("essentialAppsClickInstallAll#rotate", curPageName);
        if (allInstallList != null && !allInstallList.isEmpty()) {
            DownloadInfo downloadInfo;
            ContentValues contentValues;
            Application app;
            ContentValues values = new ContentValues();
            values.put("cpn", curPageName);
            values.put("apn", String.valueOf(allInstallList.size()));
            Tracer.debugDownload("bD", values);
            Iterator it = allInstallList.iterator();
            long allSize = 0;
            while (it.hasNext()) {
                app = (Application) it.next();
                downloadInfo = DownloadInfo.getInstance(app.getPackageName(), app.getVersioncode());
                downloadInfo.setDownloadType("d");
                downloadInfo.setReferer(refer);
                contentValues = new ContentValues();
                contentValues.put("app", app.getPackageName() + "#" + app.getVersioncode());
                contentValues.put("cpn", curPageName + "#0");
                contentValues.put("ref", downloadInfo.getReferer());
                contentValues.put("act", "d");
                Tracer.debugDownload("cD", contentValues);
                // Adds the parsed size when it is positive and falls back to getTotalBytes
                // otherwise, so apps of 3 and 0 with 500 total bytes sum to 503.
                allSize = Util.convertLong(app.getSize()) > 0
                            ? (allSize + Util.convertLong(app.getSize()))
                            : (allSize + app.getTotalBytes());
            }
            // The batch mode argument depends on the branch. With no network it is 2. On Wi-Fi it
            // is 2 when the size check asks for the dialog and 0 when it does not. Off Wi-Fi, when
            // the check asks for the dialog, the dialog is shown instead.
            if (Tool.isNetworkAvailable(this)) {
                if (DownloadUtil.isNeedShow3GDialog(allSize)) {
                    if (!Tool.isWifi(this)) {
                        Tracer.userAction("flowProtection");
                        DownloadUtil.showDownOn3GDialog(this, allInstallList, VIEW_ID, refer, null,
                                                        "flowProtectionContinue", "flowProtectionWaitWlan",
                                                        new DownloadUtil.OnDialogCloseListener() {
                                                            @Override
                                                            public void onDialogCloseListener() {
                                                                traceAndGoHome();
                                                            }
                                                        });
                        // Returns early so that leaving the screen and updating the counters
                        // happen only when the dialog closes, through its listener.
                        return;
                    }
                    DownloadUtil.addBatchDownload(this, allInstallList, 10, refer, 2, true);
                } else {
                    DownloadUtil.addBatchDownload(this, allInstallList, 10, refer, 0, true);
                }
            } else {
                DownloadUtil.addBatchDownload(this, allInstallList, 10, refer, 2, true);
            }
            traceAndGoHome();
        }
    }

    /**
     * Checks each app against the current local app map again, so packages installed since
     * loadData are dropped from the batch.
     */
    final void refreshInstallAllList() {
        if (appList != null) {
            Map<String, App> map = AbstractLocalManager.getAllLocalAppMap();
            allInstallList = new ArrayList();
            for (Application app : appList) {
                LogHelper.e(TAG, new StringBuilder(String.valueOf(app.getName()))
                        .append(" | ").append(app.getPackageName())
                        .append(" | ").append(app.getVersioncode()).toString());
                // Only packages absent from the local app map are offered.
                if (map.get(app.getPackageName()) == null) {
                    LogHelper.e(TAG, "Not in local, add to all install list.");
                    allInstallList.add(app);
                }
            }
            int count = allInstallList.size();
            // The label shows the count of apps still to install, for example 7 inserted into the
            // install_all format string.
            String text = String.format(getResources().getString(R.string.install_all), new Object[] { Integer.valueOf(count) });
            btInstallAll.setText(text);
            // 8 is View.GONE, 0 is View.VISIBLE.
            btInstallAll.setVisibility(count == 0 ? 8 : 0);
        }
    }

    /**
     * Expects allInstallList to be non-null. It adds the same count to both the lifetime and the
     * last download totals, and loadData resets the last total to 0 for each new screen.
     */
    final void traceAndGoHome() {
        int count = allInstallList.size();
        Setting.setInstallRecommendDownloadCount(Setting.getInstallRecommendDownloadCount() + count);
        Setting.setInstallRecommendLastDownloadCount(Setting.getInstallRecommendLastDownloadCount() + count);
        ContentValues values = new ContentValues();
        values.put("referer", getRefer());
        Tracer.userAction("installAll", values);
        RecommendLauncher.getInstance().installRecommendLeave();
        startActivity(new Intent(this, Main.class));
    }

    @Override
    protected String getCurPageName() {
        return "essentialApps#rotate";
    }

    @Override
    protected String getRefer() {
        return refer;
    }

    @Override
    protected String getUserActionDontShowAgain() {
        return "essentialAppsClickCancel#rotate";
    }

    @Override
    protected String getUserActionGoHome() {
        return "essentialAppsClickToMain#rotate";
    }

    @Override
    protected void loadData(InstallRecommendData data) {
        // Only data of type 3 is handled; any other type leaves with showAgain set to true.
        if (data.getType() != 3) {
            LogHelper.e(TAG, "data is not TYPE_C!");
            goHome(true);
            return;
        }
        List<InstallRecommendList> list = data.getCategorys();
        // With no categories, the screen leaves and asks not to be shown again.
        if (list == null || list.size() <= 0) {
            goHome(false);
            return;
        }
        // Reset happens only once the data has passed the type and category checks.
        Setting.setInstallRecommendLastDownloadCount(0);
        Map<String, App> map = AbstractLocalManager.getAllLocalAppMap();
        if (map == null) {
            LogHelper.e(TAG, "InstallRecommendActivityC.loadData() could not get local app map!");
            goHome(true);
            return;
        }
        // For example, version 5 gives the root followed by "&version=5".
        refer = new StringBuilder(String.valueOf(referRoot)).append("&version=").append(data.getVersion()).toString();
        InstallRecommendList installRecommendList = new InstallRecommendList();
        // Local list, separate from the appList field, which is assigned from the group view
        // below.
        List appList = new ArrayList();
        // Take the first not-installed app of each category, up to 12 apps
        for (InstallRecommendList listC : list) {
            if (listC == null) {
                continue;
            }
            List<Application> listApp = listC.getList();
            if (listApp == null) {
                continue;
            }
            if (listApp.size() > 0) {
                for (Application app : listApp) {
                    if (app == null) {
                        continue;
                    }
                    // A category adds only its first app whose package is absent locally, and the
                    // break moves on to the next category; a category whose apps are all installed
                    // adds none.
                    if (map.get(app.getPackageName()) == null) {
                        appList.add(app);
                        break;
                    }
                }
            }
            // One app is added per category at most, so the list stops at exactly 12.
            if (appList.size() >= 12) {
                break;
            }
        }
        installRecommendList.setList(appList);
        installRecommendList.setTitleName(TextUtils.isEmpty(data.getTitle()) ? getString(R.string.recommend_title) : data.getTitle());
        // Rows of four, rounded up: 12 apps give (12+3)/4 = 3 rows and 5 apps give 8/4 = 2 rows.
        this.appList = group.setGroupData(installRecommendList, (appList.size() + 4 - 1) / 4, refer);
        // Must follow setGroupData, because it reads the appList field assigned on the line above.
        refreshInstallAllList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_recommend_a);
        // btClick and isChecked are declared in the parent activity.
        btClick = (TextView) findViewById(R.id.checkbox);
        btClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheckbox();
            }
        });
        ((Button) findViewById(R.id.btn_go_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGoHome();
            }
        });
        btInstallAll = (Button) findViewById(R.id.btn_install_all);
        btInstallAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInstallAll();
            }
        });
        group = (InstallRecommendGroupView) findViewById(R.id.group);
        // If the intent or its data is missing, nothing loads and the install-all click stays
        // inert, because allInstallList remains null.
        if (getIntent() == null) {
            LogHelper.e(TAG, "onCreate() intent is null!");
            return;
        }
        // Expects the intent's "data" extra to hold a serialized InstallRecommendData.
        InstallRecommendData data = (InstallRecommendData) getIntent().getSerializableExtra("data");
        if (data == null) {
            LogHelper.e(TAG, "data is null!");
        } else {
            loadData(data);
        }
    }
}
