/*
 * Calls onBackEventProcessed(0) on the outer object's back-event listener, which must be set
 * before this runs.
 */
package com.lenovo.leos.appstore.webjs;

class AppStoreJsInterfaceVersion1$19 implements Runnable{
    final AppStoreJsInterfaceVersion1 outer;

    AppStoreJsInterfaceVersion1$19(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1)
    {
        outer = appStoreJsInterfaceVersion1;
    }
    public void run() {
        outer.mBackEventProcessListener.onBackEventProcessed(0);
    }
}
