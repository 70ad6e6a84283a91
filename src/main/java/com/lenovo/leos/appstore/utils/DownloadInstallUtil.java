/*
 * Launches an installed app by package name and, after a successful launch, records the install as
 * activated and reports pending activation records in the background. runApp resolves the launch
 * intent and shows a toast when the app cannot be started; otherwise it calls checkAppActivation,
 * which posts its work to the business handler. That task throttles reporting through static
 * fields: whether unsent data may remain, whether the last batch had any success, when it was
 * sent, the previous network state, and a count of consecutive failed batches.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.leos.ams.ActivationReportRequest;
import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.datacenter.db.entity.AppInstallRecord;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DownloadInstallUtil {
    private static final String TAG = "DownloadInstallUtil";

    // 运行应用
    public static void runApp(final Context context, final String packageName) {
        // A null or empty package name returns without any toast.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                Set<String> categories = intent.getCategories();
                // From API 11 on, a launch intent with neither the LAUNCHER nor the INFO category
                // is not started, and the no-launch-intent toast is shown instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && (categories == null || !(categories
                                .contains(Intent.CATEGORY_LAUNCHER) || categories
                                .contains(Intent.CATEGORY_INFO)))) {
                    // Launch intent without launcher or info category is ignored
                    LogHelper.i(TAG, "runApp: " + packageName + " could not run, without launcher category.");
                    // Toasts are posted to the main handler so they appear on the UI thread
                    // whatever thread calls runApp.
                    LeApp.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
		                    Toast.makeText(context,
		                            R.string.nolaunch_intent_msg, Toast.LENGTH_SHORT).show();
						}
                    });
                } else {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity;
                        // activation is checked only if startActivity does not throw.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        checkAppActivation(context,packageName);
                    } catch (Exception e) {
                        LogHelper.e(TAG,
                                "runApp: " + packageName + " could not run.",e);
                        LeApp.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
		                                context,
		                                R.string.fail_launch_intent_msg,
		                                Toast.LENGTH_SHORT).show();
							}
                        });
                    }
                }
            } else {
                LogHelper.i(TAG, "runApp: " + packageName + " could not run.");
                LeApp.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
                        Toast.makeText(context,
                                R.string.nolaunch_intent_msg,
                                Toast.LENGTH_SHORT).show();
					}
                });
            }
        }
    }

	/**
	 * Returns 0 when the package is not found, and that 0 is then recorded as the version.
	 */
	private static int getVersionCode(Context context,String pkn){
		int versionCode=0;
		try{
			 PackageInfo pi = context.getPackageManager().getPackageInfo(pkn, 0); 
			 versionCode=pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	     }
		return versionCode;
	}

	/**
	 * Back-off after a batch with no successful report: 300*1000 ms, five minutes.
	 */
	private static final int ACTIVATION_SEND_INTERVAL_WHEN_FAILED = 300*1000;
	static long timeLastSendActivationData =0;
	static boolean lastTimeSomeActivationDataSendOK = true;
	static boolean hasRemainActivationData= true;
	static boolean lastNetworkAvailable = true;
	static int activationSendFailCount = 0;
	private static void checkAppActivation(final Context context,final String pkn) {
		if(TextUtils.isEmpty(pkn)){
			return;
		}
		
		final int versionCode = getVersionCode(context,pkn);
		AppUtil.getBusiness0Handler().post(new Runnable(){
			public void run(){
				AppDataProvidor appDataProvidor = new AppDataProvidor();
				String userId= PsAuthenServiceL.getUserId(context, "appstore.lps.lenovo.com");
				boolean addSuccess = false;
				if(!TextUtils.isEmpty(userId)){
					// Without a user id addSuccess stays false, so the task can only retry records
					// stored earlier.
					addSuccess = appDataProvidor.updateAppInstalledToActivated(context,pkn,versionCode,userId);
				} 
				boolean isNetAvailable = Tool.isNetworkAvailable(context);
				// lastNetworkAvailable is updated before the early return below, so an offline run
				// makes the next online run count as a recovery and skip the back-off.
				boolean isNetRecoverJustNow = (!lastNetworkAvailable)&&isNetAvailable;
				lastNetworkAvailable = isNetAvailable; 
				
				//如果有新数据，无论成功与否都要激活上报一次
				if(addSuccess){
					hasRemainActivationData = true;
				}

				// Offline always returns; online, a new record always sends. Otherwise it skips
				// when nothing is known to remain, or when the last batch failed, the network did
				// not just recover and five minutes have not passed. Example: failed batch at
				// elapsed 1,000,000 ms; a run at 1,200,000 is skipped (not above 1,300,000), one
				// at 1,400,000 sends.
				if((!isNetAvailable) || ((!addSuccess) && 
						( (!hasRemainActivationData) || 
						  ((!lastTimeSomeActivationDataSendOK) && ( !isNetRecoverJustNow) && (SystemClock.elapsedRealtime()  <= (timeLastSendActivationData+ACTIVATION_SEND_INTERVAL_WHEN_FAILED ) ) )
						)
				   )){
						return;
				}
				
				List<AppInstallRecord> records = appDataProvidor.getActivatedAppRecordList(context);			
				if (records == null || records.size()<=0) {
					hasRemainActivationData = false;
					return;
				} else {
					hasRemainActivationData = true;
				}
				
			    List<AppInstallRecord> sendOKRecords = new LinkedList<AppInstallRecord>();
				// Records are sent one at a time; only those whose parsed response reports success
				// are collected, so failed ones stay stored for a later run.
				for (AppInstallRecord r : records) {
					ActivationReportRequest.ActivationReportResponse response = new ActivationReportRequest.ActivationReportResponse();
					response.parseFrom(appDataProvidor.sendActivationReport(context,
							r.getPackageName(), String.valueOf(r.getVersionCode()),
							r.getUserId(), "").bytes);
					if (response.getIsSuccess()) {
						sendOKRecords.add(r);
					}					
				}
				// Stamped after every batch, successful or not; the back-off window above is
				// measured from this time.
				timeLastSendActivationData = SystemClock.elapsedRealtime();
				if(sendOKRecords != null && sendOKRecords.size()>0){
					lastTimeSomeActivationDataSendOK = true;
					activationSendFailCount=0;
					appDataProvidor.deleteAppActivateRecords(context,sendOKRecords);
					// If some records failed, hasRemainActivationData stays true and
					// lastTimeSomeActivationDataSendOK is true, so the next launch retries without
					// waiting.
					if(sendOKRecords.size() >= records.size()){
						hasRemainActivationData = false;
					}
				}
				else{
					lastTimeSomeActivationDataSendOK = false;
					//总是发送失败的话，自动清除
					if((activationSendFailCount++) > 199 && records.size()>9999){
						Tracer.userAction("autoClearActivationData");
						//清除
						appDataProvidor.deleteAppActivateRecords(context,records);
						hasRemainActivationData = false;
					}

				}
			}
		});
	}
}
