package com.lenovo.leos.appstore.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Small file helpers of the store. */
public final class Utils {
    /** The bytes of an asset of the app, or null when it cannot be read. */
    public static byte[] getAssetBytes(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
