/*
 * Calls the named JavaScript function in the outer web view with one string argument. For example,
 * callback "onList" and result "abc" load "javascript:onList('abc');". The result goes between the
 * single quotes as given, and failures are logged as warnings.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.utils.LogHelper;

class AppStoreJsInterfaceVersion1$2 implements Runnable{
    final AppStoreJsInterfaceVersion1 outer;
    final String callback;
    final String result;

    AppStoreJsInterfaceVersion1$2(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s,String s1) {
    	outer = appStoreJsInterfaceVersion1;
        callback = s;
        result = s1;
    }

    public void run() {
        try {
            String s = callback;
            String s1 = result;
            outer.mWebView.loadUrl((new StringBuilder("javascript:")).append(s).append("('").append(s1).append("');").toString());
        } catch(Exception e) {
            LogHelper.w("AppStoreJsInterface", "", e);
        }
    }
}
