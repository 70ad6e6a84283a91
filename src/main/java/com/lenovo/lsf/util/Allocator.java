/*
 * Static helpers that copy a bundled asset, or the raw resource named "lsf", into a file, and that
 * report external storage state. Both copy methods build the target as path + fileName, create one
 * missing folder level, stream in 1024-byte chunks and log an IOException instead of throwing it,
 * so the caller cannot tell from the return whether the copy worked. The storage methods read
 * Environment state on each call and keep nothing between calls.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Allocator {

    static public void copyAssetToStorage(Context context, String path,
            String fileName) {
        InputStream in = null;
        OutputStream out = null;

        try {

            // mkdir creates only the last folder of path, so if a parent is also missing, the
            // later file creation throws an IOException that is logged.
            File newFolder = new File(path);
            if (!new File(path).exists()) {
                newFolder.mkdir();
            }

            // This is plain concatenation, so path must end with a separator: "/data/x/" + "a.bin"
            // gives "/data/x/a.bin", while "/data/x" gives "/data/xa.bin".
            File outFile = new File(path + fileName);
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            in = context.getAssets().open(fileName);
            // FileOutputStream truncates an existing file, so a shorter source leaves no stale
            // bytes from an earlier copy.
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            Log.i("LenovoID_upgrade", "Copy asset success!!");
        } catch (IOException e) {
            Log.i("LenovoID_upgrade",
                    "Write asset failed " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static public void copyRawToStorage(Context context, String path,
            String fileName) {
        InputStream in = null;
        OutputStream out = null;

        try {

            File newFolder = new File(path);
            if (!new File(path).exists()) {
                newFolder.mkdir();
            }

            File outFile = new File(path + fileName);
            if (!outFile.exists()) {
                outFile.createNewFile();
            }
            // The raw resource is always looked up by the name "lsf", and fileName only names the
            // output. If no such resource exists, getIdentifier returns 0 and openRawResource
            // throws Resources.NotFoundException, which is not an IOException and so leaves this
            // method.
            int rawFile = context.getResources().getIdentifier("lsf", "raw",
                    context.getPackageName());
            in = context.getResources().openRawResource(rawFile);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            Log.i("LenovoID_upgrade", "Copy Raw success!!");
        } catch (IOException e) {
            Log.i("LenovoID_upgrade",
                    "Write Raw failed " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static public long getAvailableExternalMemorySize() {
        // -1 is returned when storage is not mounted or when its directory is the one excluded
        // path below.
        long availableSpace = -1L;
        String stat = Environment.getExternalStorageState();
        if (stat.equals(Environment.MEDIA_MOUNTED)) {

            Log.i("LenovoID_upgrade", "got a sd card");

            File path = Environment.getExternalStorageDirectory();
            if (!path.toString().equals("/mnt/emmc")) {
                StatFs statFs = new StatFs(path.getPath());
                long blockSize = statFs.getBlockSize();
                long availableBlocks = statFs.getAvailableBlocks();
                // The size is in whole megabytes, rounded down, with the product computed as long:
                // 262144 free blocks of 4096 bytes give 1073741824 bytes, which is 1024.
                availableSpace = availableBlocks * blockSize / 1024 / 1024;
            }
        } else {
            Log.i("LenovoID_upgrade", "no sd card ");
        }

        return availableSpace;

    }

    public static boolean isSDCardAvailable() {
        String stat = Environment.getExternalStorageState();
        File path = Environment.getExternalStorageDirectory();
        // Needs both the mounted state and write access to the storage directory.
        return Environment.MEDIA_MOUNTED.equals(stat) && path.canWrite();
    }
}
