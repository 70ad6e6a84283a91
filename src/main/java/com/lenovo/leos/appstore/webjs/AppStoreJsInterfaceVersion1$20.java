/*
 * Answers a page's request for a Weibo access token through fcallback. If the token already on the
 * outer object passes a(), it is returned at once. Otherwise single sign-on is started when an
 * activity is available, and the nested listener reports the result later.
 */
package com.lenovo.leos.appstore.webjs;

import com.sina.weibo.sdk.a.a.a_2;
import com.sina.weibo.sdk.a.b;

class AppStoreJsInterfaceVersion1$20 implements Runnable {

    final AppStoreJsInterfaceVersion1 outer;
    final String fcallback;
	final String redirectUrl;
	final String scope;
	final String appKey;
	
    AppStoreJsInterfaceVersion1$20(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1, String fcallback, String appKey, String redirectUrl, String scope) {
        outer = appStoreJsInterfaceVersion1;
        this.fcallback = fcallback;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public void run() {
        
        if (outer.mAccessToken.a()) {
            outer.execJavaScript((new StringBuilder()).append(fcallback).append("('")
                    .append(outer.getWeiboAccessTokenJson(true, outer.mAccessToken.c(), ""))
                    .append("');").toString());
        } else {
            // Single sign-on needs weiboSsoActivity. Without it, the page is told straight away
            // that the login failed, with the message "Login Failed".
            if(outer.weiboSsoActivity != null) {
                b authInfo = new b(outer.mContext, appKey, redirectUrl, scope);  
                // The new handler is kept in the outer object's mSsoHandler, replacing any earlier
                // one. It is then given the listener that reports back to the page.
                outer.mSsoHandler = new a_2(outer.weiboSsoActivity, authInfo);
                outer.mSsoHandler.a(new AppStoreJsInterfaceVersion1$20$1(this));
            } else {
                outer.execJavaScript((new StringBuilder()).append(fcallback).append("('")
                        .append(outer.getWeiboAccessTokenJson(false, "", "Login Failed"))
                        .append("');").toString());
            }
        }   
        
    }
}
