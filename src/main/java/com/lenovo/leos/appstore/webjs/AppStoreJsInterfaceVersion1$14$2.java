/*
 * Shows the login-error toast from string resources in the context held by the enclosing
 * authentication listener. That listener posts it to the main looper after a failure other than
 * "cancel".
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.ui.Toast;

class AppStoreJsInterfaceVersion1$14$2 implements Runnable{
    final AppStoreJsInterfaceVersion1$14 parent;

    AppStoreJsInterfaceVersion1$14$2(AppStoreJsInterfaceVersion1$14 appStoreJsInterfaceVersion1$14 ) {
        parent = appStoreJsInterfaceVersion1$14;
    }

    public void run() {
        Toast.makeText(parent.context, parent.context  .getResources() .getString(R.string.download_toast_login_error), 0).show();
    }
}
