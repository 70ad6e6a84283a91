/*
 * Keeps the local-management screens in step when apps are installed, updated or removed from
 * downloads. Methods change the shared static lists and maps held by AbstractLocalManager
 * (installed, updatable, download) and then refresh whichever LocalManageData adapters currently
 * exist. Each adapter is null-checked and skipped when absent. Count changes are announced through
 * LocalManageTools.sendAppNumChangeBroadcast with one key string per screen. The remaining methods
 * pass straight through to LocalManageTools or LocalManageDataLoad.
 */
package com.lenovo.leos.appstore.localmanage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.download.DownloadInfo;

import java.util.Iterator;
import java.util.List;

public class LocalManagerImpl {
    private static final String TAG = "LocalManagerImpl";

    /**
     * 隐藏弹出按钮对话框
     *
     * @param packageName
     */
    public void dismissPopDialog(final String packageName) {
        // Asks each of the four adapters in turn (can-update, download, installed, collection) to
        // close the popup for this package.
        if (LocalManageData.getCanUpdateAdapter() != null) {
            LocalManageData.getCanUpdateAdapter().dismissPopDialog(packageName);
        }

        if (LocalManageData.getDownloadManageAdapter() != null) {
            LocalManageData.getDownloadManageAdapter().dismissPopDialog(packageName);
        }

        if (LocalManageData.getHasInstalledAdapter() != null) {
            LocalManageData.getHasInstalledAdapter().dismissPopDialog(packageName);
        }

        if (LocalManageData.getCollectionAdapter() != null) {
            LocalManageData.getCollectionAdapter().dismissPopDialog(packageName);
        }
    }

    public void editPYMap(Context context, Application removeApp) {
        LocalManageDataLoad.updatePinYinMap(context, removeApp);
    }

    public long getHasInstalledAppTime(PackageInfo packageInfo) {
        return LocalManageTools.getHasInstalledAppTime(packageInfo);
    }

    /**
     * 获取当前安装应用的大小
     * 
     * @param packageInfo
     */
    public String getLocalAppSize(PackageInfo packageInfo) {
        return LocalManageTools.getLocalAppSize(packageInfo);
    }

    /**
     * 获取是否安装在SDCard上
     * @param context
     * @param packageName
     * @return
     */
    public boolean isInstalledInSDcard(Context context, String packageName) {
        return LocalManageTools.isSDcard(context, packageName);
    }

    /**
     * 待升级应用刷新当前界面
     * 
     */
    public void notifyCanUpdateAppChanged() {
        if (LocalManageData.getCanUpdateAdapter() != null) {
            LocalManageData.getCanUpdateAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 刷新下载管理、已安装及待升级界面
     * 
     */
    public void notifyDataSetChanged() {
        // The download adapter is refreshed with postDataSetChanged and the other two with
        // notifyDataSetChanged. The collection adapter is not touched here.
        if (LocalManageData.getDownloadManageAdapter() != null) {
            LocalManageData.getDownloadManageAdapter().postDataSetChanged();
        }
        if (LocalManageData.getHasInstalledAdapter() != null) {
            LocalManageData.getHasInstalledAdapter().notifyDataSetChanged();
        }
        if (LocalManageData.getCanUpdateAdapter() != null) {
            LocalManageData.getCanUpdateAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 当前下载管理应用列表刷新当前界面
     * 
     */
    public void notifyDownloadManageAppChanged() {
        if (LocalManageData.getDownloadManageAdapter() != null) {
            LocalManageData.getDownloadManageAdapter().postDataSetChanged();
        }
    }

    /**
     * 已经安装列表刷新当前界面
     * 
     */
    public void notifyHasInstalledAppChanged() {
        if (LocalManageData.getHasInstalledAdapter() != null) {
            LocalManageData.getHasInstalledAdapter().notifyDataSetChanged();
        }
    }

    /**
     * remove已经安装Activity的数据源
     * @param packageName
     */
    public void removeAllInstallAppIfExist(String packageName) {
        // The size is read once before the loop. This works only because the loop stops right
        // after the single removal, so later indices are never read. Only the first matching entry
        // is removed.
        for (int index = 0, size = AbstractLocalManager.getAllInstalledAppList().size(); index < size; index++) {
            if (AbstractLocalManager.getAllInstalledAppList().get(index).getPackageName().equals(packageName)){
                AbstractLocalManager.getAllInstalledAppList().remove(index);
                break;
            }
        }
    }

    /**
     * 可更新及待更新中删除已经安装的应用
     * 
     * @param removeApp
     * @return 1 已删除, 0 仅更新旧版本信息, -1 未找到
     */
    public int removeCanUpDateIfExist(Context context, Application removeApp) {
        LogHelper.i(TAG, "removeCanUpDateIfExist(app:" + removeApp.getPackageName() + " # " + removeApp.getVersioncode());
        // Returns -1 when the updatable list is empty or has no entry for the package. Returns 1
        // when the entry is removed, and 0 when the offered version is newer than the installed
        // one.
        int size = AbstractLocalManager.getCanUpdateList().size();
        if (size == 0) {
            LogHelper.i(TAG, "removeCanUpDateIfExist(canUpdateSize==0");
            // Even with an empty list the completion broadcast is still sent, but the can-update
            // broadcast is not.
            sendAppNumChangeBroadcastForCanUpdateCompleted(context);
            return -1;
        }
        // Version codes are compared as integers through ToolKit.convertInteger. For example, an
        // offered 120 against an installed 120 or 125 is removed, while an offered 120 against an
        // installed 110 is kept.
        int localVersionCode = ToolKit.convertInteger(removeApp.getVersioncode());
        for (int index = 0; index < size; index++) {
            Application findApp = AbstractLocalManager.getCanUpdateList().get(index);
            int findVersinoCode = ToolKit.convertInteger(findApp.getVersioncode());
            if (findApp.getPackageName().equals(removeApp.getPackageName())) {
                LogHelper.i(TAG, "removeCanUpDateIfExist(findApp:" + findApp.getPackageName() + " # "+ findApp.getVersioncode());
                if (findVersinoCode <= localVersionCode) {
                    // The entry is removed from the list by index and from both update maps by
                    // package name, so all three stay consistent.
                    Application mRemoveApp = AbstractLocalManager.getCanUpdateList().remove(index);
                    AbstractLocalManager.getCanUpdateApp().remove(removeApp.getPackageName());
                    AbstractLocalManager.getCanBestUpdateApp().remove(removeApp.getPackageName());
                    LogHelper.i(TAG, "removeCanUpDateIfExist(removedApp:" + mRemoveApp.getPackageName());
                    DownloadInfo downloadInfo = DownloadInfo.getInstance(mRemoveApp.getPackageName(), mRemoveApp.getVersioncode());
                    boolean isAutoUpdate = downloadInfo.isAutoUpdate();
                    // When the removed app's download was not an auto update, the update
                    // notification is re-sent. Its count comes from the non-ignored updatable
                    // list, read after the removal.
                    if (!isAutoUpdate) {
                      List<Application> notIgnoreList = AbstractLocalManager.getCanUpdateListWithoutIgnoreApps();
                      NotificationUtil.sendAppsUpdateMessage(LeApp.getContext(), notIgnoreList.size());
                    }
                    // A removal sends both the completion broadcast and the can-update broadcast.
                    sendAppNumChangeBroadcastForCanUpdateCompleted(context);
                    sendAppNumChangeBroadcastForCanUpdate(context);
                    return 1;
                } else {
                   // The installed build is still older than the offered one, so the entry stays.
                   // It records the installed version as its old version, and only the can-update
                   // broadcast is sent.
                   findApp.setOldVersion(removeApp.getVersion());
                   findApp.setOldVersionCode(removeApp.getVersioncode());
                   sendAppNumChangeBroadcastForCanUpdate(context);
                   return 0;
                }
            }
        }
        return -1;
    }

    /**
     * 下载管理中删除指定包名应用的下载信息
     * 
     * @param packageName
     */
    public void removeDownloadManageData(Context context, String packageName) {
        if (AbstractLocalManager.getDownloadAppMap().containsKey(packageName)) {
            AbstractLocalManager.getDownloadAppMap().remove(packageName);
        }

        List<Application> downloadManageList = AbstractLocalManager.getDownloadManageList();
        int size = downloadManageList.size();
        // This uses the same single-removal pattern as above. The refresh and broadcast below run
        // even when no entry matched.
        for (int index = 0; index < size; index++) {
            if (downloadManageList.get(index).getPackageName().equals(packageName)) {
                downloadManageList.remove(index);
                break;
            }
        }
        notifyDownloadManageAppChanged();
        sendAppNumChangeBroadcastForDownloadManager(context);
    }

    /**
     * 已安装页面中删除已经完成安装的应用
     * 
     * @param localPackageName
     */
    public void removeLocalAppIfExist(String localPackageName) {
        // A null or empty name does nothing. Iterator removal drops every matching entry and skips
        // null elements, unlike the index loops that remove only the first match.
        if (!TextUtils.isEmpty(localPackageName)) {
            Iterator<Application> it = AbstractLocalManager.getHasInstalledList().iterator();
            while (it.hasNext()) {
                Application application = it.next();
                if (application != null && localPackageName.equals(application.getPackageName())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 待升级应用有变动
     * 
     */
    public void sendAppNumChangeBroadcastForCanUpdate(Context context) {
        // Each broadcast method passes its own key to LocalManageTools. The three per-screen keys
        // are fully qualified activity class names, while the completion key is a plain word.
        LocalManageTools.sendAppNumChangeBroadcast(context, "com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity");
    }
    /**
     * 完成更新
     */
    public void sendAppNumChangeBroadcastForCanUpdateCompleted(Context context) {
    LocalManageTools.sendAppNumChangeBroadcast(context, "LocalManageUpgradeComplete");
    }

    /**
     * 下载管理应用有变动
     * 
     */
    public void sendAppNumChangeBroadcastForDownloadManager(Context context) {
        LocalManageTools.sendAppNumChangeBroadcast(context, "com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity");
    }

    /**
     * 已安装应用有变动
     * 
     */
    public void sendAppNumChangeBroadcastForHasInstalled(Context context) {
        LocalManageTools.sendAppNumChangeBroadcast(context, "com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity");
    }

    /**
     * Resets the popup flag map on each of the four adapters that exist, in the order installed,
     * can-update, download, collection.
     */
    public void updateAllItem() {
        if (LocalManageData.getHasInstalledAdapter() != null) {
            LocalManageData.getHasInstalledAdapter().initPopViewFlagMap();
        }

        if (LocalManageData.getCanUpdateAdapter() != null) {
            LocalManageData.getCanUpdateAdapter().initPopViewFlagMap();
        }

        if (LocalManageData.getDownloadManageAdapter() != null) {
            LocalManageData.getDownloadManageAdapter().initPopViewFlagMap();
        }

        if (LocalManageData.getCollectionAdapter() != null) {
            LocalManageData.getCollectionAdapter().initPopViewFlagMap();
        }
    }
}
