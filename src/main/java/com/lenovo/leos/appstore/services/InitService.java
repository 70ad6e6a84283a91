/*
 * Runs a one-shot start-up sequence on the IntentService worker thread. It first posts a refresh
 * of local app data to the business handler. When the network is up, it then gets a push ticket,
 * checks in, loads page contents, caches home-page icons unless on 2G, preloads cached views, and
 * schedules a network diagnosis and a splash download through LoadingUtil. The icon pass runs
 * after loadPageContents and reads ApplicationUtils.getPageContents. launchMainPage is a separate
 * static entry point that either hands off to RecommendLauncher or starts Main after a delay.
 */
package com.lenovo.leos.appstore.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.ams.AllPageContentResponse;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.datacenter.db.entity.Featured5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.db.entity.PageContent5;
import com.lenovo.leos.appstore.entry.AppstorePushReceiver;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.utils.ApplicationUtils;
import com.lenovo.leos.appstore.utils.CacheManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class InitService extends IntentService {
    private static final String TAG = "InitService";

    /**
     * The system instantiates the service through this no-argument constructor, and IntentService
     * uses "initAms" as the worker thread's name.
     */
    public InitService() {
        super("initAms");
    }

    public InitService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogHelper.i(TAG, "onHandleIntent @" + Tracer.getTick());
        // Start time for the total cost logged at the end of this method.
        final long t = System.currentTimeMillis();
        Context context = getApplicationContext();
        // Only posts work, so it returns at once and the local refresh runs concurrently on the
        // business handler's thread.
        initLocalManager(context);
        LogHelper.i(TAG, "initLocalManager end @" + Tracer.getTick());

        // When offline, everything below is skipped and only the local refresh from
        // initLocalManager takes place.
        if (Tool.isNetworkAvailable(context)) {
            AppstorePushReceiver.getPushTicket(context, true);
            ApplicationUtils.amsCheckIn(context);
            LogHelper.i(TAG, "amsCheckIn end @" + Tracer.getTick());
            ApplicationUtils.loadPageContents(context);
            LogHelper.i(TAG, "loadPageContents end @" + Tracer.getTick());

            // 预下载主页面图标
            if (!Tool.is2GNetWork()) {
                doCacheForMainPage();
                LogHelper.i(TAG, "doCacheForMainPage end @" + Tracer.getTick());
            }

            CacheManager.preloadCacheViews();

            //发动网络诊断并下载闪屏图片
            LoadingUtil.sendNetworkDiagnosis(context);
            // This call and sendNetworkDiagnosis both only post delayed runnables (20 or 40 s, and
            // 30 s), so this method returns before either of them runs.
            LoadingUtil.loadSplashFromServer(context);
        } else {
            LogHelper.d(TAG, "onHandleIntent Network unavailable.");
        }
        LogHelper.d(TAG, "onHandleIntent cost : " + (System.currentTimeMillis() - t));
        LogHelper.i(TAG, "onHandleIntent end @" + Tracer.getTick());
    }

    /**
     * Walks menus, then their featured lists, then each featured entry's contents, caching icon
     * URLs. Element type "1" caches only the first content's icon and type "2" caches every one,
     * so a "1" entry with 5 contents caches 1 icon and a "2" entry caches 5. Other types are
     * skipped, as are null entries at any level.
     */
    private void doCacheForMainPage() {
        long t = System.currentTimeMillis();
        AllPageContentResponse pageContains = ApplicationUtils.getPageContents();
        if (pageContains == null)
            return;

        List<MenuItem5> menuItem5Lists = pageContains.getItemList();
        MenuItem5 currMenu;
        List<Featured5> selectedApps;
        List<PageContent5> images;
        Featured5 featured;
        PageContent5 appDetail;
        int featureSize;
        int menuCount = menuItem5Lists.size();
        // Any exception ends the whole pass silently, leaving the remaining icons uncached, but
        // the cost is still logged.
        try {
            for (int i = 0; i < menuCount; i++) {
                currMenu = menuItem5Lists.get(i);
                if (currMenu == null) continue;
                selectedApps = currMenu.getFeaturdList();
                if (selectedApps == null) continue;
                featureSize = selectedApps.size();
                for (int j = 0; j < featureSize; j++) {
                    featured = selectedApps.get(j);
                    if (featured == null) continue;
                    images = featured.getContents();
                    if (images == null) continue;
                    final String elementType = featured.getElementType();
                    final int contentSize = images.size();
                    if ("1".equals(elementType)) {
                        for (int k = 0; k < contentSize && k < 1; k++) {
                            appDetail = images.get(k);
                            if (appDetail == null) continue;
                            String imageUrl = appDetail.getIconPath();
                            if (imageUrl != null) ImageUtil.cacheDrawable(imageUrl);
                        }
                    } else if ("2".equals(elementType)) {
                        for (int k = 0; k < contentSize; k++) {
                            appDetail = images.get(k);
                            if (appDetail == null) continue;
                            String imageUrl = appDetail.getIconPath();
                            if (imageUrl != null) ImageUtil.cacheDrawable(imageUrl);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        LogHelper.d(TAG, "doCacheForMainPage(cost : " + (System.currentTimeMillis() - t));
    }

    /**
     * The Runnable captures the application context passed in from onHandleIntent.
     */
    private void initLocalManager(final Context context) {
        LeApp.getBusiness0Handler().post(new Runnable() {

            @Override
            public void run() {
                LocalManageDataLoad.refresh(context, "Init", false);
            }
        });
    }

    /**
     * If RecommendLauncher wants the recommend screen, both times go to it and nothing else
     * happens. Otherwise Main is started on the main handler after delayTime ms, and extraTime is
     * not used.
     */
    public static void launchMainPage(final Context context, final long delayTime, final long extraTime) {
        RecommendLauncher rl = RecommendLauncher.getInstance();
        if (rl.isLaunchRecommend()) {
            rl.launchRecommend(context, delayTime, extraTime);
        } else {
            LeApp.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent sintent = new Intent();
                    sintent.setClass(context, Main.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
                    // Activity.
                    sintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_FROM_BACKGROUND);
                    sintent.putExtra("startFrom", "launcher");
                    sintent.putExtra("delayTime", delayTime);
                    context.startActivity(sintent);
                    LogHelper.i(TAG, "launchMainPage end @" + Tracer.getTick());
                }
            }, delayTime);
        }
    }
}
