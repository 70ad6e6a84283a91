/*
 * Records one download's timing, size, package and reason details for statistics. A caller fills
 * openTime, closeTime and downloadedSize and then calls calDownloadingSpeed. toLineString and
 * toParamMap turn the same fields into a comma-joined line or a tracer parameter map keyed by the
 * KEY_ constants. isApkFileGood checks a file on disk by trying to open it as a zip archive.
 */
package com.lenovo.leos.appstore.data;

import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class DownloadingFileInfo {

    private static final String TAG = DownloadingFileInfo.class.getSimpleName();

    /** 存在流量应用的包名 **/
    public String cmpPkgName;
    /** 流量应用的版本号 **/
    public String cmpPkgVersionCode;
    /** 开始下载时间 **/
    public static final String KEY_START_TIME = "start_time";
    /** 结束下载时间 **/
    public static final String KEY_END_TIME = "end_time";
    /** 下载持续时间 **/
    public static final String KEY_DL_DURATION = "cost_time";
    /** 下载的文件大小 **/
    public static final String KEY_DL_SIZE = "file_size";
    /** 下载文件包名 **/
    public static final String KEY_DL_APK_PKG_NAME = "app_packagename";
    /** 下载文件版本号 **/
    public static final String KEY_DL_APK_VERSION_CODE = "app_versioncode";
    /** 下载原因 **/
    public static final String KEY_DL_REASON = "act";
    /** 下载文件文件名 **/
    public static final String KEY_DL_APK_NAME = "appname";
    /** 下载速度 **/
    public static final String KEY_DL_SPEED = "speed";
    /** 存在流量应用的包名 **/
    public static final String KEY_CMPT_PKG_NAME = "c_packagename";
    /** 流量应用的版本号 **/
    public static final String KEY_CMPT_VERSION_CODE = "c_versioncode";

    /** 要下载的文件路径 **/
    public String filePath;
    /** 下载开始时间 **/
    public long openTime;
    /** 下载结束时间 **/
    public long closeTime;
    /** 下载的文件大小 **/
    public long downloadedSize;
    /** 文件已下载的初始位置 **/
    public long previousSize;
    /** 网络环境 **/
    public String status;

    /** 文件下载完成标志 **/
    public boolean downloadCompleted = false;

    public String downloadedAppPkgName;

    public String downloadedAppVersionCode;

    public String downloadReason;

    public String speedStr;
    public double speed;

    /**
     * Only filePath is set here; every other field keeps its default until the caller fills it.
     */
    public DownloadingFileInfo(String fname) {
        this.filePath = fname;
    }

    /**
     * calDownloadingSpeed divides this by 1000.0, treating both times as milliseconds.
     */
    private long getDuration() {
        return closeTime - openTime;
    }

    /**
     * Stores and returns downloadedSize per second of duration, or -1 when closeTime is not after
     * openTime; for example 2,000,000 over 4000 ms gives 500,000. speedStr is not updated here.
     */
    public double calDownloadingSpeed() {
        speed = -1;
        if (getDuration() <= 0) {
            LogHelper.e(TAG, "%s数据统计异常，下载持续时间小于或等于0.");
        } else {
            // Dividing by 1000.0 keeps the arithmetic in double, so a duration under one second is
            // not truncated to zero.
            speed =  (downloadedSize / (getDuration() / 1000.0));
        }
        return speed;
    }

    /**
     * 检查下载到本地的文件是否完整
     *
     * @return apkPath是否完整
     */
    public boolean isApkFileGood(String apkPath) {
        ZipFile zipFile = null;
        boolean result = false;

        try {
            // Opening succeeds only when the file reads as a zip archive, which an APK is; a
            // missing or partly written file throws and leaves zipFile null.
            zipFile = new ZipFile(new File(apkPath));
        } catch (IOException e) {
            // 这里异常忽略
            LogHelper.d(TAG, String.format("%s还没被下完.", filePath));
        } finally {
            // The archive is closed at once, because only whether it could be opened matters.
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException ioe) {
                    // 这里异常忽略
                }
            }
        }
        // zipFile is non-null only if the constructor returned, so this is the success test even
        // though the archive is already closed.
        if (null != zipFile) {
            LogHelper.d(TAG, String.format("%s已被下完.", filePath));
            result = true;
        }
        return result;
    }

    public boolean isDownloadingDone() {
        return downloadCompleted;
    }

    /**
     * Fields are joined in this fixed order with no quoting, so a value that contains a comma
     * shifts every later column.
     */
    public String toLineString() {
        return String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", cmpPkgName, cmpPkgVersionCode, filePath, downloadedAppVersionCode, downloadedAppPkgName, downloadReason, openTime, closeTime, downloadedSize, speedStr);
    }

    /**
     * Times, duration and size are turned into strings here. The duration is recomputed as
     * closeTime minus openTime, so it can be zero or negative, and the file path goes under the
     * app name key.
     */
    public LeTracer.ParamMap toParamMap() {
        LeTracer.ParamMap fileInfo = new LeTracer.ParamMap();
        fileInfo.putExtra(KEY_CMPT_PKG_NAME, cmpPkgName);
        fileInfo.putExtra(KEY_CMPT_VERSION_CODE, cmpPkgVersionCode);
        fileInfo.putExtra(KEY_START_TIME, String.valueOf(openTime));
        fileInfo.putExtra(KEY_END_TIME, String.valueOf(closeTime));
        fileInfo.putExtra(KEY_DL_DURATION, String.valueOf(closeTime - openTime));
        fileInfo.putExtra(KEY_DL_SIZE, String.valueOf(downloadedSize));
        fileInfo.putExtra(KEY_DL_APK_PKG_NAME, downloadedAppPkgName);
        fileInfo.putExtra(KEY_DL_APK_VERSION_CODE, downloadedAppVersionCode);
        fileInfo.putExtra(KEY_DL_REASON, downloadReason);
        fileInfo.putExtra(KEY_DL_APK_NAME, filePath);
        fileInfo.putExtra(KEY_DL_SPEED, speedStr);
        return fileInfo;
    }

    @Override
    public String toString() {
        return "DownLoadedFileInfo [filePath=" + filePath + ", openTime="
                + openTime + ", closeTime=" + closeTime
                + ", downloadedSize=" + downloadedSize + ", " +
                "previousSize=" + previousSize
                + ", downloadCompleted=" + downloadCompleted + "]";
    }
}
