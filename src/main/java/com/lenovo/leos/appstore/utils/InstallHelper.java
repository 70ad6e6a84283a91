/*
 * Installs and uninstalls packages from local archive files and keeps the related user settings.
 * The public install entry point first finds a file that exists, falling back to recorded download
 * paths and to a derived .apk path. It then hands the file to the system installer, this app's own
 * installer activity, or a silent install run on a background handler. Progress goes into
 * DataModel status beans keyed "package#versionCode", and results reach an optional static
 * listener as intents. Every setting setter commits at once, and the silent-install failure path
 * also turns auto install off.
 */
package com.lenovo.leos.appstore.utils;

import com.lenovo.leos.appstore.adapter.IInstallerCallbackHandler;
import com.lenovo.leos.appstore.adapter.IUninstallerCallBackHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.BtnStatus;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class InstallHelper {

    /**
     * Single static receiver of install result intents (completed or failed); set it with
     * setInstallActionListener before installs start, or the results are dropped.
     */
    public static interface InstallActionListener {
        void onAction(Context context,Intent intent);
    }
    
    public static final String KEY_ACTION_EVENT = "actionEvent";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String ACTION_INSTALL_COMPLETED = "com.lenovo.leos.install.COMPLETED";
    public static final String ACTION_INSTALL_FAILED = "com.lenovo.leos.install.FAILED";
    public static final String ACTION_PACKAGE_ADDED = "com.lenovo.leos.appstore.PACKAGE_ADDED";

    public static final String ACTION_APP_INSTALLED = "com.lenovo.leos.appstore.intent.action.APP_INSTALLED";
    public static final String ACTION_APP_UNINSTALLED = "com.lenovo.leos.appstore.intent.action.APP_UNINSTALLED";
    
    private static final boolean AUTO_DELET_INSTALLED_APK_DEFAULT_SETTING = true;
    private static final boolean DEFAULT_PERFER_GOOGLE_INSTALLER_SETTING = true;
    private static final String KEY_AUTO_DELET_INSTALLED_APK = "auto_delet_installed_apk";
    private static final String IS_CHECK_INSTALL_MODEL = "is_check_install_model";
    private static final String TIME_CHECK_INSTALL_MODEL = "time_check_install_model";
    private static final String KEY_IS_CHECKED_UNINSTALL_MODEL = "is_checked_uninstall_model";
    private static final String TIME_CHECK_UNINSTALL_MODEL = "time_check_uninstall_model";

    private static final String TAG = "InstallHelper";
    
    public static final int INSTALL_FAILED_TYPE_DEFAULT = 0;
    public static final int INSTALL_FAILED_TYPE_CERTIFICATE = 1;
    public static final int INSTALL_FAILED_TYPE_NO_SILENT_PERMISSION = 2;
    
    private static final String KEY_DOWNLOADSET_AUTOINSTALL = "downloadset_autoinstall";
    private static final String KEY_AUTO_UNINSTALL = "auto_uninstall";
    
    private static final boolean DEFAUlT_AUTO_INSTALL_VALUE = false;
    private static final boolean DEFAUlT_AUTO_UNINSTALL_VALUE = false;
    /**
     * Static, so one listener serves the whole process; installAction reads it from the background
     * install thread.
     */
    private static InstallActionListener mInstallActionListener;
    private static final String KEY_PERFER_GOOGLE_INSTALLER = "perfer_google_installer";
    
    private static final String PRE_APP_RUN_TIME = "pre_app_run_time";

    private static final String UNKNOW_ANDROID_VERSION = "unknown";

    /**
     * Cached result of getLeosVersion; stays null until /etc/version.conf has been found, then
     * never re-read.
     */
    private static String leosVersion = null;
    
    private InstallHelper() {

    }

    public static long getCheckInstallModeTime() {
        // Returns -1 when no check time has ever been stored.
        return Setting.getLong(TIME_CHECK_INSTALL_MODEL, -1);
    }
    
    /**
     * The URI keeps the package-archive MIME type so the system routes it to a package installer
     * activity.
     */
    public static Intent getExteralInstallIntent(Context context, Uri uri){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("apk_from", "com.lenovo.appstore");
        intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        
        // With the preference on, the first resolved activity whose package starts with
        // "com.android" is pinned as the explicit target; if none matches, the intent stays
        // implicit and the system or user chooses.
        if(isPerferGoogleInstaller()){
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> packages = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (packages != null && !packages.isEmpty()){
                ResolveInfo ri = null;
                for(Iterator<ResolveInfo> it = packages.iterator(); it.hasNext();){
                    ri = it.next();
                    LogHelper.i(TAG, "packageName:" + ri.activityInfo.packageName);
                    LogHelper.i(TAG, "activityInfo.name:" + ri.activityInfo.name);
                    if(ri.activityInfo.packageName.startsWith("com.android")){
                        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                        break;
                    }
                }
            }
        }
        return intent;
    }

    public static String getLeosVersion(Context context) {
	    // The cache is set only after the file has been read, so a device without the file pays a
	    // File check on every call.
	    if( leosVersion != null ){
	        return leosVersion;
	    }
	    String ret = UNKNOW_ANDROID_VERSION;
        File versionFile = new File("/etc/version.conf");
        if (versionFile.exists() && versionFile.canRead()) {
            BufferedReader bufReader = null;
            try {
                FileReader reader = new FileReader(versionFile);
                bufReader = new BufferedReader(reader, 1024);

                String line = null;

                while ((line = bufReader.readLine()) != null) {

                    // Only the first line containing "operating" is used, and the text after its
                    // first comma is kept; with no comma, indexOf gives -1 and the whole line is
                    // kept.
                    if (line.indexOf("operating") != -1) {
                        ret = line.substring(line.indexOf(',') + 1,
                                line.length());
                        break;
                    }
                }

            } catch (IOException e) {
                LogHelper.i(TAG, "Fail to get Leos Version!");
            }
            
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {

                }
            }
        } else {
            // Not cached, so the file is checked again on the next call
            return UNKNOW_ANDROID_VERSION;
        }

        // A readable file with no matching line leaves ret as "unknown", and that result is cached
        // for the life of the process.
        if(ret == null || UNKNOW_ANDROID_VERSION.equals(ret)){
            leosVersion = UNKNOW_ANDROID_VERSION;
        }else{
            // Example: a kept value "os:2.3.1" splits into two parts and becomes "2.3", the first
            // three characters of the second part; "os:2" becomes "2"; a value with no colon or
            // several colons is cached whole.
            String[] parts = ret.split(":");
            
            if(parts.length == 2){
                leosVersion = parts[1].length() > 3 ? parts[1].substring(0, 3) : parts[1];
            }else{
                leosVersion = ret;
            }
        }
        
        return leosVersion;
	}
	
	public static long getPreAppRunTime() {
	    // Returns 0 when no run time has been stored.
	    return Setting.getLong(PRE_APP_RUN_TIME, 0);
	}

	/**
	 * Returns 1 when the path is empty, when the external installer was started, or when a silent
	 * install was queued; otherwise 0, even though an installer activity may still have been
	 * launched.
	 */
	public static int install(Context context, String localFilePath,
			String packageName, String versionCode, boolean isUpdate) {
		int returnValue = 0;
		LogHelper.i(TAG, "install package on leos, which file = "
				+ localFilePath);

		// An empty path returns 1 at once without launching anything, the same code as a hand-off.
		if (TextUtils.isEmpty(localFilePath)) {
			returnValue = 1;
			return returnValue;
		}

		boolean isLcaFile = AppUtil.isLcaFile(localFilePath);

		File file = new File(localFilePath);

		// For a missing LCA file, the lookups run in order and stop at the first existing file:
		// the download record's install path, then DownloadInfo.getInstance's path, then the .apk
		// path derived from the current path, then that .apk path moved to public storage.
		if (!file.exists()) {
			boolean isFileExist = false;

			if (isLcaFile) {
				DownloadInfo dInfo = DownloadHelpers.getDownloadInfo(context,
						packageName, versionCode);

				if (dInfo != null) {

					String temp = dInfo.getInstallPath();

					if (!TextUtils.isEmpty(temp)) {
						isLcaFile = AppUtil.isLcaFile(temp);
						file = new File(temp);

						if (file.exists()) {
							localFilePath = temp;
							isFileExist = true;
						}
					}
				}

				if (!isFileExist) {
					DownloadInfo agingDownloadInfo = DownloadInfo.getInstance(
							packageName, versionCode);
					String agingLocalFilePath = agingDownloadInfo.getInstallPath();

					if (!TextUtils.isEmpty(agingLocalFilePath)) {
						isLcaFile = AppUtil.isLcaFile(agingLocalFilePath);
						file = new File(agingLocalFilePath);

						if (file.exists()) {
							localFilePath = agingLocalFilePath;
							isFileExist = true;
						}
					}
				}
			}

			// The derived .apk path is built from localFilePath, which the earlier lookups only
			// replace when their file exists, so it normally comes from the caller's path.
			if (isLcaFile && !isFileExist) {
				String apkFilePath = AppUtil
						.buildApkPath(localFilePath);
				file = new File(apkFilePath);
				if (file.exists()) {
					localFilePath = apkFilePath;
					// A located .apk is no longer treated as LCA, which steers the choice of
					// installer below.
					isLcaFile = false;
				} else {
					if (!AppUtil.isPublicPath(apkFilePath)) {
						String publicPath = AppUtil
								.turnToPublicPath(apkFilePath);
						file = new File(publicPath);
						if (file.exists()) {
							localFilePath = publicPath;
							isLcaFile = false;
						}
					}
				}
			}
		}

		// When no candidate exists, the internal installer activity is still launched with the
		// last path tried, and the method returns 0.
		if (!file.exists()) {
			installByInteralInstaller(context, localFilePath, packageName,
					versionCode, false);
		} else {
			
			// Files in the old internal download directory are made world-readable so that an
			// installer in another process can open them.
			if(isInternalStorageOldDownloadPath(localFilePath)){
				grantPublicRead(localFilePath);
			}
			
			// When the silent path will not be taken, a check after 5 seconds resets a status that
			// DataModel marks as failed back to STATE_COMPLETE, which restores the button if the
			// installer never took the file.
			if (!isEnableAutoInstall() || !isUpdate) {
				// Example key: package "a.b" with version "12" gives "a.b#12", the same form
				// DataModel uses everywhere in this class.
				final String key = packageName + "#"
						+ versionCode;
				AppUtil.getBusiness3Handler().postDelayed(new Runnable() {
					public void run() {
						if (DataModel.isInstallFailed(key)) {
							AppStatusBean mAppStatusBean = DataModel
									.getAppStatusBean(key);
							mAppStatusBean.setStatus(BtnStatus.STATE_COMPLETE);
							DataModel.putAppStatusBean(key, mAppStatusBean);
						}
					}
				}, 5 * 1000L);
			}
			
			if (isLcaFile && shouldDirectInstallLca(context)) {// 直接调用手机的安装器安装
				LogHelper.i(TAG,
						"Use build-in lcapackageinstaller to install it 1.");
				try {
					// installByExteralInstaller logs and swallows startActivity failures, so this
					// catch only sees exceptions thrown before that point.
					installByExteralInstaller(context, localFilePath,packageName + "#"
							+ versionCode);
					returnValue = 1;
				} catch (Exception e) {
					LogHelper.i(TAG,
							"install package as exception:", e);
					try {
						installByInteralInstaller(context, localFilePath,
								packageName, versionCode, false);
					} catch (Exception e1) {
						LogHelper.i(TAG,
								"install package as APK exception:", e1);
					}
				}
			} else {
				// Silent install needs all three conditions: it is an update, the file is a plain
				// .apk, and auto install is on.
				if (isUpdate && !isLcaFile && isEnableAutoInstall()) {
					install(context, localFilePath, packageName, versionCode);
					returnValue = 1;
				} else {
					LogHelper.i(TAG, "Use my lcapackageinstaller to install it 2.");
					installByInteralInstaller(context, localFilePath,
							packageName, versionCode, isUpdate);
				}
			}
		}

		return returnValue;
	}
	
	/**
	 * Marks the key as installing on the caller's thread, then runs the silent install on the
	 * business1 handler; the business counter is raised before posting and lowered in the finally
	 * block, so it stays balanced even on the early return.
	 */
	private static void install(final Context context, final String filePath,
			final String packageName, final String versionCode) {
		try {
		    final String key = packageName + "#"
                    + versionCode;
		    // This and the later status updates assume DataModel already holds a bean for the key;
		    // a missing bean throws, and the outer catch only logs it.
		    AppStatusBean mAppStatusBean = DataModel.getAppStatusBean(key);
		    mAppStatusBean.setStatus(BtnStatus.STATE_INSTALLING);
		    DataModel.putAppStatusBean(key, mAppStatusBean);
			
			Util.increaseBusinessCount("runInstall");
			AppUtil.getBusiness1Handler().post(new Runnable() {
				public void run() {
				    try {
                        // If auto install was turned off before the task runs, res stays
                        // INSTALL_FAILED and the failure path below runs without any install
                        // attempt.
                        int res = SilentInstallConstant.INSTALL_FAILED;
                        if (InstallHelper.isEnableAutoInstall()) {
                            res = InstallHelper.installBySuperInstaller(
                                    context, filePath, packageName, versionCode);
                        }
                        int curMode = SilentInstallAssistant.getInstance(context).getSilentInstallMode();
                        
                        if (res == SilentInstallConstant.INSTALL_SUCCEEDED) {
                            ContentValues values = new ContentValues();
                            values.put("app", packageName+"#"+versionCode);
                            values.put("url", filePath);
                            // The "inf" field records the silent install mode, and on failure it
                            // also records the result code after a "|".
                            values.put("inf", curMode+"");
                            values.put("cnt", "");
                            LeTracer.debugInstall("sS", values);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("app", packageName+"#"+versionCode);
                            values.put("url", filePath);
                            values.put("inf", curMode+"|"+res);
                            values.put("cnt", MD5Util.md5sum(filePath));
                            LeTracer.debugInstall("fS", values);
                            
                            LogHelper.e("SilentInstall", "super Install Fail as res:" + res+" uri:"+filePath);

                            // A timed-out update of this app itself removes its download record
                            // and returns, skipping the status reset and the failure intent.
                            if(res == SilentInstallConstant.INSTALL_FAILED_TIME_OUT){
                                DownloadInfo downloadInfo = DownloadHelpers.getDownloadInfo(context, packageName, versionCode);
                                if(downloadInfo != null && downloadInfo.isUpdateSelf(context)){
                                    DownloadHelpers.deleteDownload(context, packageName, versionCode);
                                    return;
                                }
                            }
                            
                            AppStatusBean mAppStatusBean = DataModel.getAppStatusBean(key);
                            mAppStatusBean.setStatus(BtnStatus.STATE_COMPLETE);
                            DataModel.putAppStatusBean(key, mAppStatusBean);

                            Intent failIntent = new Intent(ACTION_INSTALL_FAILED);
                            failIntent.putExtra("filePath", filePath);
                            failIntent.putExtra("packageName", packageName);
                            failIntent.putExtra("versionCode", versionCode);
                            // errorType precedence: a certificate mismatch comes first; a security
                            // or timeout failure without normal install permission comes next and
                            // also turns auto install off for good; anything else is the default
                            // type.
                            if(res == SilentInstallConstant.INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES){
                                failIntent.putExtra("errorType", INSTALL_FAILED_TYPE_CERTIFICATE);
                            }else{
                                if(!SilentInstallAssistant.getInstance(context).checkNormalInstallPermission() 
                                        && (res == SilentInstallConstant.INSTALL_FAILED_SECURITY
                                        || res == SilentInstallConstant.INSTALL_FAILED_TIME_OUT)){
                                    Setting.putBoolean(KEY_DOWNLOADSET_AUTOINSTALL, false);
                                    Setting.commit();
                                    failIntent.putExtra("errorType", INSTALL_FAILED_TYPE_NO_SILENT_PERMISSION);
                                }else{
                                    failIntent.putExtra("errorType", INSTALL_FAILED_TYPE_DEFAULT);
                                }
                            }
                            
                            // The failure intent goes only to the registered listener, not through
                            // a system broadcast.
                            installAction(context, failIntent);
                        }
				    }catch(Exception e){
                        LogHelper.e(TAG,
                                "Fail on installAutoByExteralInstaller " + packageName,
                                e);
                        try{
                            // This reset has its own catch so that a missing status bean cannot
                            // escape the background task.
                            AppStatusBean mAppStatusBean = DataModel.getAppStatusBean(key);
                            mAppStatusBean.setStatus(BtnStatus.STATE_COMPLETE);
                            DataModel.putAppStatusBean(key, mAppStatusBean);
                        }catch(Exception e1){
                        }
				    } finally {
			            Util.decreaseBusinessCount("runInstall");
				    }
				}
			});
		} catch (Exception e) {
			LogHelper.e(TAG,
					"Fail on installAutoByExteralInstaller " + packageName, e);
		}
	}
	
	/**
	 * With no listener registered, the intent is dropped without notice.
	 */
	static void installAction(Context context, Intent intent) {
	    if(mInstallActionListener != null) {
	        mInstallActionListener.onAction(context, intent);
	    }
    }

    public static void installByExteralInstaller(final Context context, String filePath, final String key) {
        final String fPath = filePath.startsWith("file://")
                ? filePath.substring("file://".length()) : filePath;
        
        if(isInternalStorageOldDownloadPath(fPath)){
            grantPublicRead(fPath);
        }
        
        try {
            
            // The MD5 of the file is computed on the business0 handler thread, so hashing a large
            // file does not delay starting the installer.
            AppUtil.getBusiness0Handler().post(new Runnable() {
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("app", ""+key);
                    values.put("url", fPath);
                    values.put("cnt", MD5Util.md5sum(fPath));
                    LeTracer.debugInstall("mI", values);
                }
            });
            
        	context.startActivity(getExteralInstallIntent(context, filePath.startsWith("file:") ? Uri.parse(filePath) : Uri.parse("file://" + filePath)));
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail on installByExteralInstaller uri=" + filePath, e);
        }
    }
	
    /**
     * Targets this app's own installer activity explicitly; exceptions from startActivity reach
     * the caller, unlike installByExteralInstaller. The allowAuto extra carries isUpdate.
     */
    public static void installByInteralInstaller(Context context, String uri,
            String packageName, String versionCode, boolean isUpdate) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(context.getPackageName(), "com.lenovo.leos.lcapackageinstaller.LcaInstallerActivity");
        intent.setData(uri.startsWith("file:") ? Uri.parse(uri) : Uri.parse("file://" + uri));
        intent.putExtra("packageName", packageName); // 包名
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("autoInstall", "1");
        intent.putExtra("allowAuto", isUpdate);
        context.startActivity(intent);
    }
    
    static int installBySuperInstaller(Context context, String filePath,
            String packageName, String versionCode) {
        LogHelper.i("SilentInstall",
                "install package as automation, which file = " + filePath);

        // The download record is looked up before installing so the completion intent can carry
        // it.
        DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName,
                versionCode);
        int returnValue = 0;
        try{
            returnValue = SilentInstallAssistant.getInstance(context).installPackage(filePath,
                        2,
                        "com.lenovo.appstore", 
                        packageName, 
                        versionCode);
        }catch(SecurityException e){
            LogHelper.e("SilentInstall", "Fail on install package as automation, which file = "
                    + filePath, e);
            // A SecurityException from the assistant is reported as INSTALL_FAILED_SECURITY, which
            // the caller uses to decide whether to turn auto install off.
            returnValue = SilentInstallConstant.INSTALL_FAILED_SECURITY;
        }
            
        Intent intent = null;
        if (returnValue == SilentInstallConstant.INSTALL_SUCCEEDED) {
            // On success without a download record, no completion intent is sent.
            if (downloadInfo != null) {
                intent = new Intent(ACTION_INSTALL_COMPLETED);
                intent.putExtra("DownloadInfo", downloadInfo);
                installAction(context, intent);
            }
        }else{
            String key = packageName + "#" + versionCode;
            AppStatusBean mAppStatusBean = DataModel.getAppStatusBean(key);
            // A failure code is overridden to success when the status bean already shows the
            // specific status label compared here; in that case no completion intent is sent.
            if(mAppStatusBean != null && "打开".equals(mAppStatusBean.getStatus())){
                returnValue = SilentInstallConstant.INSTALL_SUCCEEDED;
            }else{
                LogHelper.e("SilentInstall", "fail to install "+key+" for "+returnValue);
            }
            
        }

        return returnValue;
    }
	    
    /**
     * Clearing write for all users and then granting it back to the owner leaves the owner with
     * write access and others with none; the last call makes the file readable by all.
     */
    private static void grantPublicRead(String path) {
        File f = new File(path);
        f.setWritable(false, false);
        f.setWritable(true, true);
        f.setReadable(true, false);
    }

    private static boolean isInternalStorageOldDownloadPath(String path) {
        String padDownloadPath = AppUtil.getInternalStorageOldDownloadDirectory();
        // An empty path never matches; any path that starts with the directory string matches,
        // including sibling names that share the prefix.
        return !TextUtils.isEmpty(path) && path.startsWith(padDownloadPath);
    }
    
    public static boolean isAutoDeleteInstalledApk() {
        // Defaults to true when the user has never changed the setting.
        return Setting.getBoolean(KEY_AUTO_DELET_INSTALLED_APK, AUTO_DELET_INSTALLED_APK_DEFAULT_SETTING);
    }
    
	public static boolean isAutoUninstallEnable(){
		return Setting.getBoolean(KEY_AUTO_UNINSTALL, DEFAUlT_AUTO_UNINSTALL_VALUE);
	}
	
	public static boolean isEnableAutoInstall() {
        // Defaults to false, so silent install stays off until enabled; the failure path of the
        // silent install can also write false here.
        return Setting.getBoolean(KEY_DOWNLOADSET_AUTOINSTALL, DEFAUlT_AUTO_INSTALL_VALUE);
    }
    
    public static boolean isInstallModeChecked() {
        boolean isChecked = Setting.getBoolean(IS_CHECK_INSTALL_MODEL, false);
        return isChecked;
    }
    
    public static boolean isPerferGoogleInstaller() {
        // Defaults to true, so getExteralInstallIntent pins a system installer unless this is
        // turned off.
        boolean isEnable = Setting.getBoolean(KEY_PERFER_GOOGLE_INSTALLER, DEFAULT_PERFER_GOOGLE_INSTALLER_SETTING);
        return isEnable;
    }
    
	public static boolean isUninstallModeChecked() {
		// Written by setUninstallModeChecked; the silent-uninstall failure path sets the
		// install-mode flag instead.
		boolean isChecked = Setting.getBoolean(KEY_IS_CHECKED_UNINSTALL_MODEL, false);
		return isChecked;
	}
    
    public static void setAutoDeleteInstalledApk(boolean isAutoDelete) {
        Setting.putBoolean(KEY_AUTO_DELET_INSTALLED_APK, isAutoDelete);
        Setting.commit();
    }
    
    public static void setAutoInstallEnable(boolean enable){
        Setting.putBoolean(KEY_DOWNLOADSET_AUTOINSTALL, enable);
        Setting.commit();
    }
    
    public static void setAutoUninstallEnable(boolean enable){
        Setting.putBoolean(KEY_AUTO_UNINSTALL, enable);
        Setting.commit();
    }
    
    public static void setCheckInstallModeTime(long time) {
        Setting.putLong(TIME_CHECK_INSTALL_MODEL, time);
        Setting.commit();
    }
    public static void setCheckUninstallModeTime(long time) {
        Setting.putLong(TIME_CHECK_UNINSTALL_MODEL, time);
        Setting.commit();
    }
    /**
     * Replaces any earlier listener; passing null stops result delivery.
     */
    public static void setInstallActionListener(InstallActionListener listener){
        mInstallActionListener = listener;
    }
    
	public static void setInstallModeChecked(boolean isChecked) {
		Setting.putBoolean(IS_CHECK_INSTALL_MODEL, isChecked);
		Setting.commit();
	}

	public static void setPerferGoogleInstaller(boolean useGoogle){
	    Setting.putBoolean(KEY_PERFER_GOOGLE_INSTALLER, useGoogle);
        Setting.commit();
	}
	
    public static void setPreAppRunTime(long runTime) {
        Setting.putLong(PRE_APP_RUN_TIME, runTime);
        Setting.commit();
    }
	public static void setUninstallModeChecked(boolean isChecked) {
		Setting.putBoolean(KEY_IS_CHECKED_UNINSTALL_MODEL, isChecked);
		Setting.commit();
	}
	
    public static boolean shouldDirectInstallLca(Context context) {
        // Only the exact values "2", "2.0", "2.3" and "2.5" choose the direct LCA install;
        // "unknown" and any other value return false.
        String androidVersion = getLeosVersion(context);

        return "2".equals(androidVersion) || "2.0".equals(androidVersion)
                || "2.3".equals(androidVersion)
                || "2.5".equals(androidVersion);
    }

    
	public static void uninstall(final Context context, String pkgName) {
		// An empty or null package name does nothing; otherwise the system uninstall screen opens
		// in a new task.
		if (!TextUtils.isEmpty(pkgName)) {
			Uri packageURI = Uri.parse("package:" + pkgName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}
	}

	public static interface OnUninstallListener {
		void onUninstalled(boolean silentUninstalled);
	}

	public static void uninstall(final Context context, final String packageName,
			final String appName, final OnUninstallListener listener) {
		// Adapts the integer result to a boolean: true only when the code equals
		// IUninstallerCallBackHandler.INSTALL_SUCCEEDED.
		uninstall(context, packageName, appName, new IInstallerCallbackHandler.IntegerStub() {
			public void packageInstalled(String pkg, int returnCode) {
				if (listener != null) {
					listener.onUninstalled(returnCode == IUninstallerCallBackHandler.INSTALL_SUCCEEDED);
				}
			}
		});
	}

	/**
	 * The handler is called on the business1 handler thread with the silent uninstall's result code
	 * (IUninstallerCallBackHandler): 1 on success, 4 with auto-uninstall off, 5 on an exception.
	 */
	public static void uninstall(final Context context, final String packageName,
			final String appName, final IInstallerCallbackHandler.IntegerStub handler) {
		try {
			Util.increaseBusinessCount("runUninstall");
			// The app is marked as uninstalling (1) before the task is queued, and the finally
			// block puts it back to 0 whatever the result.
			DataModel.setInstalledAppStatus(packageName, 1);

			AppUtil.getBusiness1Handler().post(new Runnable() {
				public void run() {
					int res = IUninstallerCallBackHandler.INSTALL_FAILED_REFUSED;
					try {
						SilentInstallAssistant assistant = SilentInstallAssistant.getInstance(context);

						// With auto uninstall off, res stays INSTALL_FAILED_REFUSED and the
						// handler still gets called.
						if (isAutoUninstallEnable()) {
							res = uninstallBySuper(assistant, packageName);

							// One silent failure turns auto uninstall off and sets the
							// install-mode checked flag, so later calls skip the silent attempt.
							if (res != 1) {
								LogHelper.e(TAG, "静默卸载失败 : " + packageName);
								setAutoUninstallEnable(false);
								setInstallModeChecked(true);
							} else {
								LogHelper.d(TAG, "静默卸载成功 : " + packageName);
							}
						}
					} catch (Exception e) {
						res = IUninstallerCallBackHandler.INSTALL_FAILED_OTHER;
					} finally {
						Util.decreaseBusinessCount("runUninstall");
						DataModel.setInstalledAppStatus(packageName, 0);
					}
					// Handler exceptions are caught separately so they cannot undo the status
					// reset done in the finally block.
					try {
						if (handler != null) {
							handler.packageInstalled(packageName, res);
						}
					} catch (Exception e) {
						LogHelper.e(TAG, "uninstall callback of " + packageName, e);
					}
				}
			});

			// Runs on the calling thread after the task is queued.
			DataModel.setUninstallingAppName(packageName, appName);
		} catch (Exception e) {
			LogHelper.e(TAG, "Fail on uninstallAuto " + packageName, e);
		}
	}

    static int uninstallBySuper(SilentInstallAssistant silentInstallAssistant,
            String packageName) {
        LogHelper.i(TAG, "uninstall package as automation, which package = "
                + packageName);
        int returnValue;
        try{
            // The 0 is passed through unchanged as the assistant's flags argument; a
            // SecurityException becomes code 4, the same code the uninstall javadoc gives for
            // auto-uninstall off.
            returnValue = silentInstallAssistant.uninstallPackage(packageName, 0);
        }catch(SecurityException e){
            LogHelper.e(TAG, "Fail on uninstall " + packageName, e);
            returnValue = 4;
        }
        return returnValue;
    }
}
