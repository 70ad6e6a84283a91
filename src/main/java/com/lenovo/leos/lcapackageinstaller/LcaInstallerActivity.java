/*
 * Installs a package file passed in the launching intent's data URI, either a plain .apk or a .lca
 * container that wraps one. onCreate routes the file: a container goes to initLcaInstall, which
 * checks for lcainfo.xml and posts to mHandler, and the handler runs extractInstallPackage on a
 * worker thread to extract or rename the inner .apk; a plain .apk goes straight to
 * checkInstallPackage. Signature and install-mode checks then lead to installApk, which hands the
 * file to a silent or an external installer and finishes the activity. The steps pass control
 * through mHandler messages so that work begun on background threads resumes on the main thread.
 * Most failures show a managed dialog keyed by a DLG_ constant, and several also log a trace
 * record keyed as name#version.
 */
package com.lenovo.leos.lcapackageinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.AppstoreNoSpaceUtil;
import com.lenovo.leos.appstore.utils.InstallDialog;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.SignatureUtil;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Serves as its own cancel and click listener, so most error dialogs end the installation when
 * dismissed.
 */
public class LcaInstallerActivity extends Activity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	private static final String TAG = "LcaPackageInstaller";
	/**
	 * Request code for the system uninstall screen opened from checkInstallPackage;
	 * onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_FOR_UNINSTALL = 1;
	private static final int REQUEST_CODE_FOR_INSTALL = 2;

    /**
     * Dialog ids for showDialog and onCreateDialog; an id with no case in onCreateDialog finishes
     * the activity and gets no dialog.
     */
    private static final int DLG_BASE = 0;
    private static final int DLG_PREPARE_INSTALL = DLG_BASE + 1;
    private static final int DLG_PACKAGE_ERROR = DLG_BASE + 2;
    private static final int DLG_PERMISSION_ERROR = DLG_BASE + 3;
    private static final int DLG_DATE_ERROR = DLG_BASE + 4;
    private static final int DLG_DEVICE_ERROR = DLG_BASE + 5;
    private static final int DLG_NETWORK_PERMISSION_ERROR = DLG_BASE + 6;
    private static final int DLG_OUT_OF_SPACE = DLG_BASE + 7;
    private static final int DLG_PACKAGE_NOT_FOUND = DLG_BASE + 8;
    private static final int DLG_PERMISSION_FAILED = DLG_BASE + 9;
    private static final int DLG_PACKAGE_INSTALLING = DLG_BASE + 10;
    private static final int DLG_CHECK_INSTALL_MODE = DLG_BASE + 11;
    private static final int DLG_CHECKING_ROOT = DLG_BASE + 12;
    private static final int DLG_PACKAGE_HAS_INSTALLED = DLG_BASE + 13;
    
    /**
     * Message codes for mHandler, each handled in handleMessage.
     */
    private static final int HANDLER_BASE_MSG_IDX = 0;
    private static final int MSG_INSTALL_PERMISSION = HANDLER_BASE_MSG_IDX + 1;
    private static final int MSG_EXTRACT_INSTALL_PACKAGE = HANDLER_BASE_MSG_IDX + 2;
    private static final int MSG_CHECK_INSTALL_PACKAGE = HANDLER_BASE_MSG_IDX + 3;
    private static final int MSG_DO_INSTALL = HANDLER_BASE_MSG_IDX + 4;
    private static final int MSG_SHOW_DIALOG_INNER = HANDLER_BASE_MSG_IDX + 5;
    private static final int MSG_CHECK_ROOT = HANDLER_BASE_MSG_IDX + 6;
    
    /**
     * Carried in arg1 of permission and root-check messages; MSG_INSTALL_PERMISSION treats FAILED
     * separately and any other non-zero value, such as ERROR, as a network-permission error.
     */
    private static final int SUCCEEDED = 0;
    private static final int FAILED = -1;
    private static final int ERROR = -2;

    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which fits in int range before
     * being widened to long.
     */
    private static final long CHECKING_OVER_TIME = 1000 * 60 * 60 * 24 * 7;
    /**
     * The .apk that is finally installed; set in onCreate for plain or rebuilt paths and in
     * extractInstallPackage for containers, and read by checkInstallPackage and onActivityResult.
     */
    private File installAppFile;
    /**
     * Chooses the message of DLG_NETWORK_PERMISSION_ERROR; the empty default gives the generic
     * text.
     */
    private String mCheckErrorString = "";
	/**
	 * Static, so every instance of this activity in the process shares it; onDestroy removes this
	 * install's path variants through popInstallPath.
	 */
	private static Set<String> installSet = new HashSet<String>();
	/**
	 * Package name and version code of the app being installed; onCreate overwrites these defaults
	 * with intent extras, which may be null, and extractInstallPackage reads them from the archive
	 * when empty. Joined as name#version, they key the status bean and the trace records.
	 */
	String installAppPackageName = "";
	String installAppVersionCode = "0";
	/**
	 * Raw autoInstall extra; only the exact string "1" counts as auto mode, see isAutoInstall.
	 */
	private String autoInstall = "";
	/**
	 * Silent install also needs this flag from the intent, so an intent without it always goes to
	 * the external installer.
	 */
	private boolean allowAuto = false;
	/**
	 * Path this activity was asked to install, kept so onDestroy can release it from installSet.
	 */
	private String curInstallPath = "";
	/**
	 * Static across the process; cleared once the user answers the install-mode prompt or the root
	 * check finishes, so the prompt appears at most once per process.
	 */
	static boolean isFirstInstall = true;
	
    /**
     * Built without an explicit Looper while the activity is constructed on the main thread, so
     * messages posted from the extraction and root-check threads are handled on the main thread,
     * where dialogs and installers can be started.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_INSTALL_PERMISSION:
                    // On success the file path in obj goes on to extraction. Otherwise the
                    // progress dialog, which exists only outside auto mode, is removed before the
                    // error dialog is shown.
                    if(msg.arg1 == SUCCEEDED) {
                        Message msgExtract = obtainMessage(MSG_EXTRACT_INSTALL_PACKAGE);
                        msgExtract.obj = msg.obj;
                        msgExtract.sendToTarget();
                    } else {
                    	if(!isAutoInstall()) {
                    		removeDialog(DLG_PREPARE_INSTALL);
                    	}
	                    if(msg.arg1 == FAILED) {
							showDialogInner(DLG_PERMISSION_FAILED,(String)msg.obj);
	                    } else{

	                    	showDialogInner(DLG_NETWORK_PERMISSION_ERROR,(String)msg.obj);
	                    }
                    }
                    break;
                case MSG_EXTRACT_INSTALL_PACKAGE:
					// Extraction does file I/O, so it runs on a new thread and reports back only
					// by posting further messages to this handler.
					final String uri = (String) msg.obj;
					// 在后台线程中解压安装包
					new Thread() {
						@Override
						public void run() {
							extractInstallPackage(LcaInstallerActivity.this, uri);
						}
					}.start();
                    break;
                case MSG_CHECK_INSTALL_PACKAGE:
                    checkInstallPackage();
                    break;
                case MSG_DO_INSTALL:
                	String installUri = (String) msg.obj;
                	// 未检测过安装模式且系统未root：关闭静默安装，直接安装
        			if(!InstallHelper.isInstallModeChecked() && !Util.isRootSystem()){
        				InstallHelper.setAutoInstallEnable(false);
        				InstallHelper.setInstallModeChecked(true);
        				installApk(installUri);
        			} else {
	                	// 第一安装时提示检测并加根
	        			if (isFirstInstall && !InstallHelper.isInstallModeChecked()
	        					&& isOverCheckingTime()) {
	                		showDialogInner(DLG_CHECK_INSTALL_MODE, installUri);  
	                	} else {
	                		installApk(installUri);
	                	}
        			}
                    break;
                case MSG_SHOW_DIALOG_INNER:
					showDialogInner(msg.arg1, (String) msg.obj);
                    break;
                case MSG_CHECK_ROOT: {
                	// Result of the root probe started from DLG_CHECK_INSTALL_MODE: arg1 turns
                	// silent install on or off. The mode is then marked checked so the prompt does
                	// not return, and the pending file in obj is installed.
                	if(msg.arg1 == SUCCEEDED) {
                		LogHelper.d(TAG, "have root permission");
                		Toast.makeText(LcaInstallerActivity.this, R.string.store_setting_toast_check_success_permission, Toast.LENGTH_SHORT).show();
    					InstallHelper.setAutoInstallEnable(true);
                		
                	} else {
                		LogHelper.d(TAG, "no root permission");
                		Toast.makeText(LcaInstallerActivity.this, R.string.store_setting_toast_check_fail_permission, Toast.LENGTH_SHORT).show();
    					InstallHelper.setAutoInstallEnable(false);
                	}
                	removeDialog(DLG_CHECKING_ROOT);
					InstallHelper.setInstallModeChecked(true); // 全局控制不再提示
					isFirstInstall = false;
					String apkUri = (String)msg.obj;
    				LogHelper.d(TAG, "positive uri:" + apkUri);
					installApk(apkUri);
                	break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Synchronized on the class because installSet is static and shared by every instance;
     * removing a path that is not present changes nothing.
     */
    private static synchronized void popInstallPath(final String packageName) {
        installSet.remove(packageName);
    }

    /**
     * Installs at once when the name is empty, starts with the prefix tested here, is not
     * installed (getInstalledAppName returns null only on NameNotFoundException), or passes
     * SignatureUtil against the installed copy. The tests are ORed left to right, so the signature
     * is checked only for an installed package. Otherwise it shows a signature-error dialog that
     * offers to uninstall the installed copy.
     */
    final void checkInstallPackage() {
    	if(TextUtils.isEmpty(installAppPackageName) || installAppPackageName.startsWith("com.lenovo.leos.appstore") || 
    			getInstalledAppName(this, installAppPackageName) == null ||
    			SignatureUtil.verifySignature(this, installAppFile.getAbsolutePath(), installAppPackageName)){
    		Message msgInstall = mHandler.obtainMessage(MSG_DO_INSTALL);
    		msgInstall.obj  = installAppFile.getAbsolutePath();
    		msgInstall.sendToTarget();
    	} else {
			LogHelper.e(TAG, "Fail to verifySignature for:"+installAppPackageName);
            final String appName = getInstalledAppName(LcaInstallerActivity.this, installAppPackageName);
            if (!TextUtils.isEmpty(appName)) {
                final String message = getString(R.string.lcapackageinstaller_permission_signture_error,appName);
                new AlertDialog.Builder(LcaInstallerActivity.this)
                .setTitle(R.string.install_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Both buttons first reset the stored status of name#version to
                    	// DOWNLOAD_COMPLETE. OK then opens the system uninstall screen for a
                    	// result, and onActivityResult installs the new file if the package is
                    	// gone afterwards.
                    	String key = installAppPackageName+"#"+installAppVersionCode;
                		AppStatusBean bean = DataModel.getAppStatusBean(key);
                    	bean.setStatus(DownloadInfo.DOWNLOAD_COMPLETE);
                    	DataModel.putAppStatusBean(key, bean);
                    	
                        Uri packageUri = Uri.fromParts("package", installAppPackageName, null);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        startActivityForResult(uninstallIntent, REQUEST_CODE_FOR_UNINSTALL);
                    }
                    
                })
                .setNegativeButton(R.string.lcapackageinstaller_cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	String key = installAppPackageName+"#"+installAppVersionCode;
                		AppStatusBean bean = DataModel.getAppStatusBean(key);
                    	bean.setStatus(DownloadInfo.DOWNLOAD_COMPLETE);
                    	DataModel.putAppStatusBean(key, bean);
                    	finish();
                    }
                })
                .setOnCancelListener(this).create().show();
            }
		}
    }
    
    /**
     * Runs on the worker thread started by MSG_EXTRACT_INSTALL_PACKAGE and turns the container
     * into an .apk at AppUtil.buildApkPath(path). Dialog requests go back through mHandler instead
     * of being shown from this thread. If the file does not exist, nothing happens.
     */
    final void extractInstallPackage(Context context, final String installFilePath) {
		final File installFile = new File(installFilePath);
		if (installFile.exists()) {
			File apkFile = null;
			boolean containsApkFile = false;
			if (installFilePath.endsWith(".lca") || installFilePath.endsWith(".apk")) {
				JarFile jfile = null;
				try {
					jfile = new JarFile(installFilePath);
				} catch (Exception e) {
					LogHelper.e(TAG, "Error opening jarfile " + installFilePath, e);
					// Opening as a jar failed: ask the main thread for a package-error dialog and
					// log a trace whose cnt is the file's MD5.
					Message msgShowDlg = mHandler.obtainMessage(MSG_SHOW_DIALOG_INNER);
					msgShowDlg.arg1 = DLG_PACKAGE_ERROR;
					msgShowDlg.obj = installFilePath;
					msgShowDlg.sendToTarget();
					
	                ContentValues values = new ContentValues();
	                values.put("app", installAppPackageName + "#" + installAppVersionCode);
	                values.put("lca", installFilePath);
	                values.put("cnt", MD5Util.md5sum(installFilePath));
	                values.put("err", "errPackage");
	                values.put("msg", "extractInstallPackage:"+e.getMessage());
	                LeTracer.debugInstall("fI", values);
	                
					return;
				}

				// Scans the entries in archive order and stops at whichever comes first: any entry
				// ending in .apk, which is extracted, or a top-level AndroidManifest.xml, which
				// means the container is itself an apk.
				Enumeration<JarEntry> entries = jfile.entries();
				while (entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					String entryName = entry.getName().toLowerCase();
					
					if (entryName.endsWith(".apk")) {
						apkFile = AppUtil.extractFileFromJarFile(context, jfile, entry, AppUtil.buildApkPath(installFilePath));
						if (apkFile == null) {
							// failed to extract file from the jar file
							LogHelper.e(TAG, "Error extract file " + entryName);
							
							// Extraction failed. The space needed is estimated at 1.2 times the
							// container size, e.g. 50,000,000 bytes gives 60,000,000, and compared
							// with free space on the storage that holds the container. This
							// chooses between a no-space toast and a package-error dialog.
							boolean isNoSpace = false;
							final long apkSize = installFile.length() * 12 / 10;
							if (AppUtil.isInternalStoragePath(installFilePath)) {
								if (AppUtil.getInternalStorageAvailableSpace() < apkSize) {
									isNoSpace = true;
								}
							} else {
								if (AppUtil.getExtStorageAvailableSpace() < apkSize) {
									isNoSpace = true;
								}
							}
							
							if (isNoSpace) {
								AppstoreNoSpaceUtil.showNoSpaceToast(context, AppstoreNoSpaceUtil.NO_SPACE_ALTER_HEIGH, -1);
							} else {
								Message msgShowDlg = mHandler.obtainMessage(MSG_SHOW_DIALOG_INNER);
								msgShowDlg.arg1 = DLG_PACKAGE_ERROR;
								msgShowDlg.obj = installFilePath;
								msgShowDlg.sendToTarget();
							}
							
			                ContentValues values = new ContentValues();
			                values.put("app", installAppPackageName + "#" + installAppVersionCode);
			                values.put("lca", installFilePath);
			                values.put("cnt", entryName);
			                values.put("err", isNoSpace ? "no space" : "outOfMemory");
			                values.put("msg", "extractFileFromJarFile");
			                LeTracer.debugInstall("fI", values);
			                
							// The jar is closed before this early return, because the close after
							// the loop is skipped.
							try {
								jfile.close();
							} catch (IOException e) {
							}
							return;
						}
						break;
					} else if (entryName.equalsIgnoreCase("AndroidManifest.xml")) {
						containsApkFile = true;
						break;
					}
				}
				if (jfile != null) {
					try {
						jfile.close();
					} catch (IOException e) {
					}
				}
				
				// A container that is already an apk is renamed to the .apk path rather than
				// copied. When an inner .apk was extracted, the container is deleted and only the
				// extracted file remains.
				if (containsApkFile) {
					final String apkPath = AppUtil.buildApkPath(installFilePath);
					installFile.renameTo(new File(apkPath));
					apkFile = new File(apkPath); // is apk file
				} else if (apkFile != null && apkFile.exists()) {
					installFile.delete();
				}
			}

			// The progress dialog is shown only outside auto mode, so it is removed only then.
			if(!isAutoInstall()) {
				removeDialog(DLG_PREPARE_INSTALL);
			}
			
			// Also reached when the loop found neither kind of entry, or when the path had neither
			// suffix and apkFile stayed null.
			if (apkFile == null || !apkFile.exists()) {
				LogHelper.e(TAG, "can't find any installable application in the .lca package, filePath: " + installFilePath 
						+ ". break installation");
				finish();
				return;
			}

			final String installFileAbsPath = apkFile.getAbsolutePath();

			// Name or version missing from the intent: both are read from the archive through
			// getApkPackageInfo, and an archive that cannot be parsed ends the activity.
			if (TextUtils.isEmpty(installAppPackageName) || TextUtils.isEmpty(installAppVersionCode)) {
				PackageInfo packageInfo = getApkPackageInfo(this, installFileAbsPath);
				if (packageInfo == null) {
					LogHelper.w(TAG, "packageInfo is null for " + installFileAbsPath);
					finish();
					return;
				}

				this.installAppPackageName = packageInfo.packageName;

				LogHelper.d(TAG, "onCreate() installAppPackageName=" + installAppPackageName);
				
				installAppVersionCode = String.valueOf(packageInfo.versionCode);
			}

			this.installAppFile = apkFile;
			
			// Same shortcut as checkInstallPackage: an empty name or the tested prefix skips the
			// signature check and goes straight to MSG_DO_INSTALL.
			if(TextUtils.isEmpty(installAppPackageName) || installAppPackageName.startsWith("com.lenovo.leos.appstore")){
					Message msgInstall = mHandler.obtainMessage(MSG_DO_INSTALL);
					msgInstall.obj  = installAppFile.getAbsolutePath();
					msgInstall.sendToTarget();
			}else{
				mHandler.obtainMessage(MSG_CHECK_INSTALL_PACKAGE).sendToTarget();
			}
			
		}
	}
    
    /**
     * Returns 0 when the package is not installed or the lookup throws.
     */
    private int getAppVersionCode(Context context,String packageName) {
    	int versionCode=0;
    	try {
    		versionCode = context.getPackageManager().getPackageInfo(packageName,0).versionCode;
    	} catch (Exception e) {
    		LogHelper.e("VersionInfo", "Exception", e);
    	}
    	return versionCode;
    }
    
    // versionCode <= installedVersionCode
    private boolean checkAppInstalled(Context context,String packageName, int versionCode) {
        // An absent package gives 0 here, so a requested version of 0 or lower also counts as
        // installed. Examples: requested 5 against installed 7 is true; 8 against 7 is false.
        int installedVersionCode = getAppVersionCode(context,packageName);
        return versionCode <= installedVersionCode;
    }
    
    private boolean checkAppInstalled(Context context,String packageName, String versionCode) {
        // Converts the version string with ToolKit.convertInteger before comparing.
        int versioncode = ToolKit.convertInteger(versionCode);
        return checkAppInstalled(context,packageName, versioncode);
    }
    
	/**
	 * Returns -1 when the package is absent, when the lookup throws, or when versionName is null;
	 * onActivityResult treats a negative result as meaning the uninstall went through.
	 */
	private static int getInstalledApkVersion(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		int installedVersion = -1;
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if ((pi != null) && (pi.versionName != null))
				installedVersion = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		return installedVersion;
	}
	
	/**
	 * Returns the label when the package is installed, null when PackageManager reports it
	 * missing, and the package name itself on any other exception. Callers treat only null as not
	 * installed.
	 */
	private static String getInstalledAppName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		String appName = packageName;
		try {
			pi = pm.getPackageInfo(packageName, 0);
			if (pi != null) {
                appName = pi.applicationInfo.loadLabel(pm).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			appName = null;
		} catch (Exception e) {
		}
		return appName;
	}
    
    /**
     * Files that fail Tool.checkApkFile are dropped. Silent install needs allowAuto, autoInstall
     * "1" and InstallHelper's enable flag all together; every other case goes to the external
     * installer with the name#version key. Exceptions from either route are swallowed, and the
     * activity finishes in every case.
     */
    final void installApk(String uri) {
    	if(!Tool.checkApkFile(new File(uri))) {
    		finish();
    		return;
    	}
    	
		try {
			if (allowAuto && isAutoInstall() && InstallHelper.isEnableAutoInstall()) {
				InstallHelper.install(LcaInstallerActivity.this, uri, installAppPackageName, installAppVersionCode,true);
			} else {
				InstallHelper.installByExteralInstaller(LcaInstallerActivity.this, uri,
						installAppPackageName + "#" + installAppVersionCode);
			}
		} catch (Exception e) {
		}
		finish();
	}
    final boolean isAutoInstall() {
    	return "1".equals(autoInstall);
    }
    /**
     * A stored time of -1 means none was recorded yet. Example: a time stored 8 days ago gives
     * 691,200,000 ms > 604,800,000, so the prompt is due; 6 days gives 518,400,000, so it is not.
     */
    final boolean isOverCheckingTime() {
    	long t = InstallHelper.getCheckInstallModeTime();
		LogHelper.d(TAG, "" + t);
		return t == -1 || (System.currentTimeMillis() - t) > CHECKING_OVER_TIME;	
    }
    
    /**
     * Deletes the existing download record first, then queues a new download for the same name and
     * version with smart mode 0.
     */
    final void restartDownloadApp(String packageName, String versionCode) {
    	removeDownloadApp(packageName, versionCode);
		DownloadInfo dinfo = DownloadInfo.getInstance(packageName, versionCode);
		dinfo.setVersionCode(versionCode);
		dinfo.setDownloadUrl("http://norequest/");
		dinfo.setSmart(0);
		DownloadHelpers.addDownloadForNew(this, dinfo ,false);
    }
    
    final void removeDownloadApp(String packageName, String versionCode) {
    	DownloadHelpers.deleteDownload(this, packageName, versionCode);
    }

    /**
     * Removes any cached dialog first so onCreateDialog runs again with the current uri bundle;
     * otherwise a managed dialog is built once and reused with its first arguments. Exceptions
     * from showDialog are only logged.
     */
    final void showDialogInner(int id, String uri) {
        removeDialog(id);
        try {
        	Bundle arg = new Bundle();
        	arg.putString("uri", uri);
            showDialog(id, arg);
        } catch (Exception e) {
			LogHelper.e(TAG, "showDialog(id:" + id, e);
        }
        
    }

    /**
     * Parses an archive file on disk, not an installed package; returns null when parsing fails or
     * throws.
     */
    public PackageInfo getApkPackageInfo(Context context, String fileName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
		try {
			pi = pm.getPackageArchiveInfo(fileName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			 LogHelper.e(TAG, "Error on getPackageArchiveInfo(" + fileName, e);
		}
        return pi;
    }

    
    /**
     * Checks a .lca or .apk path before extraction by opening it as a jar and looking for
     * lcainfo.xml, first by exact name and then case-insensitively over all entries. Returns true
     * only when the entry exists and the permission message has been posted.
     */
    protected boolean initLcaInstall(final String filePath) {
		curInstallPath = filePath;

		LogHelper.d(TAG, "lca package path:" + curInstallPath);

		if (filePath.endsWith(".lca") || filePath.endsWith(".apk")) {
			JarFile jarFile = null;
			JarEntry jarForAllEntry = null;
			try {
				jarFile = new JarFile(filePath);
				
			} catch (Exception e) {
				LogHelper.e(TAG, "Error opening jarfile " + filePath, e);
				showDialogInner(DLG_PACKAGE_ERROR, filePath);
				
                ContentValues values = new ContentValues();
                values.put("app", installAppPackageName + "#" + installAppVersionCode);
                values.put("lca", filePath);
                values.put("cnt", MD5Util.md5sum(filePath));
                values.put("err", "errPackage");
                values.put("msg", "initLcaInstall:"+e.getMessage());
                LeTracer.debugInstall("fI", values);
                
				return false;
			}
			
			try {
				jarForAllEntry = jarFile.getJarEntry("lcainfo.xml");
				if (jarForAllEntry == null) {
					final Enumeration<JarEntry> entries = jarFile.entries();
					while (entries.hasMoreElements()) {
						final JarEntry entry = entries.nextElement();
						final String entryName = entry.getName();
						
						if (entryName.equalsIgnoreCase("lcainfo.xml")) {
						    jarForAllEntry = entry;
						    break;
						}
					}
				}
			} catch (Exception e) {
				LogHelper.e(TAG, "Error getLcaInfo " + filePath, e);
			}

			// Without lcainfo.xml the file is not treated as a container. Its status is reset to
			// DOWNLOAD_COMPLETE and the file itself goes to the silent or external installer,
			// following installApk's choice but without Tool.checkApkFile.
			if (jarForAllEntry == null) {
				LogHelper.e(TAG, "Fail to find lcainfo.xml in lca package!");
				try {
					// install
					String key = installAppPackageName+"#"+installAppVersionCode;
            		AppStatusBean bean = DataModel.getAppStatusBean(key);
                	bean.setStatus(DownloadInfo.DOWNLOAD_COMPLETE);
                	DataModel.putAppStatusBean(key, bean);
					if (allowAuto && isAutoInstall() && InstallHelper.isEnableAutoInstall()) {
						InstallHelper.install(LcaInstallerActivity.this, filePath, installAppPackageName, installAppVersionCode,true);
					} else {
						InstallHelper.installByExteralInstaller(LcaInstallerActivity.this, filePath,
								installAppPackageName + "#" + installAppVersionCode);
					}
					finish();
				} catch (Exception e1) {
					LogHelper.e(TAG, "Error getLcaInfo " + filePath, e1);
				}
				if (jarFile != null) {
					try {
						jarFile.close();
					} catch (IOException e) {
					}
				}
				return false;
			}
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
				}
			}
			if(!isAutoInstall()) {
				showDialog(DLG_PREPARE_INSTALL);
			}
			// The message is posted already marked SUCCEEDED, so after the 100 ms delay
			// handleMessage forwards the path straight to extraction.
			Message permissionMsg = mHandler.obtainMessage(MSG_INSTALL_PERMISSION);
            permissionMsg.arg1 = SUCCEEDED;
            permissionMsg.obj = filePath;
            mHandler.sendMessageDelayed(permissionMsg, 100);
			return true;
		} else {
			// unknown install file, show error dialog and finish installation
			showDialogInner(DLG_PACKAGE_ERROR, filePath);
            // Trace record for a file with neither suffix; cnt is empty because the file was never
            // opened.
            ContentValues values = new ContentValues();
            values.put("app", installAppPackageName + "#" + installAppVersionCode);
            values.put("lca", filePath);
            values.put("cnt", "");
            values.put("err", "unknownFile");
            values.put("msg", "");
            LeTracer.debugInstall("fI", values);
            
			return false;
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The uninstall screen's resultCode is ignored. The installed version is checked instead,
		// and only a package that is now absent triggers the install.
		if (requestCode == REQUEST_CODE_FOR_UNINSTALL) {
			int installedVersion = getInstalledApkVersion(this, installAppPackageName);
			if (installedVersion < 0 && installAppFile != null) {
				installApk(installAppFile.getAbsolutePath());
			}
			finish();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
				finish();
		}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The extras are read as serializable values cast to String, so a caller that stores
		// another type makes these casts throw. allowAuto defaults to false.
		installAppPackageName  = (String) getIntent().getSerializableExtra("packageName");
		installAppVersionCode  = (String) getIntent().getSerializableExtra("versionCode");
		autoInstall = (String) getIntent().getSerializableExtra("autoInstall");
		allowAuto = getIntent().getBooleanExtra("allowAuto", false); //程序自己调用的，只有程序自己发起才会静默
		
		// The file comes from the data URI's path; a missing URI or an empty path ends the
		// activity at once.
		final Uri installFileUri = getIntent().getData();
		String installFilePath = null;
		if (installFileUri != null) {
			installFilePath = installFileUri.getPath();
		}
		if (TextUtils.isEmpty(installFilePath)) {
			LogHelper.w(TAG, "installFilePath is empty");
			finish();
			return;
		}
		
		LogHelper.d(TAG, "installFilePath " + installFilePath);
		
		final File installFile = new File(installFilePath);
		// Missing file: if the requested version is already installed, show
		// DLG_PACKAGE_HAS_INSTALLED. Otherwise look for the .apk that extractInstallPackage would
		// have left at the buildApkPath location.
		if (!installFile.exists()) {
		    boolean checkApkInstalled = false;
		    if (!TextUtils.isEmpty(installAppPackageName) && !TextUtils.isEmpty(installAppVersionCode)) {
    		    if (checkAppInstalled(this, installAppPackageName, installAppVersionCode)) {
    				// The package is installed
    				Message msgShowDlg = mHandler.obtainMessage(MSG_SHOW_DIALOG_INNER);
    				msgShowDlg.arg1 = DLG_PACKAGE_HAS_INSTALLED;
    				msgShowDlg.obj = installFilePath;
    				msgShowDlg.sendToTarget();
    		        
    		        checkApkInstalled = true;
    		    }
		    }
		    
		    if (!checkApkInstalled) {
			    // Install file doesn't exist, try the apk path built from it
			    installFilePath  = AppUtil.buildApkPath(installFilePath);
			    installAppFile = new File(installFilePath);
			    if (installAppFile.exists()) {
			    	// curInstallPath keeps the original container path so onDestroy releases all
			    	// of its variants.
			    	curInstallPath = installFileUri.getPath();
			    	Message checkPackageMsg = mHandler.obtainMessage(MSG_CHECK_INSTALL_PACKAGE);
			    	checkPackageMsg.obj = installFilePath;
			    	mHandler.sendMessageDelayed(checkPackageMsg,100);
			    	
			    } else {
			        Message msgShowDlg = mHandler.obtainMessage(MSG_SHOW_DIALOG_INNER);
        			msgShowDlg.arg1 = DLG_PACKAGE_NOT_FOUND;
        			msgShowDlg.obj = installFileUri.getPath();
        			msgShowDlg.sendToTarget();
        			
	                ContentValues values = new ContentValues();
	                values.put("app", installAppPackageName + "#" + installAppVersionCode);
	                values.put("lca", installFileUri.getPath());
	                values.put("cnt", "");
	                values.put("err", "fileMiss");
	                values.put("msg", "mounted="+AppUtil.isExternalStorageMounted());
	                LeTracer.debugInstall("fI", values);
	                
			    }
		    }
		} else {
			// Existing file: containers go through initLcaInstall, and plain apks skip extraction
			// and reach the signature check after 100 ms. Any other file ends the activity.
			if (AppUtil.isLcaFile(installFilePath)) {
				initLcaInstall(installFilePath);

			} else if (AppUtil.isApkFile(installFilePath)) {
				curInstallPath = installFilePath;
				
				installAppFile = new File(installFilePath);
				Message checkPackageMsg = mHandler.obtainMessage(MSG_CHECK_INSTALL_PACKAGE);
				checkPackageMsg.obj = installFilePath;
				mHandler.sendMessageDelayed(checkPackageMsg,100);

			} else {
				LogHelper.e(TAG, "installFile is invalid.");
				finish();
			}
		}

	}
	
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		// Redownload restarts the download of name#version, and cancel deletes its download
		// record; both finish the activity.
		case DLG_PACKAGE_ERROR: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_Parse_error_dlg_title)
					.setMessage(R.string.lcapackageinstaller_Parse_error_dlg_text)
					.setPositiveButton(R.string.lcapackageinstaller_redownload, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							restartDownloadApp(installAppPackageName, installAppVersionCode);
							finish();
						}
					})
					.setNegativeButton(R.string.lcapackageinstaller_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDownloadApp(installAppPackageName, installAppVersionCode);
							finish();
						}
					})
					.setOnCancelListener(this).create();
			break;
		}
		case DLG_PACKAGE_HAS_INSTALLED: {
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.lcapackageinstaller_Package_Has_Installed_dlg_text)
			.setPositiveButton(R.string.ok, this)
        	.setOnCancelListener(this)
			.create();
			break;
		}
		case DLG_PREPARE_INSTALL: {
			// Indeterminate progress shown while the package is prepared; cancelling it finishes
			// the activity through onCancel.
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.lcapackageinstaller_lenovo_dlg_prepare_install));
			dlg.setIndeterminate(true);
			dlg.setCancelable(true);
			dlg.setOnCancelListener(this);
			break;
		}
		case DLG_PERMISSION_ERROR: {
            String text = getString(R.string.lcapackageinstaller_permission_error_dlg_text);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_permission_error_dlg_title)
					.setMessage(text)
					.setPositiveButton(R.string.ok, this)
					.setOnCancelListener(this)
					.create();
			break;
		}
		case DLG_PERMISSION_FAILED: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_permission_error_dlg_title)
					.setMessage(R.string.lcapackageinstaller_permission_error_dlg_text2)
					.setPositiveButton(R.string.ok, this)
					.setOnCancelListener(this)
					.create();
			break;
		}
		case DLG_DATE_ERROR: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_permission_error_dlg_title)
					.setMessage(R.string.lcapackageinstaller_permission_date_error)
					.setPositiveButton(R.string.ok, this)
					.setOnCancelListener(this)
					.create();
			break;
		}
		case DLG_DEVICE_ERROR: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_permission_error_dlg_title)
					.setMessage(R.string.lcapackageinstaller_permission_device_error)
					.setPositiveButton(R.string.ok, this)
					.setOnCancelListener(this)
					.create();
			break;
		}
		case DLG_NETWORK_PERMISSION_ERROR: {
            // Maps mCheckErrorString to a message: "neterr" gives the network text, "sterror" the
            // last error from PsAuthenServiceL, "cancel" a third text, and anything else the
            // generic one.
            String text;
            if("neterr".equals(mCheckErrorString)) {
                text = getString(R.string.lcapackageinstaller_permission_error_dlg_text1);
            } else if("sterror".equals(mCheckErrorString)) {
                text = PsAuthenServiceL.getLastErrorString(this);
            } else if("cancel".equals(mCheckErrorString)) {
            	text = getString(R.string.lcapackageinstaller_permission_error_dlg_text3);
            } else {
                text = getString(R.string.lcapackageinstaller_permission_error_dlg_text);
            }

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_permission_error_dlg_title)
					.setMessage(text)
					.setPositiveButton(R.string.ok, this)
					.setOnCancelListener(this)
					.create();
			break;
		}
		case DLG_OUT_OF_SPACE: {
            // The manage button opens the system storage screen through
            // ACTION_MANAGE_PACKAGE_STORAGE; cancel just finishes.
            final String message = getString(R.string.lcapackageinstaller_out_of_space_dlg_text);
			
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_out_of_space_dlg_title)
					.setMessage(message)
                    .setPositiveButton(R.string.lcapackageinstaller_manage_applications,
                    		new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_MANAGE_PACKAGE_STORAGE);
                                    LcaInstallerActivity.this.startActivity(intent);
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.lcapackageinstaller_cancel, this)
                    .setOnCancelListener(this)
					.create();
			break;
		}
		case DLG_PACKAGE_NOT_FOUND: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_Package_Not_found_dlg_title)
					.setMessage(R.string.lcapackageinstaller_Package_Not_found_dlg_text)
					 .setPositiveButton(R.string.lcapackageinstaller_redownload, new DialogInterface.OnClickListener(){
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
								restartDownloadApp(installAppPackageName, installAppVersionCode);
								finish();
						 }     })
					 .setNegativeButton(R.string.lcapackageinstaller_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeDownloadApp(installAppPackageName, installAppVersionCode);
								finish();
							}
					 }).setOnCancelListener(this).create();
			break;
		}
		case DLG_PACKAGE_INSTALLING: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lcapackageinstaller_Installing_dlg_title)
					.setMessage(R.string.lcapackageinstaller_Installing_dlg_text)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setOnCancelListener(this)
					.create();
			 break;
		}
		case DLG_CHECK_INSTALL_MODE: {
			// 如果没检测过安装模式，提示检查并加根
			LogHelper.d(TAG, "create DLG_CHECK_INSTALL_MODE dialog");
			// Not cancelable, so the user has to choose a button. Both listeners read the uri from
			// this captured args bundle.
			final Bundle bundle = args;
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.check_install_model_dlg_title)
					.setMessage(R.string.check_install_model_dlg_text)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_check_model_btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DLG_CHECK_INSTALL_MODE);
		                    showDialog(DLG_CHECKING_ROOT);
		                     
		                    // The root probe runs on its own thread. Both outcomes post
		                    // MSG_CHECK_ROOT carrying the uri, and the handler removes
		                    // DLG_CHECKING_ROOT.
		                    new Thread(new Runnable() {
								@Override
								public void run() {
									if(SilentInstallAssistant.getInstance(LcaInstallerActivity.this).checkInstallPermission()) {
										Message m = mHandler.obtainMessage(MSG_CHECK_ROOT);
										m.arg1 = SUCCEEDED;
										m.obj = bundle.getString("uri");
										mHandler.sendMessage(m);
									} else {
										Message m = mHandler.obtainMessage(MSG_CHECK_ROOT);
										m.arg1 = FAILED;
										m.obj = bundle.getString("uri");
										mHandler.sendMessage(m );
									}
								}
							}).start();						
						}
					})
					.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 记录时间，超过检测间隔后再提示
							InstallHelper.setCheckInstallModeTime(System.currentTimeMillis());
							// The mode stays unchecked but the time was just stored, so
							// isOverCheckingTime stays false for the next seven days, and clearing
							// isFirstInstall stops the prompt for the rest of this process.
							InstallHelper.setInstallModeChecked(false);
							isFirstInstall = false;
    						LogHelper.d(TAG, "negative uri:" + bundle.getString("uri"));
							installApk(bundle.getString("uri"));
						}
					})
					.create();
            
			break;
		}
		case DLG_CHECKING_ROOT: {
			// Not cancelable; only the MSG_CHECK_ROOT handler removes it.
			ProgressDialog dlg = new ProgressDialog(this);
        	dialog = dlg;
            dlg.setTitle(R.string.dialog_title);
            dlg.setMessage(getString(R.string.check_install_model_waiting_dlg_text));
            dlg.setIndeterminate(true);
            dlg.setCancelable(false);
        	
            break;
		}
		default: {
			// Unknown ids end the activity, and null is returned as the dialog.
			finish();
			break;
		}
		}
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		// Releases three forms of the path from installSet: the path itself, its buildApkPath
		// form, and the path with every "lca_" removed. It then notifies InstallDialog with the
		// package name.
		if (!TextUtils.isEmpty(curInstallPath)) {
			popInstallPath(curInstallPath);
			popInstallPath(AppUtil.buildApkPath(curInstallPath));
			popInstallPath(curInstallPath.replace("lca_", ""));
		}
		LogHelper.d(TAG, "onDestroy");
		InstallDialog.notifyInstallPackage(this, installAppPackageName);
		super.onDestroy();
	}
}
