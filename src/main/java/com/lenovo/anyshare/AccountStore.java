package com.lenovo.anyshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The user's account as other devices see it: nickname and avatar index (1 to 8 built-in, 9 the
 * saved picture).
 */
public class AccountStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("anyshare_account", Context.MODE_PRIVATE);
    }

    public static String getDefaultAccountName(Context context) {
        return Build.MODEL;
    }

    public static String getAccountName(Context context) {
        return prefs(context).getString("name", getDefaultAccountName(context));
    }

    public static int getAvatarIndex(Context context) {
        return prefs(context).getInt("avatar", 1);
    }

    public static void setAccount(Context context, String name, int avatarIndex) {
        prefs(context).edit().putString("name", name).putInt("avatar", avatarIndex).commit();
    }
}
