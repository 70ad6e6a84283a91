package com.lenovo.leos.appstore.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.download.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the store's own new version in the background ("ghost" download, action
 * action_download_self with downloadUrl, packageName and versionCode) to the file DownloadUtil
 * names for it. While it runs the ghost state is 192, after a complete file 200 (and the app is
 * told, which offers the upgrade), after a failure 491.
 */
public class GhostDownloadIntentService extends IntentService {
    private static final String TAG = "GhostDownloadIntentService";

    public GhostDownloadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"action_download_self".equals(intent.getAction())) {
            return;
        }
        String downloadUrl = intent.getStringExtra("downloadUrl");
        String packageName = intent.getStringExtra("packageName");
        String versionCode = intent.getStringExtra("versionCode");
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName)) {
            return;
        }
        DataModel.setGhostDownloadFileState(packageName, versionCode, DownloadInfo.DOWNLOAD_RUN);
        int state = 491;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            int total = conn.getContentLength();
            String path = DownloadUtil.generatetGhostDownloadFilePath(packageName, versionCode, total);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && path != null) {
                InputStream in = conn.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(new File(path));
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                DownloadUtil.saveGhostDownloadFilePath(packageName, versionCode, path);
                DownloadUtil.saveGhostDownloadFileTotalSize(packageName, versionCode, total);
                Setting.commit();
                if (DownloadUtil.isGhostDownloadComplete(packageName, versionCode, total)) {
                    state = DownloadInfo.DOWNLOAD_COMPLETE;
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "ghost download of " + packageName + "#" + versionCode, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        DataModel.setGhostDownloadFileState(packageName, versionCode, state);
        Context context = getApplicationContext();
        if (state == DownloadInfo.DOWNLOAD_COMPLETE && LeApp.getAppInterface() != null) {
            LeApp.getAppInterface().onGhostDownloadSelfUpgradeSucces(context);
        }
    }
}
