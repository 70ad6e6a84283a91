/*
 * Fetches the signed-in user's nickname in the background and publishes the outcome through two
 * public static fields. getNickNameFromAms checks login on the caller's thread. If the user is
 * logged in, it starts a worker thread that asks the data provider, stores nickName and a SUCCESS
 * or ERROR marker, and calls the listener only on success. If not, it sets the NO_LOGIN marker
 * before returning.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;

import com.lenovo.leos.ams.GetNickNameRequest5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.uss.PsAuthenServiceL;

/**
 * 负责用户信息的获取
 */
public final class AccountManagerUtils {
    private static final String TAG = "AccountManagerUtils";

    public static final String GET_NICKNAME_RESULT_SUCCESS = "get_nickname_result_success";
    public static final String GET_NICKNAME_RESULT_ERROR = "get_nickname_result_error";
    public static final String GET_NICKNAME_RESULT_NO_LOGIN = "get_nickname_result_no_login";
    /**
     * This field is written from the worker thread and stays null until a fetch succeeds.
     */
    public static String nickName = null;
    /**
     * Holds one of the three constants above, or null before any call.
     */
    public static String resultGetingNickName = null;

    /**
     * 到 ams 获取 nickName, 成功后会设置全局静态变量 AccountManagerUtils.nickName = nickName
     *
     * @param context
     * @param listener 获取 nickName 成功后回调处理。失败不会回调此 listener
     *
     */
    public static void getNickNameFromAms(final Context context, final OnGetNickNameSuccessListener listener) {
        if (PsAuthenServiceL.checkLogin(context)) { // 已经登录
            // The request runs off the caller's thread, so the method returns before nickName is
            // set; callers wait for the listener or check resultGetingNickName later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CategoryDataProvidor5 dataPro = new CategoryDataProvidor5();
                    GetNickNameRequest5.GetNickNameResponse5 nickNameResponse = dataPro.getNickName5(context);
                    if (nickNameResponse.ismIsSuccess()) { // 到 ams 获取 nickName 成功
                        nickName = nickNameResponse.getNickName();
                        resultGetingNickName = AccountManagerUtils.GET_NICKNAME_RESULT_SUCCESS;
                        if (listener != null) {
                            // The listener runs on this worker thread, so any UI work inside it
                            // must be posted to the main thread.
                            listener.run(); // 成功后回调
                        }
                        LogHelper.i(TAG, "getNickNameFromAms:" + nickName);
                    } else { // 获取失败
                        // nickName keeps whatever value an earlier successful fetch stored.
                        resultGetingNickName = AccountManagerUtils.GET_NICKNAME_RESULT_ERROR;
                        LogHelper.i(TAG, "getNickNameFromAms: 到 ams 获取 nickname 失败");
                    }
                }
            }).start();
        } else { // 没有登录
            resultGetingNickName = AccountManagerUtils.GET_NICKNAME_RESULT_NO_LOGIN;
            LogHelper.i(TAG, "getNickNameFromAms: 没有登录");
        }
    }

    public static interface OnGetNickNameSuccessListener {
        public void run(); // getNickNameFromAms 方法会在获取 nickName 成功后，回到该方法中
    }
}
