package com.lenovo.leos.appstore.adapter;

/**
 * The result codes of the store's silent uninstall (SilentInstallAssistant.uninstallPackage and
 * InstallHelper.uninstallBySuper): 1 on success, 4 when it may not or cannot uninstall silently, 5 on
 * any other failure. The install failures share the platform's codes (PackageManager.INSTALL_FAILED_*).
 */
public interface IUninstallerCallBackHandler {
    int INSTALL_SUCCEEDED = 1;
    int INSTALL_FAILED_REFUSED = 4;
    int INSTALL_FAILED_OTHER = 5;
    int INSTALL_FAILED_INVALID_APK = -2;
    int INSTALL_FAILED_INVALID_URI = -3;
    int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
    int INSTALL_FAILED_INTERNAL_ERROR = -110;
    int INSTALL_FAILED_ABORTED = -115;
}
