/*
 * Runs a silent install for a requested file and announces it by broadcasts. The four-argument
 * superInstall first broadcasts whether the caller or this app holds INSTALL_PACKAGES, then
 * installs through SilentInstallAssistantEx. It then broadcasts success or failure under two
 * parallel actions, one in the cloud-sync namespace and one in the app store namespace, and traces
 * failures with the file's MD5. The two-argument variant installs without any broadcast.
 */
package com.lenovo.leos.appstore.silentinstaller.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;

/**
 * 静默安装应用
 * 
 */
public final class SilentInstallUtilEx {
    
    public static final String TAG = "SilentInstallUtilEx";

    private static final String ACTION_PACKAGE_INSTALLED = "com.lenovo.leos.appstore.intent.ACTION_PACKAGE_ADDED";
    private static final String ACTION_PACKAGE_INSTALL_PERMISSION = "com.lenovo.leos.appstore.intent.ACTION_PACKAGE_INSTALL_PERMISSION";
    private static final String ACTION_PACKAGE_INSTALL_FAILED = "com.lenovo.leos.appstore.intent.ACTION_PACKAGE_INSTALL_FAILED";
    
    private static final String LESYNC_ACTION_PACKAGE_INSTALL_FAIL = "com.lenovo.leos.cloud.sync.intent.ACTION_PACKAGE_INSTALL_FAIL";
    private static final String LESYNC_ACTION_PACKAGE_ADDED = "com.lenovo.leos.cloud.sync.intent.ACTION_PACKAGE_ADDED";
    private static final String LESYNC_ACTION_PACKAGE_INSTALL_PERMISSION = "com.lenovo.leos.cloud.sync.intent.ACTION_PACKAGE_INSTALL_PERMISSION";

    /**
     * Keys shared by incoming requests and outgoing broadcasts; the broadcast receiver reads the
     * first three.
     */
    public static final String EXTRA_FILEPATH = "filepath";
    public static final String EXTRA_PACKAGENAME = "packagename";
    public static final String EXTRA_VERSIONCODE = "versioncode";
    public static final String EXTRA_RESULT_CODE = "resultcode";
    public static final String EXTRA_PERMISSION = "permission";
    
    /**
     * 发送检查权限结果
     */
    private static void sendCheckPermissionBroadcast(Context context, String filePath, String packageName, String versionCode) {
        // PERMISSION_GRANTED or PERMISSION_DENIED from the platform, sent as-is in both
        // broadcasts.
        int permission = context.checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_PACKAGES);
        
        // The same extras go out under both actions so listeners of either namespace get them.
        Intent localIntent = new Intent(LESYNC_ACTION_PACKAGE_INSTALL_PERMISSION);
        localIntent.putExtra(EXTRA_FILEPATH, filePath);
        localIntent.putExtra(EXTRA_PACKAGENAME, packageName);
        localIntent.putExtra(EXTRA_VERSIONCODE, versionCode);
        localIntent.putExtra(EXTRA_PERMISSION, permission);
        context.sendBroadcast(localIntent); 
        
        localIntent = new Intent(ACTION_PACKAGE_INSTALL_PERMISSION);
        localIntent.putExtra(EXTRA_FILEPATH, filePath);
        localIntent.putExtra(EXTRA_PACKAGENAME, packageName);
        localIntent.putExtra(EXTRA_VERSIONCODE, versionCode);
        localIntent.putExtra(EXTRA_PERMISSION, permission);
        context.sendBroadcast(localIntent); 
    }
    
    /** 调用该方法进行静默安装
     * 
     * @param filePath
     */
    public static void superInstall(Context context, String filePath) {
        // getInstance(Context) creates the assistant if needed; the call blocks until the install
        // finishes or times out, and its result code is discarded.
        SilentInstallAssistantEx instance = SilentInstallAssistantEx.getInstance(context);
        try {
            instance.installPackage(filePath,2,"com.lenovo.leos.appstore");
        } catch (SecurityException e) {
            // ignored
        }
    }

    /**
     * 静默安装应用，并广播安装结果
     * 
     * @param filePath
     * @return
     */
    public static boolean superInstall(Context context, String filePath, String packageName, String versionCode) {
        LogHelper.i(TAG, "install package as automation, which file = " + filePath);
        
        //检查权限
        sendCheckPermissionBroadcast(context, filePath, packageName, versionCode);
        
        boolean result = true;
        String pkgAndVer = packageName + "#" + versionCode;
        
        int resultCode;
        try {
            // Blocks the calling thread for up to about two minutes, so callers such as the
            // broadcast receiver run it off the main thread.
            resultCode = SilentInstallAssistantEx.getInstance(context).installPackage(filePath,2,"com.lenovo.leos.appstore"); 
        } catch (SecurityException e) {
            LogHelper.e(TAG, "Fail on install package as automation, which file = " + filePath, e);
            // The same code the assistant reports when no PackageManager is available, so both
            // failures look alike to listeners.
            resultCode = 6;
        }
        // Success broadcasts carry the result code too, in the same four extras as the failure
        // ones.
        if (resultCode == PackageManager.INSTALL_SUCCEEDED) {
            Intent localIntent = new Intent(LESYNC_ACTION_PACKAGE_ADDED);
            localIntent.putExtra(EXTRA_FILEPATH, filePath);
            localIntent.putExtra(EXTRA_PACKAGENAME, packageName);
            localIntent.putExtra(EXTRA_VERSIONCODE, versionCode);
            localIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            context.sendBroadcast(localIntent); 
           
            localIntent = new Intent(ACTION_PACKAGE_INSTALLED);
            localIntent.putExtra(EXTRA_FILEPATH, filePath);
            localIntent.putExtra(EXTRA_PACKAGENAME, packageName);
            localIntent.putExtra(EXTRA_VERSIONCODE, versionCode);
            localIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            context.sendBroadcast(localIntent); 
            
        } else {
            Intent localIntent = new Intent(LESYNC_ACTION_PACKAGE_INSTALL_FAIL);
            localIntent.putExtra(EXTRA_FILEPATH, filePath);
            localIntent.putExtra(EXTRA_PACKAGENAME, packageName);
            localIntent.putExtra(EXTRA_VERSIONCODE, versionCode);
            localIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            context.sendBroadcast(localIntent); 
            
            localIntent = new Intent(ACTION_PACKAGE_INSTALL_FAILED);
            localIntent.putExtra(EXTRA_FILEPATH, filePath);
            localIntent.putExtra(EXTRA_PACKAGENAME, packageName);
            localIntent.putExtra(EXTRA_VERSIONCODE, versionCode);
            localIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            context.sendBroadcast(localIntent); 
            
            LogHelper.e(TAG, "fail to install " + pkgAndVer + " for " + resultCode);
            
            // The trace record holds package#version, the file path, the file's MD5 and the result
            // code under the error tag "errPackage".
            ContentValues contentValues = new ContentValues();
            contentValues.put("app", packageName + "#" + versionCode);
            contentValues.put("lca", filePath);
            contentValues.put("cnt", MD5Util.md5sum(filePath));
            contentValues.put("err", "errPackage");
            contentValues.put("msg", "resultCode:" + resultCode);
            LeTracer.debugInstall("fI", contentValues);
            
            // false for any result other than INSTALL_SUCCEEDED, including a caught
            // SecurityException.
            result = false;
        }
        return result;
    }
}
