/*
 * Static helpers for the store app. They decide once whether icon animation is allowed by reading
 * the first CPU's max-frequency file, and they check whether a URL or action string resolves to
 * any activity. They track a store-enable flag kept both in the "config" preferences and as a
 * marker file on external storage, dim the window in night mode, and pass a set of settings reads
 * through to Setting and DownloadHelpers. The animation and store flags live in static fields, so
 * isAllowIconAnimation stays false until checkAllowIconAnimation has run.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.download.DownloadHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public final class LeAppStoreUtil {
    private static final String TAG = "LeAppStoreUtil";
    /**
     * False until checkAllowIconAnimation runs; read back through isAllowIconAnimation.
     */
    private static boolean isAllowIconAnimation = false;
    private static int sInsStoreExist = -1;
    /**
     * Marker file in the external storage root; its existence alone is enough for getStoreEnable
     * to treat the store as enabled.
     */
    private static String STORE_FILE = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/.enablestore";
    /**
     * -1 means not yet known and 1 means enabled; nothing here sets 0, so a disabled answer is
     * worked out again from the preference and the file on every call.
     */
    private static int sInsStoreEnable = -1;

    /**
     * Synchronized so that two callers don't both read the frequency file and write the status. An
     * already stored "AllowIconAnimation" status is reused as is; otherwise the first line of the
     * frequency file decides, and the verdict is stored as "true" or "false" for later runs.
     */
    public static synchronized void checkAllowIconAnimation() {
        String file = LeAppStoreUtil.getCpuFreqPath();
        String cpuFreqStr = "";
        String status = LeApp.getStatus("AllowIconAnimation", null);
        if (status == null) {
            if (new File(file).exists()) {
                FileReader fr = null;
                BufferedReader br = null;
                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);
                    String line = br.readLine();
                    if (line != null) {
                        cpuFreqStr = line.trim();
                    }
                } catch (FileNotFoundException ignored) {
                } catch (IOException ignored) {
                } finally {
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (IOException exc) {
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException exc) {
                        }
                    }
                }
            } else {
                setAllowIconAnimation(true);
            }

            LogHelper.d("edison", "cpu:[ " + cpuFreqStr + " ]kHZ");
            LogHelper.d("edison", "cpu:[ " + cpuFreqStr + " ]kHZ");

            // A reading above 1000000 allows animation: "1200000" parses to 1200000 and stores
            // "true", while "800000" stores "false". An empty reading, or one that could not be
            // read, also stores "false".
            if (cpuFreqStr != null && !"".equals(cpuFreqStr)) {
                int cpuFreqInt = Integer.valueOf(cpuFreqStr).intValue();
                if (cpuFreqInt > 1000000) {
                    LeApp.putStatus("AllowIconAnimation", "true");
                    setAllowIconAnimation(true);
                } else {
                    LeApp.putStatus("AllowIconAnimation", "false");
                    setAllowIconAnimation(false);
                }
            } else {
                LeApp.putStatus("AllowIconAnimation", "false");
                setAllowIconAnimation(false);
            }
        } else {
            // Any stored value other than "true" turns animation off.
            boolean isAllow = "true".equals(LeApp.getStatus(
                    "AllowIconAnimation", "true"));
            setAllowIconAnimation(isAllow);
        }
    }

    public static boolean checkSchema(String s) {
        boolean flag;
        PackageManager pm;
        Intent intent;
        List resolveinfo;
        flag = false;
        pm = null;
        try {
            if (!TextUtils.isEmpty(s)) {

                pm = LeApp.getApplicationContext()
                        .getPackageManager();
                if (s.contains("magicplus://")) {
                    // For initiativeDown.do links the check goes on only when the vc query
                    // parameter is present and greater than this app's own versionCode. For
                    // example, vc=120 against an installed 118 goes on to the activity lookup,
                    // while vc=118 or a missing vc returns false.
                    if (s.contains("initiativeDown.do")) {
                        // 如果不包含vc参数
                        PackageInfo myRemoteInfo = pm
                                .getPackageInfo(
                                        LeApp.getApplicationContext()
                                                .getPackageName(), 0);
                        Uri myUri = Uri.parse(s);
                        String vcs = myUri.getQueryParameter("vc");
                        if (TextUtils.isEmpty(vcs)) {
                            return flag;
                        }
                        int vc = Integer.valueOf(myUri
                                .getQueryParameter("vc"));
                        // 如果版本相等或者大于, 则使用自升级的功能
                        if (myRemoteInfo.versionCode >= vc) {
                            return flag;
                        }
                        // 继续使用插件的url scheme的功能
                    }
                    intent = new Intent();
                    intent.setData(Uri.parse(s));
                } else {
                    intent = new Intent(s);
                }
                resolveinfo = pm.queryIntentActivities(intent, 0);
                if (resolveinfo != null && !resolveinfo.isEmpty()) {
                    flag = true;
                } else {
                    LogHelper.i(TAG, "Can't support this url");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w(TAG, "", e);
        } catch (NumberFormatException e) {
            // Reached when vc is not an integer; the result stays false.
            LogHelper.w(TAG, "", e);
        }
        return flag;
    }

    private static PackageInfo getApkPackageInfo(Context context, String apkPath) {
        PackageInfo apkInfo = null;
        try {
            apkInfo = context.getPackageManager().getPackageArchiveInfo(
                    apkPath, 0);
        } catch (Exception e) {
            Log.e(TAG, "Error on getPackageArchiveInfo(" + apkPath, e);
        }
        return apkInfo;
    }

    /**
     * Sysfs file whose first line, trimmed, checkAllowIconAnimation parses as an integer.
     */
    public static final String CPU_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    public static final String getCpuFreqPath() {
        return CPU_FREQ_PATH;
    }

    /** Run on a thread of its own when a screen closes: waits a moment, then asks for a collection. */
    public static void delayGC(Context context) {
        SystemClock.sleep(1000);
        System.gc();
    }

    public static long getDownloadLimitSize() {
        return DownloadHelpers.getDownloadLimitSize();
    }

    /**
     * The store counts as enabled if the "store" preference is true or the marker file exists, and
     * each source is brought in line with the other. A true preference creates a missing file, and
     * a file found on its own sets the preference. Only an enabled answer is cached for the life
     * of the process.
     */
    public static boolean getStoreEnable(Context ctx) {
        if (sInsStoreEnable != -1) {
            return sInsStoreEnable == 1;
        }
        SharedPreferences prefs = ctx.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        File file = new File(STORE_FILE);
        boolean v = prefs.getBoolean("store", false);
        LogHelper.d("caogd", "getUpdateEnable " + v + " file " + file.exists());
        if (v) {
            sInsStoreEnable = 1;
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (file.exists()) {
            sInsStoreEnable = 1;
            prefs.edit().putBoolean("store", true).commit();
        }
        return sInsStoreEnable == 1;
    }

    public static boolean isAllowIconAnimation() {
        return isAllowIconAnimation;
    }

    /**
     * The inverse of getStoreEnable: true when neither the preference nor the marker file enables
     * the store.
     */
    public static boolean isAppStoreExist(Context ctx) {
        return !getStoreEnable(ctx);
    }

    /**
     * This getter and the ones after it read Setting keys; the second argument is the value
     * returned when the key is unset.
     */
    public static boolean isAutoCloudScanInstalledApp() {
        return Setting.getBoolean("auto_cloud_scan_setting_when_install",
                true);
    }

    public static boolean isAutoCloudScanLocalApps() {
        return Setting.getBoolean("auto_cloud_scan_setting", true);
    }

    public static boolean isAutoUpdate() {
        return Setting.getBoolean("auto_update_model", false);
    }

    public static boolean isAutoUpdateSet() {
        return Setting.getBoolean("autoupdateseted", false);
    }

    public static boolean isDownloadOnlyWLAN() {
        return DownloadHelpers.isDownloadOnlyWlan();
    }

    public static boolean isNotifyUpdate() {
        return Setting.getBoolean("update_notification", true);
    }

    public static boolean isPushNotify() {
        return Setting.getBoolean("push_notification", true);
    }

    private static void setAllowIconAnimation(boolean isAllowIconAnimation) {
        LeAppStoreUtil.isAllowIconAnimation = isAllowIconAnimation;
    }

    /**
     * Takes night mode from the "nightly_mode_on" setting, which is off by default.
     */
    public static void setBrightness(Activity context) {
        setBrightness(context, Setting.getBoolean("nightly_mode_on", false));
    }

    /**
     * Night mode dims the window only outside hours 8 to 17 of local time. At hour 20 brightness
     * becomes 0.05, or 0.4 when the model name contains "A1_07". At hour 10, or with night mode
     * off, the system brightness is used. Any exception from the window is swallowed.
     */
    public static void setBrightness(Activity context, boolean isNightModeOn) {
        try {
            WindowManager.LayoutParams lp = context.getWindow()
                    .getAttributes();
            if (isNightModeOn) {
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (hour >= 8 && hour < 18) {
                    lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                } else {
                    if (Build.MODEL.contains("A1_07")) {
                        lp.screenBrightness = 0.4f;
                    } else {
                        lp.screenBrightness = 0.05f;
                    }
                }
            } else {
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            }
            context.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

}
