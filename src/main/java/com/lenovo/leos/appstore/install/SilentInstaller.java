/*
 * Installs and uninstalls packages without a user prompt by building `pm` shell commands and
 * running them through up to three routes in a fixed order: a system-privilege process, a NAC
 * process, then a root process. install() checks the APK, chooses SD card or internal placement,
 * runs the command, confirms success by reading back the installed versionCode, reports the
 * outcome to LeTracer and maps pm error text to the INSTALL_* codes. Permission results are cached
 * in static volatile fields. The NAC check runs on a single worker thread and is polled for about
 * three seconds. The root route is used only after hasRootPermission() has run and returned true,
 * because the install paths read the cached field without probing.
 */
package com.lenovo.leos.appstore.install;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.leos.appstore.su.ConsoleOutput;
import com.lenovo.leos.appstore.su.NACProcess;
import com.lenovo.leos.appstore.su.RootProcess;
import com.lenovo.leos.appstore.su.SystemProcess;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 静默安装器，优先使用系统安装权限，其次使用NAC安装，最后使用Root安装。
 *
 */
public final class SilentInstaller {
    /**
     * With a single worker, a NAC check that is still running delays any check submitted after it.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(1);

    /** ---------------- 成功时错误码 ---------------- */
    public static final int INSTALL_SUCCESS = 0;
    /**
     * Both success codes are 0, so callers can test install and uninstall results against the same
     * value.
     */
    public static final int UNINSTALL_SUCCESS = 0;

    /** ---------------- 失败时错误码 ---------------- */
    // 没有静默安装权限
    public static final int INSTALL_PERMISSION_INVALID = -1;
    // 没有静默卸载权限
    public static final int UNINSTALL_PERMISSION_INVALID = -1;
    // 安装失败，其它未知原因
    public static final int INSTALL_FAILED_UNEXPECTED_EXCEPTION = 1;
    // 卸载失败，其它未知原因
    public static final int UNINSTALL_FAILED = 1;
    // 安装失败，不能够创建安装路径
    public static final int INSTALL_FAILED_CONTAINER_ERROR = 2;
    // 安装失败，当前已安装的版本和要安装的版本冲突
    public static final int INSTALL_FAILED_PACKAGE_UPDATE_ERROR = 3;
    // 安装失败，APK文件不合法
    public static final int INSTALL_FAILED_PACKAGE_INVALID = 4;
    // 安装失败，安装包中代码不合法
    public static final int INSTALL_FAILED_PACKAGE_CONTENT_ERROR = 5;
    // 安装失败，安装包证书有问题
    public static final int INSTALL_FAILED_PACKAGE_CERTIFICATE_ERROR = 6;
    // 安装失败，安装包有引用的Libary没安装
    public static final int INSTALL_FAILED_MISSING_SHARED_LIBRARY = 7;
    // 安装失败，磁盘空间不足
    public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = 8;
    
    private static final String TAG = "SilentInstaller";
    /**
     * A null value means root was never probed. Only hasRootPermission() sets this field; install
     * and uninstall read it without probing, so root stays unused until that method is called.
     */
    private static volatile Boolean hasRootPermission = null;
    /**
     * Stays null until a checkNacPermission call completes. After that, hasNacPermission returns
     * the cached value, and a new checkNacPermission call refreshes it.
     */
    private static volatile Boolean hasNacPermission = null;
    /**
     * Guards every read and write of hasNacPermission, so the polling thread sees the value the
     * worker thread stored.
     */
    private static volatile Object hasNacPermissionLock = new Object();

    /**
     * Returns the first successful output. A failed system or NAC run falls through to the next
     * route. When every permitted route fails, the last failure is returned so install() can
     * classify its error text. When no route is permitted, the result is null. The method is
     * synchronized on the class, so installs run one at a time.
     */
    private static synchronized ConsoleOutput executeInstall(Context context, String apkFile,
            boolean intoSdcard) {
    	String command = getInstallCmd(apkFile, intoSdcard);
    	ConsoleOutput consoleOutput = null;
    	
		if (hasSystemInstallPermission(context)) {
			LogHelper.d(TAG, "Execute install command through SystemProcess");
			consoleOutput = SystemProcess.execCommand(command);
			if (consoleOutput.isSuccess) {
				return consoleOutput;
			}
		}
		if (hasNacPermission(context)) {
			LogHelper.d(TAG, "Execute install command through NacProcess");
			consoleOutput = NACProcess.execCommand(command);
			if (consoleOutput.isSuccess) {
				return consoleOutput;
			}
		}
		// Reads only the cached flag; null (never probed) skips root.
		if (hasRootPermission != null && hasRootPermission) {
			LogHelper.d(TAG, "Execute install command through RootProcess");
			consoleOutput = RootProcess.execCommand(command);
		}
		
		return consoleOutput;
    }

    /**
     * 判断是否存在卸载权限，如果不存在直接返回null
     */
    private static synchronized ConsoleOutput executeUninstall(Context context, String packageName) {
		// Uses the same route order as executeInstall, except that the system route is gated by
		// the uninstall permission. The NAC and root routes use the same flags as install.
		String command = getUninstallCmd(packageName);
		ConsoleOutput consoleOutput = null;

		if (hasSystemUnInstallPermission(context)) {
			LogHelper.d(TAG, "Execute uninstall command through SystemProcess");
			consoleOutput = SystemProcess.execCommand(command);
			if (consoleOutput.isSuccess) {
				return consoleOutput;
			}
		}
		if (hasNacPermission(context)) {
			LogHelper.d(TAG, "Execute uninstall command through NacProcess");
			consoleOutput = NACProcess.execCommand(command);
			if (consoleOutput.isSuccess) {
				return consoleOutput;
			}
		}
		if (hasRootPermission != null && hasRootPermission) {
			LogHelper.d(TAG, "Execute uninstall command through RootProcess");
			consoleOutput = RootProcess.execCommand(command);
		}

		return consoleOutput;
	}

    private static String getInstallCmd(String apkFile, boolean intoSdcard) {
    	// -r replaces an existing install and -i sets the installer package name. For example,
    	// apkFile /data/a.apk produces the command ending in '/data/a.apk'.
    	String cmd = "pm install -r -i \"com.lenovo.leos.appstore\" " + shellQuote(apkFile);
    	
    	if (intoSdcard) {
    		// -s asks pm to place the app on external storage.
    		cmd = "pm install -r -s -i \"com.lenovo.leos.appstore\" " + shellQuote(apkFile);
    	}
    	
    	return cmd;
	}
    
    private static String getUninstallCmd(String packageName) {
    	String cmd = "pm uninstall " + shellQuote(packageName);
    	
		return cmd;
	}

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). For example, it's becomes 'it'\''s'. String.valueOf turns a null argument
     * into 'null'.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
    
    
    /**
     * Wraps the NAC probe so it can run on executorService.
     */
    private static final class CheckNacPermissionThread implements Runnable {
        Context mContext;

        public CheckNacPermissionThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            checkNacPermission(mContext);
        }
    }
    
    /**
     * Holds the lock while NACProcess.hasPermission runs, so any thread entering a
     * hasNacPermissionLock block waits until the probe returns.
     */
    public static void checkNacPermission(Context context) {
        synchronized (hasNacPermissionLock) {
            hasNacPermission = NACProcess.hasPermission(context);
        }
    }
    
    /**
     * Returns the cached result if there is one. Otherwise it submits the probe and polls every 50
     * ms, up to 60 times (60 × 50 ms = 3 s), ignoring interrupts. On timeout it returns false
     * without caching it, so the next call probes again.
     */
    public static boolean hasNacPermission(final Context context) {
        synchronized (hasNacPermissionLock) {
            if (hasNacPermission != null) {
                return hasNacPermission;
            }
        }

        Future<?> future = executorService.submit(new CheckNacPermissionThread(context));
        // 百分之五秒检查一次权限结果, 最多等待三秒钟
        for(int i=0; i<60; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // do nothing
            }
            synchronized (hasNacPermissionLock) {
                if(hasNacPermission != null) {
                    break;
                }
            }
        }
        synchronized (hasNacPermissionLock) {
            if(hasNacPermission != null) {
                return hasNacPermission;
            }
        }
        if(future != null) {
            // Interrupts the worker. hasNacPermission stays null, so a later call retries the
            // probe.
            future.cancel(true);
            LogHelper.e(TAG, "Interrupt checking silent install permission for exceeding 3 seconds. Might because nac server is not responding.");
        }
        return false;
    }

    public static boolean hasNormalInstallPermission(Context context) {
        // Root is not included here; install() and uninstall() add the cached root flag
        // themselves.
        return hasSystemInstallPermission(context) || hasNacPermission(context);
    }

    public static boolean hasNormalUninstallPermission(Context context) {
        return hasSystemUnInstallPermission(context) || hasNacPermission(context);
    }
    
	/**
	 * Probes once and caches the answer; later calls return the cached value without checking
	 * again.
	 */
	public static synchronized boolean hasRootPermission() {
		if (hasRootPermission == null) {
			hasRootPermission = RootProcess.hasPermission();
		}
		return hasRootPermission;
	} 
	
	/**
	 * Not cached; every call asks SystemProcess again.
	 */
	public static synchronized boolean hasSystemInstallPermission(Context context) {
		return SystemProcess.hasInstallPermission(context);
	}
	
	public static synchronized boolean hasSystemUnInstallPermission(Context context) {
		return SystemProcess.hasUninstallPermission(context);
	}

	/**
	 * 静默安装软件，未安装过且未限定内部存储的软件先尝试安装到SD卡，失败后改为安装到内部存储。
	 * 
	 * @param context
	 *            Context
	 * @param apkFile
	 *            将要安装的APK文件的完全名称(包括路径)
	 * @return SilentInstaller.INSTALL_SUCCESS 成功 ;
	 *         其它 SilentInstaller.INSTALL_* 错误码 失败。
	 */
	public static int install(Context context, String apkFile) {
		// Kept for failures whose error text matches none of the known patterns.
		int ret = SilentInstaller.INSTALL_FAILED_UNEXPECTED_EXCEPTION;
		LogHelper.d(TAG, "install()");

		// This gate can block for up to three seconds while the NAC check is polled.
		boolean isPermitted = hasNormalInstallPermission(context)
				|| (hasRootPermission != null && hasRootPermission);

		if (isPermitted) {
			File file = new File(apkFile);
			if (!file.exists()) {
				ret = SilentInstaller.INSTALL_FAILED_PACKAGE_INVALID;
				LogHelper.e(TAG, "APK file not exists: " + apkFile);
				return ret;
			}
			PackageManager pm = context.getPackageManager();
			if (pm == null) {
				ret = SilentInstaller.INSTALL_FAILED_UNEXPECTED_EXCEPTION;
				LogHelper.e(TAG, "Could not get PackageManager");
				return ret;
			}

			// A null result means the file could not be parsed as an APK.
			PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFile,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo == null) {
				ret = SilentInstaller.INSTALL_FAILED_PACKAGE_INVALID;
				LogHelper.e(TAG, "Could not get PackageInfo for: " + apkFile);
				return ret;
			}

			String packageName = pkgInfo.packageName;
			int versionCode = pkgInfo.versionCode;

			boolean isInstalled = false;
			// NameNotFoundException leaves isInstalled false, meaning a first install.
			try {
				PackageInfo installedPackage = pm.getPackageInfo(packageName, 0);
				if (installedPackage != null) {
					isInstalled = true;
				}
			} catch (PackageManager.NameNotFoundException e1) {
				// do nothing
			}

			ConsoleOutput consoleOutput = null;

			// Replacements and internalOnly apps are installed without -s. All other apps try the
			// SD card first.
			if (isInstalled
					|| pkgInfo.applicationInfo.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY) {
				LogHelper.d(TAG, "install on unspecial location memory");
				consoleOutput = executeInstall(context, apkFile, false);
			} else {
				LogHelper.d(TAG, "install on external memory");
				consoleOutput = executeInstall(context, apkFile, true);
				// Any failure triggers a retry on internal storage (see needRetryInternalInstall).
				if (needRetryInternalInstall(consoleOutput)) {
					LogHelper.d(TAG, "SD card is not exist, retry install on internal memory");
					consoleOutput = executeInstall(context, apkFile, false);
				}
			}

			ContentValues values = new ContentValues();
			// For example, package com.example at versionCode 12 is recorded as "com.example#12".
			values.put("app", packageName + "#" + versionCode);
			values.put("url", apkFile);

			// Null means no route was permitted when the command ran.
			if (consoleOutput == null) {
				ret = SilentInstaller.INSTALL_PERMISSION_INVALID;
				LogHelper.d(TAG, "Failed to install: " + apkFile);
				values.put("inf", "");
				values.put("err", "INSTALL_PERMISSION_INVALID");
				LeTracer.userAction("fSI", "", values);
				return ret;
			}

			// Joins the output lines with ';'. For example, ["Success"] becomes "Success;".
			StringBuffer msgDetail = new StringBuffer();
			if (consoleOutput.contents != null)
				for (String string : consoleOutput.contents) {
					msgDetail.append(string).append(";");
				}

			values.put("inf", msgDetail.toString());

			// Exceptions are swallowed here, so a reported success whose package lookup throws
			// falls through to the error-text mapping below.
			try {
				if (consoleOutput.isSuccess) {
					PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
					// Success is confirmed only if the installed versionCode equals the archive's.
					// For example, an archive at 12 with version 11 still installed returns
					// INSTALL_FAILED_PACKAGE_UPDATE_ERROR.
					if (pi == null || pi.versionCode != versionCode) {
						values.put("err", "INSTALL_FAILED_PACKAGE_UPDATE_ERROR");
						LeTracer.userAction("fSI", "", values);
						return INSTALL_FAILED_PACKAGE_UPDATE_ERROR;
					} else {
						LogHelper.d(TAG, "Install succeed!! " + apkFile + " : "
								+ packageName + " : " + versionCode);
						LeTracer.userAction("sSI", "", values);
						return INSTALL_SUCCESS;
					}
				} else {
					LogHelper.e(TAG, "Install failed!! " + apkFile + " : " + packageName + " : "
							+ versionCode);
					values.put("err", consoleOutput.error + "");
					LeTracer.userAction("fSI", "", values);
				}
			} catch (Exception e) {
				// do nothing
			}

			// The checks are case-sensitive substring tests and the first match wins. The
			// truncated "NO_CERTIFICA" pattern also matches longer names. Text that matches
			// nothing leaves ret at 1.
			if (consoleOutput.error
					.contains("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING")
					|| consoleOutput.error
							.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")
					|| consoleOutput.error
							.contains("INSTALL_PARSE_FAILED_NO_CERTIFICA")
					|| consoleOutput.error
							.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE")) {
				ret = INSTALL_FAILED_PACKAGE_CERTIFICATE_ERROR;
			} else if (consoleOutput.error
					.contains("INSTALL_FAILED_CONFLICTING_PROVIDER")
					|| consoleOutput.error.contains("INSTALL_FAILED_DEXOPT")
					|| consoleOutput.error
							.contains("INSTALL_FAILED_OLDER_SDK")
					|| consoleOutput.error
							.contains("INSTALL_FAILED_REPLACE_COULDNT_DELETE")
					|| consoleOutput.error
							.contains("INSTALL_PARSE_FAILED_BAD_MANIFEST")
					|| consoleOutput.error
							.contains("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME")
					|| consoleOutput.error
							.contains("INSTALL_PARSE_FAILED_MANIFEST_EMPTY")
					|| consoleOutput.error
							.contains("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED")) {
				ret = INSTALL_FAILED_PACKAGE_CONTENT_ERROR;
			} else if (consoleOutput.error
					.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY")) {
				ret = INSTALL_FAILED_MISSING_SHARED_LIBRARY;
			} else if (consoleOutput.error
					.contains("INSTALL_FAILED_INVALID_URI")
					|| consoleOutput.error
							.contains("INSTALL_FAILED_INVALID_APK")
					|| consoleOutput.error.contains("INSTALL_PARSE_FAILED_NOT_APK")) {
				ret = INSTALL_FAILED_PACKAGE_INVALID;
			} else if (consoleOutput.error.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")
					|| consoleOutput.error.contains("INSTALL_FAILED_DUPLICATE_PACKAGE")) {
				ret = INSTALL_FAILED_PACKAGE_UPDATE_ERROR;
			} else if (consoleOutput.error
					.contains("INSTALL_FAILED_CONTAINER_ERROR")) {
				ret = INSTALL_FAILED_CONTAINER_ERROR;
			} else if (consoleOutput.error
					.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
				ret = INSTALL_FAILED_INSUFFICIENT_STORAGE;
			} else if (consoleOutput.error.toLowerCase(Locale.getDefault()).contains("operation not permitted")
					|| consoleOutput.error.toLowerCase(Locale.getDefault()).contains("permission denied")) {
				ret = INSTALL_PERMISSION_INVALID;
			}
		} else {
			LogHelper.e(TAG, "Has no silent install permission.");
			ret = INSTALL_PERMISSION_INVALID;
		}
		return ret;
	}

	/**
	 * Returns false only when the output reports success. Every failure returns true, including
	 * errors other than the two named ones; for example, INSTALL_FAILED_OLDER_SDK still causes an
	 * internal retry.
	 */
	private static boolean needRetryInternalInstall(ConsoleOutput consoleOutput) {
		boolean result = true;
		if (consoleOutput.isSuccess) {
			result = false;
		} else {
			if (consoleOutput.error.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE")) {
				result = true;
			}else if (consoleOutput.error.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 静默卸载软件
	 * 
	 * @param context
	 *            Context
	 * @param packageName
	 *            将要卸载软件的包名
	 * @return SilentInstaller.UNINSTALL_SUCCESS 成功 ; SilentInstaller.UNINSTALL_FAILED
	 *         或 SilentInstaller.UNINSTALL_PERMISSION_INVALID 失败。
	 */
	public static int uninstall(Context context, String packageName) {
		// Unlike install(), a missing route here yields UNINSTALL_FAILED rather than a permission
		// code.
		int result = SilentInstaller.UNINSTALL_FAILED;
		LogHelper.d(TAG, "uninstall()");
		boolean isPermitted = hasNormalUninstallPermission(context)
				|| (hasRootPermission != null && hasRootPermission);

		if (isPermitted) {
			ConsoleOutput console = executeUninstall(context, packageName);
			// A null output means executeUninstall found no permitted route at run time.
			if (console == null) {
				result = SilentInstaller.UNINSTALL_FAILED;
				LogHelper.d(TAG, "Failed to uninstall: " + packageName);
				return result;
			}

			if (console.isSuccess) {
				LogHelper.d(TAG, "Uninstall succeed! " + packageName);
				result = SilentInstaller.UNINSTALL_SUCCESS;
			} else {
				LogHelper.e(TAG, "Uninstall failed! " + packageName);
			}
		} else {
			// UNINSTALL_PERMISSION_INVALID is returned only when the gate above fails.
			LogHelper.d(TAG, "Has no silent install permission.");
			result = SilentInstaller.UNINSTALL_PERMISSION_INVALID;
		}
		return result;
	}
    
}
