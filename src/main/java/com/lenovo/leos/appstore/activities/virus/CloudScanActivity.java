/*
 * Runs a cloud check of the apps installed on the device and shows the outcome as a score with a
 * grouped list of risky apps. A tap on the header button moves a small state machine from init to
 * prepare. In prepare, a background thread hashes each installed APK and builds one request per
 * app. The handler then switches to scanning, and LoadContentTask sends the requests, waits out a
 * two-second minimum and hands the score to displayCloudScanResult, which builds the list and
 * posts it back through the handler. Every hop carries the flag value taken at scan start, and
 * results whose flag no longer matches are dropped. A receiver keeps the list in step with later
 * installs and removals, and a second header button opens, resumes or offers to download a
 * separate security app.
 */
package com.lenovo.leos.appstore.activities.virus;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.CloudScanDangerAppRequest;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.adapter.AppCloudScanAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.db.entity.AppProperty;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerRequest;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResult;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResultCollection;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResultFunction;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppDetailDataResult5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.SHA1Util;
import com.lenovo.leos.appstore.utils.SignatureUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen state lives in state, which only switchStatus assigns, and in flag, the token of the
 * current scan. A flag of 0 means no scan is running, and the negative flag used by the
 * notification path passes every token check.
 */
public class CloudScanActivity extends BaseFragmentActivity{
    private static final String TAG = "CloudScanActivity";
    /**
     * Advice values compared against and written into CloudDangerResultFunction. A replace advice
     * is turned into uninstall once the replacement app is already installed, and back into
     * replace when that app is removed.
     */
    public static final String DANGER_ADVICE_REPLACE = "replace";
    public static final String DANGER_ADVICE_UNINSTALL = "uninstall";
    private static final String ACTION_REPLACE = "replace";
    private static final String ACTION_UNINSTALL = "uninstall";

    private static final int STATE_INIT = 0;
    private static final int STATE_PREPARE = 1;
    private static final int STATE_SCANNING = 2;
    private static final int STATE_SCAN_OVER_VIRUS = 3;
    private static final int STATE_SCAN_OVER_SAFE = 4;
    private static final int STATE_SCAN_OFFLINE = 6;
    /**
     * Current screen state. switchStatus ignores a request for the state already set, so asking
     * for STATE_PREPARE twice starts only one scan.
     */
    int state = STATE_INIT;
    /**
     * Set when the activity opens with a score from a notification. The result handler then swaps
     * the begin image for the scan image itself, because that path never passes through
     * STATE_PREPARE.
     */
    boolean isFromNotify = false;
    /**
     * Token of the running scan: set to the current time when a scan starts, and to 0 on cancel or
     * offline. Results carrying a non-negative token different from this one are thrown away, so a
     * cancelled scan never overwrites the screen.
     */
    long flag = 0;
    /**
     * Progress shown while scanning. It creeps toward 100 but stops at 99; see the ticker in
     * switchStatus.
     */
    int scanning_progress_percent = 0;
    /**
     * Message codes for handler. REQUEST_DATA_INIT_OVER carries the request list built by
     * doPrepareCloudScan in obj. REQUEST_DATA_RETURN carries the risky app count in arg1 and the
     * score in arg2.
     */
    private static final int REQUEST_DATA_RETURN = 0;
    private static final int REQUEST_DATA_INIT_OVER = 1;
    /**
     * Bundle key under which every message carries the flag of the scan that produced it.
     */
    private static final String KEY_REQUEST_FLAG = "key_request_flag";

    AppCloudScanAdapter scanAdapter;
    /**
     * Rows for the result list: one Group item per result collection, with the collection name as
     * its data, followed by one Normal item per CloudDangerResult. Built in displayCloudScanResult
     * and edited in place by the receiver.
     */
    volatile List<AppCloudScanAdapter.Item> mItems;
    Context mContext;
    TextView cloud_scanning_progress_hint;
    ImageView cloud_scan_begin_img;
    ImageView cloud_scan_img;
    TextView cloud_scan_middle_text;
    TextView cloud_scan_result_score_text;
    ListView listview;

    /**
     * Created with no looper argument while the activity is constructed, so it runs on the main
     * thread. The prepare thread and the delayed result runnable reach the views only through it.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            long flag = 0;
            switch(msg.what){
            case REQUEST_DATA_RETURN:
                flag = msg.getData().getLong(KEY_REQUEST_FLAG, 0);
                // A negative flag comes from the notification path and is always accepted. Any
                // other value must equal the current token, so messages from a cancelled or
                // replaced scan stop here.
                if(flag >= 0 && flag != CloudScanActivity.this.flag) {
                    return;
                }
                // When opened from a notification, the header is still in its init layout. The
                // begin image is therefore hidden and the scan image shown before the result state
                // is applied.
                if(isFromNotify){
                    cloud_scan_begin_img.setVisibility(View.INVISIBLE);
                    cloud_scan_middle_text.setText(R.string.cloud_scan_scaning_text);
                    cloud_scan_img.setVisibility(View.VISIBLE);
                }
                // switchStatus must run first: it sets the rotating circle image, which the score
                // branches below then replace for scores under 100.
                switchStatus(STATE_SCAN_OVER_VIRUS);
                // arg1 is the number of Normal rows counted in displayCloudScanResult. The
                // formatted text goes through Tool.replceHighLight with a colour and is then
                // parsed as HTML, so any markup in it renders as styling.
                String middle_text = getString(R.string.cloud_scan_result_text, msg.arg1);
                Spanned applyHint = Html.fromHtml(Tool.replceHighLight(middle_text, "#e63737"));
                cloud_scan_middle_text.setText(applyHint);

                int mScore = msg.arg2;
                String mScoreStr = getString(R.string.cloud_scan_score_text, msg.arg2);
                // Score bands: exactly 100 keeps the image and uses the high colour, 61 to 99 use
                // the yellow image, and 60 or below use red. For example, 75 is yellow and 60 is
                // red.
                if(mScore == 100){
                    cloud_scan_result_score_text.setTextColor(getResources().getColor(R.color.cloud_scan_high_score_color));
                }else if(mScore > 60){
                    cloud_scan_img.setImageResource(R.drawable.cloud_scan_yellow);
                    cloud_scan_result_score_text.setTextColor(getResources().getColor(R.color.cloud_scan_middle_score_color));
                }else{
                    cloud_scan_img.setImageResource(R.drawable.cloud_scan_red);
                    cloud_scan_result_score_text.setTextColor(getResources().getColor(R.color.cloud_scan_low_score_color));
                }

                cloud_scan_result_score_text.setText(mScoreStr);
                cloud_scan_result_score_text.setVisibility(View.VISIBLE);
                // A new adapter is built over the new mItems for each result. The receiver later
                // calls notifyDataSetChanged on this adapter after editing mItems in place.
                scanAdapter = new AppCloudScanAdapter(mContext, mItems);
                listview.setAdapter(scanAdapter);
                break;
            case REQUEST_DATA_INIT_OVER:
                flag = msg.getData().getLong(KEY_REQUEST_FLAG, 0);
                if(flag >= 0 && flag != CloudScanActivity.this.flag) {
                    return;
                }
                // The request list built on the prepare thread. Switching to scanning before the
                // task starts keeps the progress ticker alive, since it runs only in prepare or
                // scanning.
                List<CloudDangerRequest> requestData = (List<CloudDangerRequest>) msg.obj;
                switchStatus(STATE_SCANNING);
                doStartCloudScan(requestData , flag);
                break;
            }
        }

    };

    /**
     * Moves the screen to a new state and updates the header views to match. Entering
     * STATE_PREPARE also starts the progress ticker and the prepare thread, so this is the only
     * place a scan begins.
     */
    final void switchStatus(int status){
        if(status == state) {
            return;
        }
        state = status;
        switch(state){
        case STATE_INIT:
            cloud_scan_begin_img.setVisibility(View.VISIBLE);
            cloud_scan_begin_img.setImageResource(R.drawable.cloud_scan_begin);
            cloud_scan_middle_text.setText(R.string.cloud_scan_init_text);
            cloud_scan_img.setVisibility(View.GONE);
            cloud_scanning_progress_hint.setVisibility(View.GONE);
            cloud_scan_result_score_text.setVisibility(View.GONE);
            cloud_scan_btn.setText(R.string.cloud_scan_btn_init_text);
            break;
        case STATE_PREPARE:
            cloud_scan_begin_img.setVisibility(View.INVISIBLE);
            cloud_scan_middle_text.setText(R.string.cloud_scan_scaning_text);
            cloud_scan_img.setVisibility(View.VISIBLE);
            cloud_scanning_progress_hint.setVisibility(View.VISIBLE);
            cloud_scan_img.setImageResource(R.drawable.cloud_scanning);
            // Resets both the shown and the stored progress, so a retry starts again from zero.
            cloud_scanning_progress_hint.setText("0%");
            scanning_progress_percent = 0;
            // Progress ticker, re-posted every 300 ms while the state is prepare or scanning; it
            // stops re-posting once the state leaves them. Each tick adds a share of the remaining
            // gap, falling back to smaller divisors while the larger ones give 0.
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    if(state != STATE_PREPARE && state != STATE_SCANNING) {
                        return ;
                    }
                    // Example: at 0 the gap is 100 and the step is 2. At 51 the gap of 49 gives 0
                    // for /50 and 2 for /20. At 98 only /2 yields 1, reaching 99. At 99 every
                    // divisor gives 0, so the display holds at 99% until a result arrives.
                    int deta = 100 - scanning_progress_percent;
                    int step = deta/50;
                    if(step == 0) {
                        step = deta/20;
                    }
                    if(step == 0) {
                        step = deta/10;
                    }
                    if(step == 0) {
                        step = deta/5;
                    }
                    if(step == 0) {
                        step = deta/2;
                    }
                    scanning_progress_percent += step;
                    cloud_scanning_progress_hint.setText(scanning_progress_percent+"%");
                    LeApp.getMainHandler().postDelayed(this, 300);
                }

            };
            LeApp.getMainHandler().postDelayed(r, 300);
            cloud_scan_btn.setText(R.string.cloud_scan_btn_pase_text);

            // New token for this scan, plus the start time that LoadContentTask uses to keep the
            // animation on screen for at least two seconds.
            flag = System.currentTimeMillis();
            timeStamp = System.currentTimeMillis();
            doPrepareCloudScan(this, flag);
            break;
        // No view changes here: the prepare visuals and the progress ticker carry on until a
        // result state is entered.
        case STATE_SCANNING:
            break;
        // Result layout for risky apps: the middle text wraps its content and the button is
        // hidden, so neither a rescan nor a share is offered from this state.
        case STATE_SCAN_OVER_VIRUS:
            cloud_scanning_progress_hint.setVisibility(View.GONE);
            cloud_scan_result_score_text.setVisibility(View.VISIBLE);
            cloud_scan_img.setImageResource(R.drawable.cloud_scan_circle_rotate);
            ViewGroup.LayoutParams lp = cloud_scan_middle_text.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            cloud_scan_middle_text.setLayoutParams(lp);
            cloud_scan_btn.setVisibility(View.GONE);
            break;
        // Full score: the list is cleared and the button becomes the share button handled in
        // onClick.
        case STATE_SCAN_OVER_SAFE:
            cloud_scanning_progress_hint.setVisibility(View.GONE);
            cloud_scan_result_score_text.setTextColor(getResources().getColor(R.color.cloud_scan_high_score_color));
            cloud_scan_result_score_text.setText(R.string.cloud_scan_hundred_score_text);
            cloud_scan_result_score_text.setVisibility(View.VISIBLE);
            cloud_scan_middle_text.setText(R.string.cloud_scan_over_safe_text);
            cloud_scan_img.setImageResource(R.drawable.cloud_scan_green);
            cloud_scan_btn.setVisibility(View.VISIBLE);
            cloud_scan_btn.setText(R.string.cloud_scan_btn_show_text);
            listview.setAdapter(null);
            break;
        // Shown when the network is missing or the scan failed. The button becomes retry, and
        // onClick moves from here back to STATE_PREPARE.
        case STATE_SCAN_OFFLINE:
            cloud_scanning_progress_hint.setVisibility(View.GONE);
            cloud_scan_begin_img.setVisibility(View.VISIBLE);
            cloud_scan_begin_img.setImageResource(R.drawable.cloud_scan_offline);
            cloud_scan_middle_text.setText(R.string.cloud_scan_offline_text);
            cloud_scan_img.clearAnimation();
            cloud_scan_img.setVisibility(View.GONE);
            cloud_scan_result_score_text.setVisibility(View.GONE);
            cloud_scan_btn.setText(R.string.cloud_scan_btn_retry_text);
            break;
        }
    }

    /**
     * Background check for a separate security app. doInBackground returns a code that
     * onPostExecute turns into UI. 0 means the app was launched, or an install or resume was
     * started. 1 means it is in the download list in some other state. 2 means it is not in the
     * list at all. 3 means resuming on mobile data needs the user to confirm first.
     */
    protected class CheckDownloadTask extends LeAsyncTask<String, Void, Integer> {

        Context mContext = null;
        /**
         * Package that this task looks up, launches or resumes.
         */
        final String pkgname = "com.lenovo.safecenter";
        /**
         * Download record of the found app, kept so onPostExecute can show the mobile-data resume
         * dialog for it when the result is 3.
         */
        DownloadInfo di = null;

        CheckDownloadTask(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            boolean isInstalled = false;
            PackageInfo pInfo = null;
            try {
                // NameNotFoundException means the app is not installed. It is swallowed so the
                // flow falls through to the download list.
                pInfo = mContext.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);
                if (pInfo != null)
                    isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Installed: the app is launched and result 0 shows nothing more.
            if(isInstalled){
                DownloadInstallUtil.runApp(mContext, pkgname);
                return 0;
            } else {
                // Uses the cached download list. If that is empty, the list is loaded from the
                // local store and cached for later callers.
                List<Application>  list = AbstractLocalManager.getDownloadManageList();
                if (list.isEmpty()) {
                    list = LocalManageDataLoad.getDownloadManageData(mContext);
                    AbstractLocalManager.setDownloadManageList(list);
                }

                Application app = null;
                if(list != null){
                    // Keeps the first entry with the package name; later duplicates are ignored
                    // once app is set.
                    for(int i = 0;i<list.size();++i){
                        Application item = list.get(i);
                        if(pkgname.equals(item.getPackageName()) && app == null){
                            app = item;
                        }
                    }
                }

                if (app != null) {
                    // Status stays 0 when DataModel has no status bean. In that case only the
                    // DownloadInfo control and hand-pause flags can pick the resume branch;
                    // otherwise the result is 1.
                    int Downloadstatus = 0;
                    AppStatusBean appStatus = DataModel.getAppStatusBean(app.getPackageName(), app.getVersioncode());
                    if (appStatus != null) {
                        Downloadstatus = appStatus.getIntStatus();
                    }
                    di = DownloadInfo.getInstance(app.getPackageName(), app.getVersioncode());

                    // A finished download is installed straight from its stored install path.
                    if (Downloadstatus == DownloadInfo.DOWNLOAD_COMPLETE) {
                        InstallHelper.install(mContext, di.getInstallPath(), di.getPackageName(), di.getVersionCode(), false);
                    } else if (Downloadstatus == DownloadInfo.DOWNLOAD_PAUSE || (di.getDownloadControl() == 1
                            && di.getHandpause() == 1)) {
                        Tracer.userAction("CONTINUE", getCurPageName());
                        // With network, a download large enough to need the mobile-data prompt
                        // resumes only on Wi-Fi; on mobile data it returns 3 so the user is asked
                        // first. Smaller downloads resume at once with DOWNLOAD_NOW. Without
                        // network, the download is resumed with the default Wi-Fi status.
                        if (Tool.isNetworkAvailable(mContext)) {
                            if (DownloadUtil.isNeedShow3GDialog(di.getTotalBytes())) {
                                if (Tool.isWifi(mContext)) {
                                    di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                                    DownloadHelpers.resumeDownload(mContext, di);
                                } else {
                                    return 3;
                                }
                            } else {
                                di.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                                DownloadHelpers.resumeDownload(mContext, di);
                            }
                        } else {
                            di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                            DownloadHelpers.resumeDownload(mContext, di);
                        }
                    }  else {
                        return 1;
                    }
                } else {
                    return 2;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Result 0 needs no UI and skips the super call. Each non-zero code maps to one hint:
            // a toast for 1, the download offer dialog for 2, and the mobile-data resume dialog
            // for 3.
            if (result != 0) {
                if (1 == result) {
                    Toast.makeText(mContext, R.string.hint_lesafe_downloading, Toast.LENGTH_SHORT).show();
                }
                if (2 == result) {
                    showDownloadDialog(mContext, pkgname);
                }
                if(3 == result){
                    if(di != null){
                        DownloadUtil.showResumeOn3GDialog(mContext, di, getCurPageName());
                    }
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Asks before downloading the app. The dialog cannot be cancelled by back or an outside touch,
     * and only the OK button calls download.
     */
    private void showDownloadDialog(final Context context, final String pkgname) {
        AlertDialog builder = new AlertDialog.Builder(context).setIcon(null).setTitle(R.string.dialog_appname)
                .setMessage(R.string.scan_virus_dialog_message)
                .setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int arg) {
                        dlg.dismiss();
                        download(context, pkgname);
                    }
                }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int arg) {
                        dlg.dismiss();
                    }
                }).create();
        builder.show();
    }

    /**
     * Fetches the app detail over HTTP on the business handler and builds a DownloadInfo from its
     * version code, icon, name and size, then passes it to checkDownload. If no detail comes back,
     * a failure toast is posted to the main thread, because this runnable does not run there.
     */
    final void download(final Context context, final String pkgname) {

        LeApp.getBusiness0Handler().post(new Runnable() {

            @Override
            public void run() {
                DownloadInfo di = null;
                Application app = new Application();
                app.setPackageName(pkgname);
                AppDetail5 detail = getAppDetail(app);
                if (detail != null) {
                    di = DownloadInfo.getInstance(pkgname, detail.getVersioncode());
                    di.setIconAddr(detail.getIconAddr());
                    di.setAppName(detail.getName());
                    // The detail's size string is read as a decimal byte count; checkDownload uses
                    // it to decide on the mobile-data prompt.
                    di.setTotalBytes(Long.parseLong(detail.getSize()));
                }
                if (di != null) {
                    // Fields set before handing over: an empty install path, a fixed download URL
                    // and referer, and the default Wi-Fi status, which checkDownload may then
                    // change.
                    di.setInstallPath("");
                    di.setDownloadUrl("http://norequest/");
                    di.setReferer("magicplus://ptn/page.do?param=settings");
                    di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                    checkDownload(context, di);
                } else {
                    LeApp.getMainHandler().post(new Runnable() {
                        @Override
                        public void run(){
                            Toast.makeText(mContext, R.string.hint_lesafe_download_init_fail, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Queues a new download and chooses its Wi-Fi status. With network, a download that needs the
     * mobile-data prompt goes ahead with the default status on Wi-Fi; on mobile data it shows the
     * confirmation dialog and queues nothing here. Smaller downloads get DOWNLOAD_NOW. Without
     * network, the download is added with the default status.
     */
    final void checkDownload(Context context, DownloadInfo di) {
        if (Tool.isNetworkAvailable(mContext)) {
            if (DownloadUtil.isNeedShow3GDialog(di.getTotalBytes())) {
                if (Tool.isWifi(mContext)) {
                    di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                } else {
                    DownloadUtil.showDownOn3GDialog(mContext, di);
                    return;
                }
            } else {
                di.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
            }
            DownloadHelpers.addDownloadForNew(mContext, di, true);
        } else {
            di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
            DownloadHelpers.addDownloadForNew(context, di, true);
        }
    }

    /**
     * Blocking HTTP lookup of the app detail. It returns null unless the response code is 200 and
     * an app is present, so callers run it off the main thread and must handle null.
     */
    final AppDetail5 getAppDetail(final Application app){
        CategoryDataProvidor5 provider = new CategoryDataProvidor5();
        AppDetail5 result = null;

        final AppDetailDataResult5 appInfoResult = provider.getAppDetailForPartResult5FromHttp(mContext, app);

        if (appInfoResult.getCode() == 200 && appInfoResult.getApp() != null) {
            result = appInfoResult.getApp();
        }

        return result;
    }

    /**
     * Sends the prepared requests to the cloud scan service, fills in local app names, and waits
     * out the minimum animation time in the background. It then shows the result or the offline
     * state. currentFlag is the token of the scan that started it; displayCloudScanResult checks
     * it.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

        private Context mContext;
        private long currentFlag = 0;
        private List<CloudDangerResultCollection> resultCollection;
        private String score;
        private List<CloudDangerRequest> requestData;
        public LoadContentTask(long flag, Context context, List<CloudDangerRequest> requestDataActual) {
            mContext = context;
            requestData = requestDataActual;
            currentFlag = flag;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;

            // An empty request list counts as a failure and leads to the offline state.
            if (requestData == null || requestData.isEmpty()) {
                return false;
            }

            AppDataProvidor provider = new AppDataProvidor();
            // The device's root status is sent along with the requests.
            CloudScanDangerAppRequest.CloudScanDangerAppResponse response = provider.cloudScanDangerApks(mContext, requestData, Util.isRootSystem());
            resultCollection = response.getResultCollection();
            // Reports success as S or F, together with the tracer number from the response.
            Tracer.cloudScanResult(response.getIsSuccess() ? "S" : "F", response.getResultTracerNum());
            // Each flagged result gets its app name from Tool.getAppName for its package, before
            // the list is built on the main thread.
            for (CloudDangerResultCollection item:resultCollection){
                List<CloudDangerResult> tmpList = item.getCollection();
                for (CloudDangerResult result_item:tmpList){
                    String tmpName = Tool.getAppName(mContext, result_item.getPackageName());
                    result_item.setAppName(tmpName);
                }
            }
            score = response.getScanScore();

            // Keep the scanning animation visible for at least two seconds
            long deta = System.currentTimeMillis() - timeStamp;
            // Example: if the response arrives 700 ms after the scan started, the thread sleeps
            // 1300 ms. The loop measures again after each sleep, so an early wake-up sleeps again.
            while(deta < 2000) {
                try {
                    Thread.sleep(2000-deta);
                } catch(InterruptedException e) {

                }
                deta = System.currentTimeMillis() - timeStamp;
            }
            // The outcome is the response's success flag; the score and collections stored above
            // are used only when it is true.
            result = response.getIsSuccess();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                // displayCloudScanResult parses the score with Integer.parseInt, which throws on a
                // non-numeric score. The catch below logs that and shows the offline state with a
                // retry instead of letting it reach the UI thread.
                if (result) {
                    displayCloudScanResult(currentFlag, score, resultCollection);
                } else {
                    switchStatus(STATE_SCAN_OFFLINE);
                }
            }catch(Exception e){
                LogHelper.d(TAG,e.getMessage());
                switchStatus(STATE_SCAN_OFFLINE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }


    /**
     * Starts LoadContentTask for the scan identified by flag; the same flag later decides whether
     * its result is shown.
     */
    final void doStartCloudScan(List<CloudDangerRequest> requestData, long flag){
        LoadContentTask task = new LoadContentTask(flag, mContext, requestData);
        String[] params = {"CloudScanDangerApps"};
        task.execute(params);
    }

    /**
     * Shows a result for the current scan, or for a notification (negative flag); any other flag
     * is ignored. A score of 100 goes straight to the safe state. Any other score builds mItems
     * after a two-second delay and sends it to handler as REQUEST_DATA_RETURN, where the flag is
     * checked again.
     */
    public void displayCloudScanResult(final long currentFlag, final String score,final List<CloudDangerResultCollection> resultCollection){
        if(currentFlag < 0 || currentFlag == flag){
            if(100 == Integer.parseInt(score)){
                switchStatus(STATE_SCAN_OVER_SAFE);
                return;
            }
            Runnable r = new Runnable(){

                @Override
                public void run() {
                    mItems = new ArrayList<AppCloudScanAdapter.Item>();
                    int riskAppCount = 0;
                    for(CloudDangerResultCollection collection : resultCollection) {
                        AppCloudScanAdapter.Item group_item = new AppCloudScanAdapter.Item(AppCloudScanAdapter.ItemType.Group, collection.getName());
                        mItems.add(group_item);
                        for(CloudDangerResult result : collection.getCollection()) {
                            // Only the first function entry of each result is read and adjusted.
                            CloudDangerResultFunction actionInfo = result.getFunction().get(0);
                            // A replace advice becomes uninstall when the suggested replacement is
                            // already installed and is a different package from the flagged app.
                            if (AbstractLocalManager.getLocalApp(actionInfo.getReplacePackageName()) != null
                                    && DANGER_ADVICE_REPLACE.equals(actionInfo.getAdvice())
                                    && !result.getPackageName().equals(actionInfo.getReplacePackageName())) {
                                actionInfo.setAdvice(DANGER_ADVICE_UNINSTALL);
                                actionInfo.setAdviceName(getString(R.string.cloud_scan_unstall_name_text));
                            }
                            AppCloudScanAdapter.Item item = new AppCloudScanAdapter.Item(AppCloudScanAdapter.ItemType.Normal, result);
                            mItems.add(item);
                            // Only Normal items are counted. For two collections holding 3 apps
                            // and 1 app, mItems has 6 rows and riskAppCount is 4.
                            riskAppCount++;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong(KEY_REQUEST_FLAG, currentFlag);
                    // arg1 carries the risky count and arg2 the parsed score; the flag travels in
                    // the bundle for the handler's token check.
                    Message msg = Message.obtain(handler, REQUEST_DATA_RETURN, riskAppCount, Integer.parseInt(score));
                    msg.setData(bundle);
                    msg.sendToTarget();
                }
            };
            handler.postDelayed(r, 2000);
        }
    }

    /**
     * Start time of the current scan, written in switchStatus on the main thread and read by
     * LoadContentTask in the background.
     */
    private long timeStamp = 0;
    /**
     * Builds one CloudDangerRequest per installed app on a new thread and sends the list to
     * handler as REQUEST_DATA_INIT_OVER with the scan token. SHA-1 values are cached in the local
     * database. After the message is sent, new hashes and hashes that changed are written back.
     */
    private void doPrepareCloudScan(Context context, final long currentFlag) {
        final List<CloudDangerRequest> requestData = new ArrayList<CloudDangerRequest>();
        final Context appContext = context;
        Thread init_thread = new Thread(new Runnable(){

            @Override
            public void run() {
                // Copies the installed list into a new list, so the loop walks a fixed set of
                // apps.
                List<Application> appList = new ArrayList<Application>(AbstractLocalManager.getHasInstalledList());
                AppDataProvidor provider = new AppDataProvidor();
                List<AppProperty> localProperty = provider.queryAllAppSHA1(appContext);
                List<AppProperty> newProperties = new ArrayList<AppProperty>();
                List<AppProperty> updateProperties = new ArrayList<AppProperty>();
                HashMap<String, AppProperty> map = new HashMap<String, AppProperty>();
                // Cached properties keyed by package name; if two rows share a package name, the
                // later one wins.
                if(localProperty != null){
                    for (AppProperty a : localProperty) {
                        map.put(a.getPackageName(), a);
                    }
                }
                for (Application item : appList) {
                    // Stops as soon as the scan is cancelled or replaced. In that case no message
                    // is sent and no hashes are written to the database.
                    if (currentFlag >= 0 && currentFlag != flag) {
                        return;
                    }
                    CloudDangerRequest request = new CloudDangerRequest();
                    String sha1 = null;
                    AppProperty tmp = map.get(item.getPackageName());
                    // The cached hash is reused only for property type 0 and when isMatch accepts
                    // the app; otherwise it is computed again from the APK file.
                    if (tmp != null && tmp.getPropertyType() == 0
                            && tmp.isMatch(item)) {
                        sha1 = tmp.getProperty();
                    }
                    // A freshly computed hash goes to newProperties if there was no cached row,
                    // and to updateProperties if the cached row did not match. An empty hash is
                    // still sent in the request but is not stored.
                    if (TextUtils.isEmpty(sha1)) {
                        sha1 = SHA1Util.sha1Sum(item.getApkFilePath());
                        AppProperty ap = new AppProperty(item, 0, sha1);
                        if (!TextUtils.isEmpty(sha1)) {
                            if (tmp == null) {
                                newProperties.add(ap);
                            } else {
                                updateProperties.add(ap);
                            }
                        }
                    }
                    request.setSHA1(sha1);
                    request.setSys(item.isSystemApp());
                    request.setVersionCode(item.getVersioncode());
                    request.setAppName(item.getName());
                    request.setPackageName(item.getPackageName());
                    // Sizes under 1024 bytes are replaced with the length of the APK file on disk.
                    if (item.getTotalBytes() < 1024) {
                        item.setTotalBytes(new File(item.getApkFilePath()).length());
                    }
                    request.setApkSize(item.getTotalBytes());
                    // Falls back to reading the public key when the app record has no signature.
                    // The request carries the MD5 of the signature string, not the string itself.
                    String signature = item.getSignture();
                    if (TextUtils.isEmpty(signature)) {
                        signature = SignatureUtil.getPublicKeyString(mContext, item.getPackageName());
                    }
                    signature = MD5Util.encoding(signature);
                    request.setCertMd5(signature);
                    LogHelper.i(TAG, "app[" + request.getPackageName() + "] name: " + request.getAppName() + ", Signture\uff1a[" + request.getCertMd5() + "]");
                    requestData.add(request);
                }

                Bundle bundle = new Bundle();
                bundle.putLong(KEY_REQUEST_FLAG, currentFlag);
                // The message is sent before the database writes, so the scan does not wait for
                // them.
                Message msg = Message.obtain(handler, REQUEST_DATA_INIT_OVER, requestData);
                msg.setData(bundle);
                msg.sendToTarget();

                if (!newProperties.isEmpty()) {
                    provider.insertAppPropertyToDB(mContext, newProperties);
                }
                if (!updateProperties.isEmpty()) {
                    provider.updateAppPropertyToDB(mContext, updateProperties);
                }
            }

        });

        init_thread.start();
    }

    private Button cloud_scan_btn;
    private View scan_virus_more;
    /**
     * Inflates the screen, adds the status header to the list as a non-selectable header view, and
     * wires both buttons to onClick. If the intent carries a score extra, the stored result is
     * shown at once with flag -1, which passes every token check, and the notification click is
     * traced. Otherwise the list starts empty in the init state. The receiver is registered last.
     */
    @Override
    protected void createActivityImpl() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(
                LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.app_cloud_scan);
        mContext = this;
        Bundle bundle=this.getIntent().getExtras();
        listview = (ListView) findViewById(R.id.cloud_scan_result_listview);

        View head_view = inflater.inflate(R.layout.app_cloud_scan_listview_header, null);
        listview.addHeaderView(head_view, null, false);
        listview.setDivider(null);
        scan_virus_more = findViewById(R.id.header_more_btn);

        cloud_scan_btn = (Button)head_view.findViewById(R.id.cloud_scan_btn);
        cloud_scan_middle_text = (TextView)head_view.findViewById(R.id.cloud_scan_middle_text);
        cloud_scan_begin_img = (ImageView) head_view.findViewById(R.id.cloud_scan_begin_img);
        cloud_scan_img = (ImageView)head_view.findViewById(R.id.cloud_scan_img);
        cloud_scanning_progress_hint = (TextView)head_view.findViewById(R.id.cloud_scanning_progress);
        cloud_scan_result_score_text = (TextView)head_view.findViewById(R.id.cloud_scan_result_score_text);

        scan_virus_more.setOnClickListener(this);
        cloud_scan_btn.setOnClickListener(this);

        if(bundle != null && bundle.containsKey("com.lenovo.leos.appstore.intent.extra.score")) {
            isFromNotify = true;
            displayCloudScanResult(-1, bundle.getString("com.lenovo.leos.appstore.intent.extra.score"), bundle.getParcelableArrayList("com.lenovo.leos.appstore.intent.extra.collections"));
            //noti bar
            ContentValues values = new ContentValues();
            values.put("ctg", "6");
            values.put("url", "");
            values.put("pgn", "CloudScanActivity");
            values.put("app", "");
            Tracer.clickNotifyBarSpec(values);
        }
        else{
            //init listview
            listview.setAdapter(null);
        }
        registerReceiver();
    }

    /**
     * Created once and reused; registered at the end of createActivityImpl and unregistered in
     * destroyActivityImpl.
     */
    private BroadcastReceiver bReceiver;
    /**
     * Listens for the app store's own install and uninstall broadcasts. The actionEvent extra
     * names the underlying package action, and packageName names the affected app.
     */
    private void registerReceiver(){
        if(bReceiver == null){
            bReceiver = new BroadcastReceiver(){

                // On removal, deletes the row of the removed app, or, if a row's replacement app
                // was removed, sets that row back to replace advice. On addition, every row whose
                // replacement is now installed switches to uninstall advice.
                @Override
                public void onReceive(Context context, Intent intent) {
                    String type = intent.getStringExtra("actionEvent");
                    String packageName=intent.getStringExtra("packageName");
                    if(android.content.Intent.ACTION_PACKAGE_REMOVED.equals(type)){
                        if(mItems != null && !mItems.isEmpty()) {
                            AppCloudScanAdapter.Item remove = null;
                            for(AppCloudScanAdapter.Item item : mItems) {
                                if(item.data instanceof String) {
                                    continue;
                                }
                                CloudDangerResult data = (CloudDangerResult)item.data;
                                // The scanned app itself was uninstalled: drop its item
                                if(packageName.equals(data.getPackageName())) {
                                    remove = item;
                                    // The loop ends at the first row of the removed app, so rows
                                    // after it are not checked for replacement changes in the same
                                    // broadcast.
                                    break;
                                }
                                // The replacement app was uninstalled: advise replacing again
                                else if(data.getFunction()!=null && !data.getFunction().isEmpty()) {
                                    CloudDangerResultFunction action = data.getFunction().get(0);
                                    if(packageName.equals(action.getReplacePackageName()))
                                    {
                                        action.setAdvice(DANGER_ADVICE_REPLACE);
                                        action.setAdviceName(getString(R.string.cloud_scan_replace_name_text));
                                        scanAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            if(remove != null) {
                                mItems.remove(remove);
                                // Removing one app can leave its group header with no rows below
                                // it; filterInvalidGroupItem drops that header, or clears the list
                                // if only one row remains.
                                filterInvalidGroupItem();
                                if(mItems == null || mItems.isEmpty()) {
                                    // Nothing left: restore the header layout and show the safe state
                                    ViewGroup.LayoutParams lp = cloud_scan_middle_text.getLayoutParams();
                                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    // The risky-result state set the height to wrap content, so
                                    // the fixed dimension height is restored before showing the
                                    // safe state.
                                    lp.height = getResources().getDimensionPixelSize(R.dimen.cloud_scan_middle_text_height);
                                    cloud_scan_middle_text.setLayoutParams(lp);
                                    switchStatus(STATE_SCAN_OVER_SAFE);
                                }
                                else{
                                    // Refresh the middle text with the remaining count
                                    int count = 0;
                                    // Counts Normal rows only; group headers do not count toward
                                    // the number shown.
                                    for(AppCloudScanAdapter.Item mitem : mItems) {
                                        if(AppCloudScanAdapter.ItemType.Normal == mitem.type) {
                                            count++;
                                        }
                                    }
                                    String middle_text = getString(R.string.cloud_scan_result_text, count);
                                    Spanned applyHint = Html.fromHtml(Tool.replceHighLight(middle_text, "#e63737"));
                                    cloud_scan_middle_text.setText(applyHint);
                                    scanAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else if(android.content.Intent.ACTION_PACKAGE_ADDED.equals(type)) {
                        if(mItems != null && !mItems.isEmpty()) {
                            for(AppCloudScanAdapter.Item item : mItems) {
                                if(item.data instanceof String) {
                                    continue;
                                }
                                CloudDangerResult data = (CloudDangerResult)item.data;
                                if(data.getFunction()!=null && !data.getFunction().isEmpty()) {
                                    CloudDangerResultFunction action = data.getFunction().get(0);
                                    if(packageName.equals(action.getReplacePackageName()))
                                    {
                                        action.setAdvice(DANGER_ADVICE_UNINSTALL);
                                        action.setAdviceName(getString(R.string.cloud_scan_unstall_name_text));
                                        scanAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lenovo.leos.appstore.intent.action.APP_INSTALLED");
        intentFilter.addAction("com.lenovo.leos.appstore.intent.action.APP_UNINSTALLED");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bReceiver, intentFilter);
        }
    }

    /**
     * Removes at most one group header that has no rows below it and returns mItems, or returns
     * null when mItems is null or empty. A single remaining row is cleared outright. One pass is
     * enough, because deleting one app can empty only the group it belonged to.
     */
    final List<AppCloudScanAdapter.Item> filterInvalidGroupItem(){
        if(mItems == null || mItems.isEmpty()) {
            return null;
        }
        if(mItems.size() == 1) {
            mItems.clear();
            return mItems;
        }
        // Find a group header that has no items below it
        AppCloudScanAdapter.Item it = null;
        boolean found = false;
        for(int i = 0; i < mItems.size(); i++) {
            AppCloudScanAdapter.Item item = mItems.get(i);
            // A group directly after another group means the earlier one is empty. For [G1, G2, B]
            // after A was removed, it is G1 when i is 1, so G1 is removed.
            if(it != null) {
                if(AppCloudScanAdapter.ItemType.Group == item.type && it.type == item.type) {
                    found = true;
                    break;
                }
            }
            // A group in the last position has no rows. For [G1, A, G2] after B was removed, G2 is
            // the one removed.
            if(AppCloudScanAdapter.ItemType.Group == item.type &&  i == (mItems.size() - 1)){
                it = item;
                found = true;
                break;
            }
            it = item;
        }
        // If no empty group is found, it points at the last row but found stays false, so nothing
        // is removed.
        if(found && it != null) {
            mItems.remove(it);
        }
        return mItems;
    }

    /**
     * Pairs with the registration in createActivityImpl.
     */
    @Override
    protected void destroyActivityImpl() {
        unregisterReceiver(bReceiver);
    }

    @Override
    protected String getReferer() {
        return "magicplus://ptn/other.do?param=cloudscan";
    }

    /**
     * Page name passed to Tracer.userAction and to the mobile-data resume dialog.
     */
    @Override
    protected String getCurPageName() {
        return "CloudSafeActivity";
    }

    /**
     * The scan button acts by state. At full score it shares. Otherwise an offline check comes
     * first, then it starts a scan from init, cancels while preparing or scanning, and retries
     * from offline. Setting flag to 0 before switching state makes any running prepare thread or
     * pending result fail the token check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cloud_scan_btn) {
            //open share menu
            if(4 == state){
                Tracer.userAction("shareCloudSafeActivity", getCurPageName());
                String shareTitle = mContext.getString(R.string.share_title);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_anyshare_app_content)+mContext.getPackageName());
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                startActivity(Intent.createChooser(intent, shareTitle));

                return;
            }

            //self check offline
            if(!Tool.isNetworkAvailable(mContext)){
                // A lost network takes priority, so a tap during a scan with no network goes to
                // offline rather than back to init.
                this.flag = 0;
                switchStatus(STATE_SCAN_OFFLINE);
                return;
            }
            if(STATE_INIT == state){
                Tracer.userAction("startScanCloudSafeActivity", getCurPageName());
                // The token is set here and set again in switchStatus; the later value is the one
                // the scan carries.
                this.flag = System.currentTimeMillis();
                switchStatus(STATE_PREPARE);
            }else if(STATE_PREPARE == state || STATE_SCANNING == state){
                Tracer.userAction("doCloudScanCancel", getCurPageName());
                this.flag = 0;
                switchStatus(STATE_INIT);
            }else if(STATE_SCAN_OFFLINE == state){
                Tracer.userAction("reDoCloudScan", getCurPageName());
                switchStatus(STATE_PREPARE);
            }
        } else if (v.getId() == R.id.header_more_btn) {
            // The header button runs CheckDownloadTask for the separate security app.
            Tracer.userAction("btn_lesafe_scan");
            new CheckDownloadTask(mContext).execute("");
        }
    }
}
