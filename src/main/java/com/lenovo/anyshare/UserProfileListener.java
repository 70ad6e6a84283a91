/*
 * Copies a loaded icon into the user record and announces the change.
 */
package com.lenovo.anyshare;

import android.text.TextUtils;

final class UserProfileListener implements IconCallback {
    final FileInfo user;

    UserProfileListener(FileInfo user) {
        this.user = user;
    }

    @Override
    public void onIconLoaded(String path, String iconMD5) {
        // An empty or null path leaves the user untouched and sends no notification.
        if (!TextUtils.isEmpty(path)) {
            this.user.iconPath = path;
            this.user.iconHash = iconMD5;
            DeviceUtil.notifyStatus(DeviceStatus.CHANGED, this.user);
        }
    }
}
