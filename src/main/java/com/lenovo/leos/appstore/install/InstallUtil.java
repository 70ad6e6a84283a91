/*
 * Entry points for getting a finished download installed. installByManual fills a missing install
 * path from the download store, then sends patch files to the merge task and other files straight
 * to InstallHelper. notifyUser checks that the file exists before calling pushInstallTask. That
 * method, on a new thread, resolves the final APK path by extracting lca packages or moving APKs
 * to a public path, and posts the success notice. It then hands the file to InstallDialog, or, if
 * the file is missing, resets the button state or pauses the download.
 */
package com.lenovo.leos.appstore.install;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.download.BtnStatus;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.InstallDialog;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.io.File;

public class InstallUtil {
	private final static String TAG = "InstallUtil";

	public static void installByManual(Context context, DownloadInfo info) {
		LogHelper.i(TAG, "install() info=" + info.getPackageName() + " path=" + info.getInstallPath());
		// With an empty path, the stored record for the same package and version replaces info; if
		// none is found, the method returns without doing anything.
		if (TextUtils.isEmpty(info.getInstallPath())) {
			DownloadInfo finalInfo = DownloadHelpers.getDownloadInfo(context, info.getPackageName(), info.getVersionCode());
			if (finalInfo != null) {
				info = finalInfo;
			}
		}
		if (info == null || TextUtils.isEmpty(info.getInstallPath())) {
			return;
		}
		// Patch files go through the asynchronous merge, which later calls notifyUser with the
		// merged APK.
		if (LeStorePatchUtil.isPatchFile(info.getInstallPath())){
			notifyUserSmartUpdate(context, info);
		}else{
			InstallHelper.install(context, info.getInstallPath(), info.getPackageName(), info.getVersionCode(), false);
		}
	}
	
	static void nofityDownloadSuccess(final Context context, final DownloadInfo info){
        // The download-success notice is sent only when auto-install is off.
        if(!InstallHelper.isEnableAutoInstall()){
            NotificationUtil.getInstance(context).sendSuccessNotify(info);
        }
	}
	
	public static void notifyUser(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            LogHelper.i(TAG, "downloadInfo is null");
            return;
        }
        String downloadFile = downloadInfo.getInstallPath();
        // A null, empty or missing file ends here with only a log line.
        if (TextUtils.isEmpty(downloadFile) || !(new File(downloadFile)).exists()) {
            LogHelper.i(TAG, "downloadFile is not exist");
            return;
        }
        LogHelper.i(TAG, "notifyUser(downloadInfo.appName= " + downloadInfo.getAppName());
		pushInstallTask(context, downloadInfo);
	}
	
	public static void notifyUserSmartUpdate(final Context context, final DownloadInfo downloadInfo) {
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getInstallPath())) {
            LogHelper.e(TAG, "downloadInfo or installPath is null");
            return;
        }
        final long timeInMillis = System.currentTimeMillis();
        // The count raised after posting is matched by the decrease in the task's finally block;
        // the post time travels with the task for its failure notice.
        LeApp.getBusiness1Handler().post(new InstallUtil$1(downloadInfo, context, timeInMillis));
        Util.increaseBusinessCount("notifyUserSmartUpdate");
	}
	
	/**
	 * 安装APK
	 * @param context
	 * @param info
	 */
	public static void pushInstallTask(final Context context, final DownloadInfo info) {
		final long timeInMillis = System.currentTimeMillis();
		new Thread(new Runnable() {
			public void run() {
				final String installPath = info.getInstallPath();
				LogHelper.i(TAG, "pushInstallTask installPath " + installPath);
				try {
					String apkFilePath = null;
					// Raised inside the try, so the finally lowers it once for this thread.
					Util.increaseBusinessCount("pushInstallTask");
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					boolean isLcaPackage = false;
					// An existing lca file is marked for extraction. If it is absent, the APK path
					// built from it replaces the install path and isLcaPackage stays false. A path
					// that is neither lca nor apk leaves apkFilePath null, which leads to the
					// missing-file branch below.
					if (AppUtil.isLcaFile( installPath)) {
						boolean isExtract = new File(installPath).exists();
						isLcaPackage = isExtract;
						if (!isExtract) {
						    apkFilePath = AppUtil.buildApkPath(installPath);
						    info.setInstallPath(apkFilePath);
						}
					} else if(AppUtil.isApkFile(installPath)){
					    isLcaPackage = false;
					    apkFilePath = installPath;
					}
				    
					boolean turnToPublicPath = false;
					// A move to the public path is chosen only when external storage is available
					// and installed APKs are not auto-deleted.
					if (AppUtil.isExternalStorageAvailable() && !InstallHelper.isAutoDeleteInstalledApk()) {
					    turnToPublicPath = true;
					} else {
					    turnToPublicPath = false;
					}
					
				    if (isLcaPackage) {
				        // When shouldDirectInstallLca allows it, the lca file is installed as is.
				        // Otherwise it is extracted to the built APK path, made public when
				        // chosen, and a failed extraction nulls apkFilePath so the missing-file
				        // branch runs.
				        if (InstallHelper.shouldDirectInstallLca(context)) {
				            apkFilePath = installPath;
				        } else {
				            apkFilePath = AppUtil.buildApkPath(installPath);
					        if (turnToPublicPath) {
					            apkFilePath = AppUtil.turnToPublicPath(apkFilePath);
					        }
					        
					        if (AppUtil.extractLcaPackage(context, installPath, info, apkFilePath)) {
					            info.setInstallPath(apkFilePath);
					        } else {
					            apkFilePath = null;
					        }
				        }
					
				    } else {
					    // A plain APK outside the public path is renamed there. If renaming fails
					    // it is copied instead, but apkFilePath and info keep the original
					    // location. Errors are logged and do not stop the install.
					    if (turnToPublicPath && !TextUtils.isEmpty(apkFilePath) && !AppUtil.isPublicPath(apkFilePath)) {
					        try {
		                        File oldfile = new File(apkFilePath);
		                        if (oldfile.exists()) {
		                            String newPathName = AppUtil.turnToPublicPath(apkFilePath);
		                            File newfile = new File(newPathName);
		                            boolean renamed = oldfile.renameTo(newfile);
		                            if(renamed){
		                                apkFilePath = newPathName;
		                                info.setInstallPath(newPathName);
		                            } else {
		                                AppUtil.copyFile(context, oldfile.getAbsolutePath(), newPathName);
		                            }
		                        }
		                    } catch (Exception e) {
		                        LogHelper.e(TAG, "", e);
		                    }
					    }
				    }
				    
				    // Sent before the existence check, so the notice (when auto-install is off)
				    // also goes out for a missing file.
				    nofityDownloadSuccess(context,info);
				    LogHelper.i(TAG, "pushInstallTask installInfo.setInstallPath " + info.getInstallPath());
				    if (TextUtils.isEmpty(apkFilePath) || !new File(apkFilePath).exists()) {
				        NotificationUtil.getInstance(
				                    context).sendDebugInfoNotify("安装消息",
				                            "安装包[" + installPath + "]不见了", (int) timeInMillis);
				        // For an lca package the button state is set to complete; otherwise the
				        // download is paused with its stored wifistatus.
				        if (isLcaPackage) {
				            String pkg = info.getPackageName()+"#"+info.getVersionCode();
				            AppStatusBean bean = DataModel.getAppStatusBean(pkg);
				            bean.setStatus(BtnStatus.STATE_COMPLETE);
				            DataModel.putAppStatusBean(pkg, bean);
				        } else {
				            DownloadHelpers.pauseDownload(context, 
				                    info.getPackageName(), 
				                    info.getVersionCode(),
				                    info.getWifistatus());
				        }
				    } else {
				        DataModel.putInstallFilePath(info.getPackageName(), info.getVersionCode(), info.getInstallPath());
					    // isOtherApp is false only when the download is this app's own package.
					    boolean isOtherApp = !(context.getPackageName().equals(info.getPackageName()));
					    InstallDialog.pushInstallTask(context, info.getPackageName(), info.getVersionCode(), apkFilePath, isOtherApp);
				         
					}
				} finally {
					Util.decreaseBusinessCount("pushInstallTask");
				}
			}
		}).start();
	}
	
	static String getAppFilePath(Context context,String pkg){
	    String apkFilePath = "";
	    try {
	        // Returns the installed package's source APK path. If the package is not found or any
	        // lookup fails, it returns an empty string, never null.
	        apkFilePath = context.getPackageManager().getPackageInfo(pkg,0).applicationInfo.sourceDir;
	        if (apkFilePath == null) {
	            apkFilePath = "";
	        }
	    } catch (Exception e) {
	        LogHelper.e("VersionInfo", "Exception", e);
	    }
	    return apkFilePath;
	}
}
