// Stand-in for the security app's update SDK (com.lenovo.cleanmanager.update), which is not in the
// first commit and no registry serves. Only CleanMainActivity's unused update path calls it; its
// update server can't be had, so upDate asks nothing and reports no update.
package com.lenovo.cleanmanager.update;

import android.content.Context;

public class LeSafeUpdate {

    public interface LeSafeUpdateListenser {
        void onQueryResp(String respStr, LeSafeUpdateInfo res);

        void onDownLoadComplete(String installPath);

        void onDownLoadException(int errcode);

        void onInstallComplete(boolean isOK);
    }

    private final LeSafeUpdateListenser mListener;

    public LeSafeUpdate(Context context, String packageName, int versionCode, String channel,
            boolean a, boolean b, boolean c, LeSafeUpdateListenser listener) {
        mListener = listener;
    }

    public void upDate(boolean manual) {
        mListener.onQueryResp(null, null);
    }
}
