package com.lenovo.leos.appstore.webjs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.a_2;

/** Keeps the Weibo access token of the share pages in the store's preferences. */
public class WeiboAccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_time";

    public static a_2 readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return new a_2(pref.getString(KEY_TOKEN, ""), pref.getLong(KEY_EXPIRES, 0));
    }
}
