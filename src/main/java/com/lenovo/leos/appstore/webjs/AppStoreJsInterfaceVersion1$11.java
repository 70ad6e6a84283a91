/*
 * Shows a message from the page as a toast in the outer object's context when this Runnable is
 * run.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.ui.Toast;

class AppStoreJsInterfaceVersion1$11 implements Runnable {
	final AppStoreJsInterfaceVersion1 outer;
    final String message;

    AppStoreJsInterfaceVersion1$11(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s) {
    	outer = appStoreJsInterfaceVersion1;
        message = s;
    }

    public void run() {
        Toast.makeText(outer.mContext, message, 0).show();
    }
}
