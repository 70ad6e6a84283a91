/*
 * Decides whether a separate silent-installer package must be installed or updated, picks which
 * bundled installer apk matches the device's platform signature, and starts installing that apk.
 * The signature type is found by taking the public key of the installed settings package and
 * checking u.apk, o.apk and k.apk from the assets against it, in that order; each check copies the
 * asset into the app's files directory, where getFilePathByType later looks for it. Devices whose
 * model contains "A1_07" skip the checks and count as ODM. needInstallSilentInstaller combines
 * this with whether the installer is present and how its version compares with the bundled apk.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.security.PublicKey;

public class SilentInstallUtil {
    private static final String TAG = "SilentInstallUtil";
    
    /** silent install package name **/
    private static final String SILENT_INSTALLER_PACKAGE_NAME = "com.lenovo.leos.appstore.silentinstaller";
    
    private static final String INSTALLER_APK_U1 = "u.apk";
    private static final String INSTALLER_APK_ODM = "o.apk";
    private static final String INSTALLER_APK_K1 = "k.apk";
    
    /** signature of silent installer **/
    public static final int SIGNATURE_UNKNOWN = -1;
    public static final int SIGNATURE_U1 = 1;
    public static final int SIGNATURE_K1 = 2;
    public static final int SIGNATURE_ODM = 3;
    
    
    /**
     * Check whether need install  silent installer or not
     * @return true when need install slient installer
     */
    public static boolean needInstallSilentInstaller(Context context) {
        // Checking is needed on A1_07 devices or when this app lacks the install permission; the
        // installer is then needed when it is absent or older than the bundled apk. For example,
        // with no permission, no installer installed and SIGNATURE_U1 found, the result is true.
        LogHelper.i(TAG, "checkSilentInstall()");
        boolean isA107 = isModelA107();
        
        boolean needCheck = false;
        if (isA107 || checkNeedSilentInstaller(context)) {
            needCheck = true;
        }
        LogHelper.i(TAG, "checkSilentInstall() need " + needCheck);
        if (needCheck) {
            boolean existInstallerAPK = existSilentInstaller(context);
            int signtatureResult = getSignatureType(context);
            /**
             * 当signatureResult = SIGNATURE_UNKNOWN 且机型为A107时。仍需安装静默安装器。
             */
            if (signtatureResult != SIGNATURE_UNKNOWN || isA107 ) {
                // Short-circuiting matters here: needUpdateSilentInstaller reads the installed
                // package's info, so it is reached only when the installer exists.
                if (!existInstallerAPK || needUpdateSilentInstaller(context, signtatureResult)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean isModelA107() {
        return Build.MODEL.contains("A1_07");
    }
    
    /**
     * check need silent install
     *
     * @return true when the app itself lacks the install permission
     */
    public static boolean checkNeedSilentInstaller(Context context) {
        // True only when this app does not hold INSTALL_PACKAGES.
        int permission = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
        boolean isHavePermission = (permission == PackageManager.PERMISSION_GRANTED) ? true : false;
        LogHelper.i(TAG, "checkNeedSilentInstaller() permission=" + isHavePermission);
        if (isHavePermission) {
            return false;
        } else {
            return true;
        }
    }
    
    public static int getSignatureType(Context context) {
        // The settings package's key serves as the device's platform key for the asset checks
        // below.
        PublicKey pk= SignatureUtil.getPublicKey(context, "com.android.settings");
        LogHelper.i(TAG, "pk=" + pk);
        boolean isA107 = isModelA107();
        if (isA107){
            // On A1_07 the ODM asset is still copied so that the path getFilePathByType returns
            // for SIGNATURE_ODM exists; the copy's result is ignored.
            SignatureUtil.extraAssetFile(context, INSTALLER_APK_ODM);
            LogHelper.i(TAG, "device A107 is odm!");
            return SIGNATURE_ODM;
        }
        else {
            try {
                // The first asset in the order u, o, k whose entries verify against the key
                // decides the type.
                boolean isU1 = SignatureUtil.verifyAssetsSignature(context, INSTALLER_APK_U1, pk);
                if (isU1) {
                    LogHelper.i(TAG, "device is u1!");
                    return SIGNATURE_U1;
                } else {
                    boolean isODM = SignatureUtil.verifyAssetsSignature(context, INSTALLER_APK_ODM, pk);
                    if (isODM) {
                        LogHelper.i(TAG, "device is odm!");
                        return SIGNATURE_ODM;
                    } else {
                        boolean isK1 = SignatureUtil.verifyAssetsSignature(context, INSTALLER_APK_K1, pk);
                        if (isK1) {
                            LogHelper.i(TAG, "device is k1!");
                            return SIGNATURE_K1;
                        } else {
                            LogHelper.i(TAG, "device is unknown!");
                            return SIGNATURE_UNKNOWN;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
            return SIGNATURE_UNKNOWN;
        }
    }
    
    public static void installSilentInstaller(Context context, int type){
        String path = getFilePathByType(context, type);
        Uri uri = Uri.parse("file://" + path);
        String dPath = context.getFilesDir().toString();
        Util.runShellWaitForResult("chmod 705 " + path);
        Util.runShellWaitForResult("chmod 705 " + dPath);
        Intent intent = InstallHelper.getExteralInstallIntent(context, uri);
        LogHelper.i("Leo", "installByExteralInstaller:" + uri.toString());
        context.startActivity(intent);
    }
    
    public static boolean existSilentInstaller(Context context) {
        return getSilentInstallerPackageInfo(context) != null;
    }
    /**
     * Returns true only when the installed versionCode is lower than the bundled apk's; an
     * unreadable apk gives 0, so no update. Must be called only when the installer is installed,
     * because its package info is used without a null check.
     */
    private static boolean needUpdateSilentInstaller(Context context, int signtatureResult){
        if (signtatureResult != SIGNATURE_UNKNOWN) {
            int apkVersionCode = getApkFileVersionCode(context, getFilePathByType(context, signtatureResult));
            int versionCode = getSilentInstallerPackageInfo(context).versionCode;
            if (versionCode < apkVersionCode) {
                return true;
            }
        }
        return false;
    }
    
    private static int getApkFileVersionCode(Context context, String apk) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apk, 0);
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }
    /**
     * Null when the installer package is not installed.
     */
    private static PackageInfo getSilentInstallerPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            pi= context.getPackageManager().getPackageInfo(SILENT_INSTALLER_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }
    /**
     * Any type other than SIGNATURE_U1 and SIGNATURE_ODM, including SIGNATURE_UNKNOWN, maps to
     * k.apk.
     */
    private static String getFilePathByType(Context context, int type) {
        String filename = INSTALLER_APK_K1;
        if (type == SIGNATURE_U1) {
            filename = INSTALLER_APK_U1;
        } else if (type == SIGNATURE_ODM) {
            filename = INSTALLER_APK_ODM;
        }
        String dPath = context.getFilesDir().toString();
        String path = dPath + File.separator + filename;
        return path;
    }
}
