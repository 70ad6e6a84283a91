/*
 * Applies xdelta patches that rebuild a file from an old copy and a .xd3 patch. The patch goes to
 * a bound remote service if one connects within about a second. Otherwise it goes to a native
 * library, which checkInit loads either by name or from a copy extracted from assets into the
 * app's files directory. Success is judged only by the target file existing and matching the
 * expected MD5, and each failure is reported to LeTracer with an error tag. The shared static
 * service reference and connect flag decide which path later calls take.
 */
package com.lenovo.leos.appstore.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LeStorePatchUtil {
    private static String TAG = "PatchUtil";
    /**
     * Set only when one of the library loads succeeds; it gates the native path in doXdeltaPatch.
     */
    private static boolean usePatch = false;
    /**
     * Set after the first checkInit attempt whether or not loading worked, so a failed load is not
     * tried again.
     */
    private static boolean isInited = false;
    private final static String UPGRADE_PATCH_EXTENSION = "xd3";
    private final static String patchFileName = "liblenovo-xdelta.so";
    private final static String patchLibName = "lenovo-xdelta";


    private static boolean isInit() {
        return isInited;
    }

    /**
     * Tries the library by name first and returns at once on success. Otherwise it copies the
     * asset into the app's files directory when no copy is there yet, then loads that copy by its
     * absolute path.
     */
    public static void checkInit(Context ctx) {
        if (!isInit()) {
            try {
                LogHelper.i(TAG, "To load library : " + patchLibName);
                System.loadLibrary(patchLibName);
                usePatch = true;
                isInited = true;
                return;
            } catch (UnsatisfiedLinkError e) {
                LeTracer.loadLibraryError(e.getClass().toString() + ":" + e.getMessage());
                LogHelper.e(TAG, "System.loadLibrary : " + e.getMessage());
            }
            File file = ctx.getFileStreamPath(patchFileName);
            if (!file.exists()) {
                LogHelper.e(TAG, "Not found library : " + file.getAbsolutePath());
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = ctx.getResources().getAssets().open(patchFileName);
                    os = ctx.openFileOutput(patchFileName, Context.MODE_PRIVATE);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                } catch (IOException ex) {
                    LogHelper.e(TAG, "copyLibrary : " + ex.getMessage(), ex);
                    // A partly written copy is deleted so that the load step below does not pick
                    // it up.
                    if (file.exists()) {
                        file.delete();
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception ex2) {
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ex3) {
                        }
                    }
                }
            }
            try {
                if (file.exists()) {
                    LogHelper.i(TAG, "To load library : " + file.getAbsolutePath());
                    System.load(file.getAbsolutePath());
                    usePatch = true;
                }
            } catch (UnsatisfiedLinkError e2) {
                LeTracer.loadLibraryError(e2.getClass().toString() + ":" + e2.getMessage());
                LogHelper.e(TAG, "System.load : " + e2.getMessage());
            }
            isInited = true;
        }
    }

    /**
     * Matches only the ".xd3" suffix; null or empty names give false.
     */
    public static boolean isPatchFile(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        return filename.endsWith("." + UPGRADE_PATCH_EXTENSION);
    }

    public static String getPatchFileExt() {
        return UPGRADE_PATCH_EXTENSION;
    }

    public static boolean isUsePatch() {
        return usePatch;
    }

    private static native int xdeltaPatch(String oldpath, String patchpath, String newpath);

    /**
     * Returns -1 without calling native code unless a library has loaded; otherwise it returns the
     * native call's result.
     */
    static int doXdeltaPatch(Context ctx, String oldpath, String patchpath, String newpath) {
        if (!usePatch) {
            return -1;
        }
        if (!isInit()) {
            checkInit(ctx);
        }
        return xdeltaPatch(oldpath, patchpath, newpath);
    }

    /**
     * Returns true only when the target file exists after patching and its MD5 equals tmd5,
     * ignoring case. An empty tmd5 or an empty path is reported as "XdeltaParam" and returns false
     * before any other work.
     */
    public static boolean doXdeltaPatch(Context ctx, String tmd5, String soureFile, String patchFile, String targetFile, String appName, String appVer) {
        if (TextUtils.isEmpty(tmd5) || TextUtils.isEmpty(soureFile) || TextUtils.isEmpty(patchFile) || TextUtils.isEmpty(targetFile)) {
            ContentValues values = new ContentValues();
            values.put("app", appName + "#" + appVer);
            values.put("lca", "");
            values.put("cnt", "");
            values.put("err", "XdeltaParam");
            values.put("msg", "tmd5:" + TextUtils.isEmpty(tmd5) + " soureFile:" + TextUtils.isEmpty(soureFile)
                    + " patchFile:" + TextUtils.isEmpty(patchFile) + " targetFile:" + TextUtils.isEmpty(targetFile));
            LeTracer.debugInstall("fI", values);
            LogHelper.e("Xdelta", "something is NULL :tmd5:" + TextUtils.isEmpty(tmd5) + " soureFile:" + TextUtils.isEmpty(soureFile)
                    + " patchFile:" + TextUtils.isEmpty(patchFile) + " targetFile:" + TextUtils.isEmpty(targetFile));
            return false;
        }

        long start = System.currentTimeMillis();
        boolean business = false;
        // Paired with the decrease in finally, so the count drops on every exit, early returns
        // included.
        Util.increaseBusinessCount("doXdeltaPatch");
        try {
            // Binds once and then waits on mConnection up to ten times for 100 ms each, about one
            // second in all. onServiceConnected notifies the same object, which ends a wait early.
            if (mXdeltaPatchService == null && tryToConnectXdeltaPatchService) {
                doBindXdeltaPatchService(ctx);
                for (int i = 0; i < 10; i++) {
                    synchronized (mConnection) {
                        mConnection.wait(100);
                    }
                    if (mXdeltaPatchService != null) {
                        break;
                    }
                }
            }
            // With no service, the flag is cleared so that later calls go straight to the native
            // path without binding again. The native result code is not used; the file checks
            // below decide success.
            if (mXdeltaPatchService == null) {
                tryToConnectXdeltaPatchService = false;
                doXdeltaPatch(ctx, soureFile, patchFile, targetFile);
            } else {
                mXdeltaPatchService.xdeltaPatch(soureFile, patchFile, targetFile);
            }
            long end = System.currentTimeMillis();
            LogHelper.i("Xdelta", "patch " + soureFile + " cost：" + (end - start));
            File f = new File(targetFile);
            if (!f.exists()) {
                business = false;
                ContentValues values = new ContentValues();
                values.put("app", appName + "#" + appVer);
                values.put("lca", patchFile);
                values.put("cnt", MD5Util.md5sum(patchFile));
                values.put("err", "Xdelta");
                values.put("msg", "target file not generated!");
                LeTracer.debugInstall("fI", values);
                return business;
            }
            // The patch is deleted as soon as a target exists, before the MD5 check, so a mismatch
            // leaves neither the patch nor the bad target.
            File patch = new File(patchFile);
            if (patch.exists()) {
                patch.delete();
            }
            String fileMd5 = MD5Util.md5sum(targetFile);
            if (!tmd5.equalsIgnoreCase(fileMd5)) {
                business = false;
                LogHelper.e("Xdelta", "md5 not equals fileMd5 :" + fileMd5 + " tmd5:" + tmd5);
                ContentValues values = new ContentValues();
                values.put("app", appName + "#" + appVer);
                values.put("lca", "");
                values.put("cnt", Tool.readFile(f, 50));
                values.put("err", "XdeltaMD5");
                values.put("msg", "fileMd5:" + fileMd5 + " tmd5:" + tmd5);
                LeTracer.debugInstall("fI", values);
                f.delete();
            } else {
                business = true;
            }
        } catch (DeadObjectException e) {// mXdeltaPatchService will cause
            // DeadObjectException
            if (mXdeltaPatchService != null && tryToConnectXdeltaPatchService) {
                mXdeltaPatchService = null;
                tryToConnectXdeltaPatchService = false;
                business = doXdeltaPatch(ctx, tmd5, soureFile, patchFile, targetFile, appName, appVer);
            } else {
                business = false;
                LogHelper.e("Xdelta", "doXdeltaPatch error", e);
                ContentValues values = new ContentValues();
                values.put("app", appName + "#" + appVer);
                values.put("lca", "");
                values.put("cnt", "");
                values.put("err", "XdeltaException");
                values.put("msg", e.getMessage());
                LeTracer.debugInstall("fI", values);
            }
        } catch (Exception e) {
            business = false;
            LogHelper.e("Xdelta", "doXdeltaPatch error", e);
            ContentValues values = new ContentValues();
            values.put("app", appName + "#" + appVer);
            values.put("lca", "");
            values.put("cnt", "");
            values.put("err", "XdeltaException");
            values.put("msg", e.getMessage());
            LeTracer.debugInstall("fI", values);
        }finally{
            Util.decreaseBusinessCount("doXdeltaPatch");
        }
        return business;
    }

    /**
     * Shared by all callers; set and cleared by mConnection's connect and disconnect callbacks.
     */
    static IXdeltaPatchService mXdeltaPatchService;
    /**
     * Cleared after the first failed or dead connection and never set back to true in this class.
     */
    private static boolean tryToConnectXdeltaPatchService = true;
    private static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXdeltaPatchService = IXdeltaPatchService.Stub.asInterface(service);
            // Notifies on the connection object itself, which is the lock that doXdeltaPatch waits
            // on.
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXdeltaPatchService = null;
        }
    };

    static void doBindXdeltaPatchService(Context ctx) {
        // Binding is asynchronous, so the service reference arrives later through mConnection
        // rather than from this call.
        ctx.bindService(new Intent("com.lenovo.magicplus.action.startDeltaPatchService"), mConnection, Context.BIND_AUTO_CREATE);
    }

}
