/*
 * Produces an installable APK file from a downloaded package file by opening it as a JAR and
 * scanning its entries in order. The first entry ending in .apk is extracted to apkFilePath. If a
 * top-level AndroidManifest.xml comes first, the package file itself is the APK and is renamed or
 * copied there. Failing to open or extract is reported through LeTracer as "preInstallFail" with
 * the app, the path and a detail, and null is returned. The shorter overload derives the target
 * path with AppUtil.buildApkPath.
 */
package com.lenovo.leos.appstore.cps;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class CpsAppUtil {
	public static File extractLcaPackage(Context context, String packageName,
			String versionCode, String lcaFilePath) {

		return extractLcaPackage(context, packageName, versionCode,
				lcaFilePath, AppUtil.buildApkPath(lcaFilePath));
	}
    public static File extractLcaPackage(Context context, String packageName, 
    		String versionCode, String lcaFilePath, String apkFilePath) {
    	File lcaFile = new File(lcaFilePath);
        // Returns null without touching the file when the target path is empty, the source file is
        // missing, or the package name or version code is null.
        if (TextUtils.isEmpty(apkFilePath) || !lcaFile.exists() ||
                null == packageName || null == versionCode)
            return null;

        //是否有AndroidManifest文件
        boolean existAndroidManifest = false;
        File apkFile = null;
        JarFile file;
        try {
            file = new JarFile(lcaFilePath);
        }catch (Exception e){
            ContentValues values = new ContentValues();
            values.put("app", (packageName + "#" + versionCode));
            values.put("lca",lcaFilePath);
            // On an open failure, "cnt" carries the MD5 of the source file. On an extraction
            // failure, it carries the entry name instead.
            values.put("cnt", MD5Util.md5sum(lcaFilePath));
            values.put("msg", "extractLcaPackage:" + e.getMessage());
            LeTracer.userAction("preInstallFail", "", values);
            return null;
        }
        Enumeration<JarEntry> list = file.entries();
        while (list.hasMoreElements()) {
            JarEntry entry = list.nextElement();
            String lowerCaseToName = entry.getName().toLowerCase();
            // The suffix check is case-insensitive. Only the first matching entry is tried: if it
            // fails, the method reports, closes and returns null without looking for another .apk.
            if (lowerCaseToName.endsWith(".apk")) {
                apkFile = AppUtil.extractFileFromJarFile(context, file, entry, apkFilePath);
                if (apkFile != null && apkFile.exists()) {
                    //提取.apk成功，直接跳转到结束
                    break;
                }
                //报错，APK提取失败
                ContentValues values = new ContentValues();
                values.put("app", (packageName + "#" + versionCode));
                values.put("lca",lcaFilePath);
                values.put("cnt", lowerCaseToName);
                values.put("msg", "extractApkFromLca:outOfMemory");
                LeTracer.userAction("preInstallFail", "", values);
                try {
                    file.close();
                } catch (IOException e) {}
                return null;
            } else if (lowerCaseToName.equalsIgnoreCase("AndroidManifest.xml")) {
                existAndroidManifest = true;
                break;
            }
        }
        try {
            file.close();
        } catch (IOException e) {}

        if (existAndroidManifest) {
            // Renaming is tried first and copying is the fallback. Null is returned only when both
            // fail.
            if (!lcaFile.renameTo(new File(apkFilePath))
                    && !AppUtil.copyFile(context, lcaFile.getAbsolutePath(), apkFilePath)) {
                return null;
            }
            return new File(apkFilePath);

        }
        // Reached with apkFile still null when neither an .apk entry nor a manifest was found,
        // which yields null.
        if (apkFile != null && apkFile.exists()) {
            return apkFile;
        }

        return null;
    }
}
