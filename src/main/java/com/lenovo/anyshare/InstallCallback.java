/*
 * Declares the callback that reports the outcome of a package action.
 */
package com.lenovo.anyshare;

public interface InstallCallback {
    public void onResult(String packageName, int result,
                         Object arg1, Object arg2, PackageAction action);
}
