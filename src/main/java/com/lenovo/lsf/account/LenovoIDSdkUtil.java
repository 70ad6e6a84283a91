/*
 * Logs a user out by one of two paths. When PsCheckEnvUtil reports the ICS package as installed,
 * matching system accounts are removed and the server is told in the background. Otherwise the SDK
 * service's logout is called directly. Both public paths return a boolean and give false when they
 * catch an exception.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.lsf.account.auth.AuthUser;

public final class LenovoIDSdkUtil {

    private final static String TAG = "LenovoIDSdkUtil";

    public static boolean logout(Context mContext, String username) {
        boolean isSuc = false;
        if (PsCheckEnvUtil.isICSApkInstalled(mContext)) {
            isSuc = logoutIcs(mContext, username);
        } else {
            isSuc = logoutSdk(mContext, username);
        }
        return isSuc;
    }

    /**
     * Reads the TgtData user value first, because removing the account drops its stored data; it
     * then removes the account with no callback, broadcasts status "1", and sends the server
     * logout on a new thread.
     */
    private static void logoutIcs(final android.content.Context context,
                                  final Account account) {

        AccountManager accountManager = AccountManager.get(context);
        final String tgtData = AuthUser
                .getUserData(context, "LenovoUser#TgtData", account);
        if (account != null) {
            LogHelper.i(TAG,
                    "to logoutIcs account.name:" + account.name);
            accountManager.removeAccount(account, null, null);
        }
        Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
        intent.putExtra("status", String.valueOf(1));
        context.sendBroadcast(intent);
        new Thread() {

            public void run() {
                LogHelper.i(TAG,
                        "PsUserServerRequestL.logout(account.name:"
                                + account.name);
                PsUserServerRequestL.logout(context, account.name, tgtData);
            }
        }.start();

    }

    /**
     * Name matching ignores case; returns true even when no account matches, and false only if an
     * exception is caught.
     */
    public static boolean logoutIcs(Context context, String username) {
        LogHelper.i(TAG,
                "to logoutIcs userName:"
                        + username);
        try {
            AccountManager accountManager = AccountManager
                    .get(context);
            Account accounts[] = accountManager
                    .getAccountsByType("com.lenovo.lsf.account");
            for (Account account : accounts) {
                if (account.name.equalsIgnoreCase(username)) {
                    logoutIcs(context, account);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean logoutSdk(Context context, String username) {
        LogHelper.i(TAG,
                "to logoutSdk userName:"
                        + username);
        try {
            int result = LenovoIDSdkInnerService.logout(context,
                    username);
            // Any non-zero code from the SDK logout counts as failure.
            if (result == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
