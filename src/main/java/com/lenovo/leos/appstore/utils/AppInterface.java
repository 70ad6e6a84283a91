/*
 * Declares what the host application supplies to shared utility code. That covers the Class
 * objects of the activities the utilities start, a few app-wide state queries and callbacks, and
 * an integer flag store. Every returned value is decided by the implementation, and the interface
 * itself holds no state.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public interface AppInterface {
    public Class<?> getAboutMeActivityClass();
    public Class<?> getAppDetailAcitivityClass();
    public Class<?> getAppStoreFeedBackClass();
    public Class<?> getCloudScanActivityClass();
    public Class<?> getCommentReplyActivityClass();
    public Class<?> getFeedbackActivityNewClass();
    public Class<?> getGroupSingleListActivityClass();
    public Class<?> getGuessLikeActivityClass();
    public Class<?> getHelpActivityClass();
    public Class<?> getLeWebActionActivityClass();
    public Class<?> getLocalManageContainerClass();
    public Class<?> getLoftActivityClass();
    public Class<?> getNotifyHelperActivityClass();
    public Class<?> getNotifySelfUpdateActivityClass();
    public Class<?> getMainActivityClass();
    public Class<?> getSearchActivityClass();
    public Class<?> getSettingActivityClass();
    
    public Class<?> getSignatureErrorActivity();
    
    public boolean isAnyWorkGoing();
    public boolean isInLocalManager();
    
    public View getListLoadingView(Activity activity);
    
    /**
     * Receives the intent for a package change; the meaning of the boolean result is left to the
     * implementation.
     */
    public boolean onPackageInstalledOrUninstalled(Context context, Intent intent);

    void onGhostDownloadSelfUpgradeSucces(Context context);
    
    
    int addApplicationFlag(int flag);
    int getApplicationFlag();

    int getGlobalDrawableCachePoolSize();
}
