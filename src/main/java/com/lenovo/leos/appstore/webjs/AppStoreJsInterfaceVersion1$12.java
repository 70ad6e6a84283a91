/*
 * Starts an asynchronous load of the icon at iconAddr. When the load finishes, the nested callback
 * builds and broadcasts the shortcut from chortCutName and targetUrl held here.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.image.AsyncImageLoader;

class AppStoreJsInterfaceVersion1$12 implements Runnable{
	final AppStoreJsInterfaceVersion1 outer;
    final String iconAddr;
    final String chortCutName;
    final String targetUrl;
    
	AppStoreJsInterfaceVersion1$12(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s,String s1,String s2) {
		outer = appStoreJsInterfaceVersion1;
        iconAddr = s;
        chortCutName = s1;
        targetUrl = s2;
    }

    public void run() {
    	AsyncImageLoader.loadDrawable(iconAddr,new AppStoreJsInterfaceVersion1$12$1(this));
    }
}
