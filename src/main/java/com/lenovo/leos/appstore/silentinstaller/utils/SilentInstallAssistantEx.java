/*
 * Installs an APK file through the platform PackageInstaller and turns the asynchronous result
 * into a blocking call that returns a result code. installPackage resets the shared observer and
 * calls installPackageByNormal, which registers a private result receiver, streams the file into a
 * new session and commits it. It then waits on the observer until the receiver or an error marks
 * it finished, or about two minutes pass. The single instance holds the application context and a
 * lazily fetched PackageManager; prepareInstance or getInstance(Context) must run before the
 * context-free getInstance returns anything but null.
 */
package com.lenovo.leos.appstore.silentinstaller.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.PackageInstallObserver;
import com.lenovo.leos.appstore.utils.SilentInstallConstant;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class SilentInstallAssistantEx implements SilentInstallConstant {
    /**
     * Shared by every install; installPackage resets it before each one and reads the result
     * afterwards, so installs must not overlap, which the synchronized methods ensure.
     */
    private PackageInstallObserver observer = new PackageInstallObserver();    //packageinstall的observer
    private Context context;
    /**
     * Fetched lazily by getPm and kept for later installs.
     */
    private PackageManager pm;
    private static SilentInstallAssistantEx instance;
    
    /**
     * 设置Context
     * @param context
     */
    private SilentInstallAssistantEx(Context context) {
        super();
        this.context = context;
    }
    /**
     * 获取singleton
     * 
     * @return singleton
     */
    public static SilentInstallAssistantEx getInstance() {
        // Returns null until prepareInstance or getInstance(Context) has run.
        return instance;
    }

    /**
     * 获取singleton
     * 
     * @param context
     *            context
     * @return singleton
     */
    public synchronized static SilentInstallAssistantEx getInstance(Context context) {
        return instance != null ? instance : prepareInstance(context);
    }

    /**
     * 
     * 获取PackageManager
     */
    private void getPm() {
        int wait = 20;
        // Up to 20 attempts with 50 ms pauses, about one second in all; pm stays null if every
        // attempt fails.
        while ((pm == null) && (--wait >= 0)) {
            pm = context.getPackageManager();
            if (pm == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
    }
 
    /**
     * 从packageinstall安装应用
     * 
     * @param fileURI
     * @param observer
     * @param installerLocation
     * @param installerPackageName
     */
    private synchronized void installPackageByNormal(String fileURI, final PackageInstallObserver observer, int installerLocation, String installerPackageName) {
        LogHelper.d("SilentInstall", "installPackageByNormal method");
        // The platform's installer takes the apk in a session and reports the result to this
        // receiver; the old result codes are kept (success 1, else the installer's status, its
        // generic failure 1 as 4 so that it is not taken for success). A result without a status
        // counts as success, as before: the host's installer reports success without one.
        final String action = "com.lenovo.leos.appstore.SILENT_INSTALL_RESULT." + System.nanoTime();
        BroadcastReceiver packageInstallObserver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
                // Locking the observer pairs with the wait loop below: the result and the finished
                // flag are set before notifyAll wakes the waiting thread.
                synchronized(observer) {
                    observer.setFinished();
                    observer.packageInstalled(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                            status == PackageInstaller.STATUS_SUCCESS ? INSTALL_SUCCEEDED
                                    : (status == INSTALL_SUCCEEDED ? INSTALL_FAILED_FILE_INVALIDE : status));
                    observer.notifyAll();
                }
            }
        };

        if (pm == null) {
            getPm();
        }
        
        if (pm != null) {
            // Registered without a Handler, so onReceive runs on the main thread; calling this
            // method on the main thread would block that callback until the timeout.
            context.registerReceiver(packageInstallObserver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            PackageInstaller.Session session = null;
            try {
                PackageInstaller installer = pm.getPackageInstaller();
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                params.setInstallLocation(installerLocation);
                int sessionId = installer.createSession(params);
                session = installer.openSession(sessionId);
                // The file is copied whole into the session as one entry named base.apk, with
                // length -1 for unknown size; fsync makes the bytes durable before commit.
                try (InputStream in = new FileInputStream(fileURI);
                     OutputStream out = session.openWrite("base.apk", 0, -1)) {
                    byte[] buffer = new byte[65536];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    session.fsync(out);
                }
                // The PendingIntent is addressed to this package with the action registered above;
                // FLAG_MUTABLE lets the installer add its status and package-name extras, and the
                // session id as request code keeps pending intents of separate sessions apart.
                session.commit(PendingIntent.getBroadcast(context, sessionId,
                        new Intent(action).setPackage(context.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
                session.close();
            } catch (Exception e) {
                LogHelper.e("SilentInstall", "installPackageByNormal", e);
                // The session is abandoned so a half-written install does not linger, and the
                // failure is recorded at once so the wait loop below exits immediately.
                if (session != null) {
                    session.abandon();
                    session.close();
                }
                observer.setFinished();
                observer.packageInstalled(null, INSTALL_FAILED_FILE_INVALIDE);
            }
            
            int timeout = 60; // 60 * 2 * 1000 = 2 min
            synchronized(observer) {
                // The loop ends early as soon as the receiver or the catch block marks the
                // observer finished.
                while (!observer.isFinished() && (--timeout >= 0)) {
                    try {
                        observer.wait(2000);
                    } catch (InterruptedException e) {
                        LogHelper.e("SilentInstall","installPackageByNormal Exception",e);
                    }
                }
            }
            // Unregistered after waiting, so a result arriving after the timeout is not delivered
            // to this install.
            context.unregisterReceiver(packageInstallObserver);
            LogHelper.d("SilentInstall", "installPackageByNormal obs finish");
        } else {
            // Without a PackageManager no session is attempted and code 6 is reported; the
            // observer is not marked finished here.
            observer.packageInstalled(null, 6);
            LogHelper.d("SilentInstall", "installPackageByNormal failed via security");
        }
    }

    
    public synchronized static SilentInstallAssistantEx prepareInstance(Context context) {
        if (instance == null) {
            instance = new SilentInstallAssistantEx(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 读取是否可进行静默安装的标记
     * @return boolean
     *      true：可进行静默安装，false：不可进行静默安装
     * 
     */
    public boolean checkNormalPermission(){
        // Reads a stored flag; false when it was never written.
        SharedPreferences settings = context.getSharedPreferences("SILENT_INSTALL", 
                Context.MODE_PRIVATE);
        return settings.getBoolean("SILENT_PERMISSION", false);
    }
    
    /**
     * 从packageInstall安装应用
     * 
     * @param fileURI
     * @param installerLocation
     * @param installerPackageName
     * @return result code
     */
    public synchronized int installPackage(String fileURI, int installerLocation, String installerPackageName) {
        LogHelper.d("SilentInstall", "installPackage method");
        // Clears the previous install's state so its result is not returned for this one.
        observer.reset();
        installPackageByNormal(fileURI,observer,installerLocation,installerPackageName);

        // Returns the code set by the receiver or by the error branches.
        return observer.getResultCode();
    }
}
