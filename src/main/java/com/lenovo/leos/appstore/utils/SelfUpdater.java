package com.lenovo.leos.appstore.utils;

import android.content.Context;

import com.lenovo.leos.ams.CheckUpdateRequest;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.update.UpdateUtil;

/** The store's check for its own update when the home screen opens. */
final class SelfUpdater {
    /** Asks the store for a newer version of this app; when there is one, offers it (dialog and notification) once. */
    static void selfUpdate(Context ctx) {
        CheckUpdateRequest.CheckUpdateResponse response = UpdateUtil.checkUpdate(ctx, false);
        if (response != null && response.getIsSuccess()) {
            UpdateInfo info = response.getUpdateInfo();
            if (info != null && info.needUpdate() && !AppstoreUpdateUtil.hasAutoLanuchedSelfUpgradeDialog()) {
                AppstoreUpdateUtil.lanuchSelfUpgradeDialog(ctx, info, true);
            }
        }
    }
}
