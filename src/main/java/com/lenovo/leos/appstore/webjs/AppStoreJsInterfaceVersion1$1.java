/*
 * Runs a JavaScript snippet in the outer object's web view by loading it as a javascript: URL, so
 * "init()" becomes "javascript:init();". Any exception is printed and swallowed.
 */
package com.lenovo.leos.appstore.webjs;

class AppStoreJsInterfaceVersion1$1 implements Runnable{
    final AppStoreJsInterfaceVersion1 outer;
    final String jsString;

    AppStoreJsInterfaceVersion1$1(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s) {
        outer = appStoreJsInterfaceVersion1;
        jsString = s;
    }

    public void run() {
        try {
            outer.mWebView.loadUrl((new StringBuilder("javascript:")).append(jsString).append(";").toString());
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
