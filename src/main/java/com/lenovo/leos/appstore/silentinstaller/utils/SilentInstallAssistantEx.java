package com.lenovo.leos.appstore.silentinstaller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.PackageInstallObserver;
import com.lenovo.leos.appstore.utils.SilentInstallConstant;

import java.io.File;

public final class SilentInstallAssistantEx implements SilentInstallConstant {
    private PackageInstallObserver observer = new PackageInstallObserver();    //packageinstall的observer
    private Context context;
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
    private synchronized void installPackageByNormal(String fileURI, PackageInstallObserver observer, int installerLocation, String installerPackageName) {
        LogHelper.d("SilentInstall", "installPackageByNormal method");
        Uri packageURI = Uri.fromFile(new File(fileURI));
        IPackageInstallObserver packageInstallObserver = new IPackageInstallObserver.Stub( ) {
            public void packageInstalled( String packageName ,int returnCode) throws RemoteException {
                synchronized(observer) {
                    observer.setFinished();
                    observer.packageInstalled(packageName, returnCode);
                    observer.notifyAll();
                }
            }
        };

        if (pm == null) {
            getPm();
        }
        
        if (pm != null) {
            pm.installPackage(packageURI,packageInstallObserver, installerLocation, installerPackageName);
            
            int timeout = 60; // 60 * 2 * 1000 = 2 min
            synchronized(observer) {
                while (!observer.isFinished() && (--timeout >= 0)) {
                    try {
                        observer.wait(2000);
                    } catch (InterruptedException e) {
                        LogHelper.e("SilentInstall","installPackageByNormal Exception",e);
                    }
                }
            }
            LogHelper.d("SilentInstall", "installPackageByNormal obs finish");
        } else {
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
        observer.reset();
        installPackageByNormal(fileURI,observer,installerLocation,installerPackageName);

        return observer.getResultCode();
    }
}
