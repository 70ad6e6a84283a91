package com.lenovo.leos.appstore.adapter;

import android.os.RemoteException;

import com.lenovo.leos.appstore.utils.InstallHelper;

/** Told the result code (IUninstallerCallBackHandler) of a silent uninstall of a package. */
public interface IInstallerCallbackHandler {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * The callback as the app manager writes it, in place; it serves as an uninstall listener too
     * (InstallHelper.uninstall tells it the result code itself).
     */
    abstract class IntegerStub implements IInstallerCallbackHandler, InstallHelper.OnUninstallListener {
        @Override
        public void onUninstalled(boolean silentUninstalled) {
            try {
                packageInstalled(null, silentUninstalled ? IUninstallerCallBackHandler.INSTALL_SUCCEEDED
                        : IUninstallerCallBackHandler.INSTALL_FAILED_OTHER);
            } catch (RemoteException e) {
            }
        }
    }
}
