/*
 * Reacts to an authentication result. On success it clears the lpsust cookies through
 * LeWebViewHelper in the outer object's context, and on failure nothing happens.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.uss.PsAuthenServiceL;

class AppStoreJsInterfaceVersion1$16 implements PsAuthenServiceL.OnAuthenListener {

    final AppStoreJsInterfaceVersion1 outer;

    AppStoreJsInterfaceVersion1$16(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1) {
        outer = appStoreJsInterfaceVersion1;
    }

    public void onFinished(boolean flag, String s) {
        if (flag) {
            LeWebViewHelper.clearLpsustInCookies(outer.mContext);
        }
    }
}
