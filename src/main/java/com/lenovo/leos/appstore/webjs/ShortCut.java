package com.lenovo.leos.appstore.webjs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Home-screen shortcuts that web pages ask for (createShortCut): the page's icon is fetched to a
 * file, and the launcher gets the same INSTALL_SHORTCUT request that utils.ShortCutUtil sends,
 * with the icon as a bitmap and the page's own intent.
 */
public final class ShortCut {
    private static final String TAG = "ShortCut";

    /** Fetches the icon into the app's cache; returns its path, or null when it can't be fetched. */
    public static String downloadIcon(String iconUrl) {
        HttpURLConnection conn = null;
        try {
            File file = new File(LeApp.getContext().getCacheDir(), "shortcut_" + Integer.toHexString(iconUrl.hashCode()) + ".png");
            conn = (HttpURLConnection) new URL(iconUrl).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogHelper.w(TAG, "downloadIcon " + iconUrl, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void createShortcut(Context context, String iconPath, String name, Intent target) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        Bitmap icon = iconPath == null ? null : BitmapFactory.decodeFile(iconPath);
        if (icon != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
    }
}
