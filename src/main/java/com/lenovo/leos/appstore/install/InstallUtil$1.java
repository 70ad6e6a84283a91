/*
 * Background task that turns a downloaded patch into a full APK and passes it on to install. The
 * base APK comes from the can-update map entry, or else from the installed package's source dir.
 * The patch at the info's install path is applied to write an lca_ file beside it; on success the
 * download record and info are repointed to that file and InstallUtil.notifyUser is called. A
 * missing input or failed patch clears smart mode and queues the download again, and the finally
 * block balances the business count raised by InstallUtil.notifyUserSmartUpdate, which posts this
 * task.
 */
package com.lenovo.leos.appstore.install;

import android.content.ContentValues;
import android.content.Context;
import android.system.Os;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.io.File;

final class InstallUtil$1 implements Runnable {
    private static final String TAG = "InstallUtil";

    /**
     * Set once by InstallUtil.notifyUserSmartUpdate; start is that call's time in milliseconds.
     */
    final DownloadInfo info;
    final Context context;
    final long start;
    
    InstallUtil$1(DownloadInfo downloadInfo, Context context, long l){
        this.info = downloadInfo;
        this.context = context;
        this.start = l;
    }
    
    public void run() {
        try{
            /*
             * 合并APK安装进行
             * 1. 从已安装的路径得到源文件和目标文件路径 
             * 2. 调用底层so进行合并
             * 3. 安装合并完成的文件
             */
            String apkFile = null;
            Application app = AbstractLocalManager.getCanUpdateApp().get(info.getPackageName());
            if (app != null) {
                apkFile = app.getApkFilePath();
            }else{
                apkFile = InstallUtil.getAppFilePath(context,info.getPackageName());
            }
            // TextUtils.isEmpty treats null and empty alike, so it covers a null path from the map
            // entry and the empty string getAppFilePath returns when the lookup fails.
            if (TextUtils.isEmpty(apkFile)) {
                LogHelper.e(TAG, "notifyUserSmartUpdate apkFilePath is not found");
                ContentValues contentValues = new ContentValues();
                contentValues.put("app", info.getPackageName()+"#"+info.getVersionCode());
                contentValues.put("lca","");
                contentValues.put("cnt","");
                contentValues.put("err","Xdelta");
                contentValues.put("msg", "apkFilePath is not found");
                LeTracer.debugInstall("fI",contentValues);
                // The same three steps end every failure path here: smart is set to 0, wifistatus
                // to 1, and the download is added again.
                info.setSmart(0);
                info.setWifistatus(1);
                DownloadHelpers.addDownloadForNew(context, info, false);
            }else{
                File patchFile = new File(info.getInstallPath());
                if (patchFile.exists()) {
                // Target name example: a patch in directory d for package com.a at version 7 gives
                // d/lca_com.a-7-<ext>.apk, where <ext> is LeStorePatchUtil.getPatchFileExt().
                String dstfile = patchFile.getParent() + "/lca_"
                         + info.getPackageName()+ "-"
                         + info.getVersionCode()+ "-"+LeStorePatchUtil.getPatchFileExt()+".apk";
                LogHelper.i(TAG, "tmd5=" + info.getTmd5()
                         + " soureFile="+apkFile
                         + " patchFile="+info.getInstallPath()
                         + " targetFile="+dstfile
                         );
                // Final so the delayed tracing runnable below can capture it.
                final String pkg = info.getPackageName()+"#"+info.getVersionCode();
                boolean xdIsSuccess = LeStorePatchUtil.doXdeltaPatch(context, info.getTmd5(), apkFile, info.getInstallPath(), dstfile, 
                        info.getPackageName(),info.getVersionCode());
                // Success needs both the patch call's result and the target file actually on disk.
                if(xdIsSuccess && new File(dstfile).exists()){
                    // Only on internal storage is the file set to mode 0604 (owner read-write,
                    // others read), so other processes can read it. A chmod failure is logged and
                    // installation continues.
                    if(AppUtil.isInternalStoragePath(dstfile)){
                        try {
                            Os.chmod(dstfile, 0604);
                        } catch (Exception e) {
                            LogHelper.e(TAG, "chmod " + dstfile, e);
                        }
                    }
                    // setAppFilePath is given the old patch path as its first argument, so it must
                    // run before the next line overwrites info's install path.
                    DownloadHelpers.setAppFilePath(context,info.getInstallPath(),dstfile);
                    info.setInstallPath(dstfile);
                    InstallUtil.notifyUser(context, info);
                    // The success trace goes to another handler 10000 ms (10 s) later. Its own
                    // errors are caught so a tracing failure stays inside that runnable.
                    LeApp.getBusiness3Handler().postDelayed(new Runnable(){
                        public void run(){
                            try{
                                ContentValues cv = new ContentValues();
                                cv.put("appInfo", pkg);
                                LeTracer.userAction("xdeltaSuccess","",cv);
                            } catch(Throwable t){
                                LogHelper.e(TAG, "", t);
                            }
                        }
                    }, 10000);
                }else {
                    // The failure trace records the intended target path even if the patch call
                    // produced nothing.
                    ContentValues values = new ContentValues();
                    values.put("appInfo", pkg);
                    values.put("filePath", dstfile);
                    LeTracer.userAction("xdeltaFail", "", values);
                     LogHelper.e(TAG, "notifyUserSmartUpdate xdIsSuccess:"+xdIsSuccess);
                    NotificationUtil.getInstance(context).sendDebugInfoNotify(
                            "安装消息", 
                            "合并包[" + info.getPackageName() + "]失败，重新下载",
                            (int) this.start);
                    info.setSmart(0);
                    info.setWifistatus(1);
                    DownloadHelpers.addDownloadForNew(context, info, false);
                }
            }else {
                        // The patch file is gone: the path is traced with a "patch file not found"
                        // message and the download is queued again.
                        ContentValues values = new ContentValues();
                values.put("app", info.getPackageName()+"#"+info.getVersionCode());
                values.put("lca",info.getInstallPath());
                values.put("cnt","");
                values.put("err","Xdelta");
                values.put("msg", "patch file not found");
                LeTracer.debugInstall("fI", values);
                info.setSmart(0);
                info.setWifistatus(1);
                DownloadHelpers.addDownloadForNew(context, info, false);
            }
            }
            }
            catch (Exception e) {
                // Exceptions are only logged; the finally block still lowers the count exactly
                // once.
                LogHelper.e(TAG, "notifyUserSmartUpdate", e);
            } finally {
                Util.decreaseBusinessCount("notifyUserSmartUpdate");
            }
    }
}
