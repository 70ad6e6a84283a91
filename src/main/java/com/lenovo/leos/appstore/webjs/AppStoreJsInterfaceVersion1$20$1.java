/*
 * Receives the outcome of the Weibo single sign-on started by the enclosing Runnable. Every
 * outcome answers the page through fcallback in the form fcallback('json'); with the JSON from
 * getWeiboAccessTokenJson.
 */
package com.lenovo.leos.appstore.webjs;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.c;

class AppStoreJsInterfaceVersion1$20$1 implements c{

    final AppStoreJsInterfaceVersion1$20 parent;
    
	/**
	 * A cancellation reports failure with an empty token and the message "Canceled".
	 */
	public void onCancel() {	
        parent.outer.execJavaScript((new StringBuilder())
                .append(parent.fcallback).append("('")
                .append(parent.outer.getWeiboAccessTokenJson(false, "", "Canceled"))
                .append("');").toString());
	}

	AppStoreJsInterfaceVersion1$20$1(AppStoreJsInterfaceVersion1$20 appStoreJsInterfaceVersion1$20 ) {
        parent = appStoreJsInterfaceVersion1$20 ;
    }

	public void onComplete(Bundle bundle) {
		// The token read from the returned bundle replaces the one on the outer object, even when
		// it fails the a() check below.
		parent.outer.mAccessToken = a_2.a(bundle);
        if (parent.outer.mAccessToken.a()) {
            // Only a token that passes a() is saved with WeiboAccessTokenKeeper and reported as
            // success with the value from c().
            WeiboAccessTokenKeeper.writeAccessToken(parent.outer.mContext, parent.outer.mAccessToken);
            parent.outer.execJavaScript((new StringBuilder())
                    .append(parent.fcallback).append("('")
                    .append(parent.outer.getWeiboAccessTokenJson(true, parent.outer.mAccessToken.c(), ""))
                    .append("');").toString());
        } else {
            // On failure, the bundle's code is added to the message when present. Code "42" gives
            // "Failed:42", and a missing or empty code gives just "Failed".
            String s = bundle.getString("code");
            parent.outer.execJavaScript((new StringBuilder()).append(parent.fcallback).append("('")
                    .append(parent.outer.getWeiboAccessTokenJson(false, "", 
                    	!TextUtils.isEmpty(s) ? (new StringBuilder()).append("Failed:").append(s).toString() : "Failed"))
                    .append("');").toString());
        }
	}

	/**
	 * An SDK exception is reported as failure and carries the exception's message.
	 */
	public void onWeiboException(com.sina.weibo.sdk.b.c exception) {
	       parent.outer.execJavaScript((new StringBuilder())
                .append(parent.fcallback).append("('")
                .append(parent.outer.getWeiboAccessTokenJson(false, "", exception.getMessage()))
                .append("');").toString());
	}
}
