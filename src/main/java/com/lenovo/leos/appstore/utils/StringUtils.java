/*
 * Holds three brand names (store, assistant and share) in mutable static fields and substitutes
 * them into MessageFormat patterns, given either directly or as string resources. A setter changes
 * the value that every later call sees.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;

import java.text.MessageFormat;

public class StringUtils {

    /**
     * Defaults used until a setter replaces them; being static, they are shared by all callers.
     */
    public static String mNameplate = "乐商店";
    public static String mAssisNameplate = "乐助手";
    public static String mShareNameplate = "乐商店";
    
    public static String getAssisNameplate() {
        return mAssisNameplate;
    }

    public static String getFormatedAssisNamePlateStr(String format) {
        // MessageFormat fills {0}. Single quotes in the pattern act as escapes, so a literal
        // apostrophe must be written twice.
        return MessageFormat.format(format, mAssisNameplate);
    }

    public static String getFormatedAssisNamePlateStr(Context con, int resid) {
        return MessageFormat.format(con.getResources().getString(resid), mAssisNameplate);
    }

    /**
     * 
     * 当index1<index2,"{0}"为mNameplate, "{1}"为mAssisNameplate.否则反之。
     */

    public static String getFormatedMultipleNamePlateStr(Context con, int resid, int index1, int index2) {
        String format = con.getResources().getString(resid);

        // A negative index returns the resource text untouched, placeholders included.
        if (index1 < 0
                || index2 < 0) {

            return format;
        }

        // Equal indices take the else branch, so with index1 = index2 = 1, {0} becomes the
        // assistant name and {1} the store name.
        if (index1 < index2) {
            format = MessageFormat.format(format, mNameplate, mAssisNameplate);
        } else {
            format = MessageFormat.format(format, mAssisNameplate, mNameplate);
        }

        return format;
    }
    
    public static String getFormatedNamePlateStr(String format) {
        return MessageFormat.format(format, mNameplate);
    }

    public static String getFormatedNamePlateStr(Context con, int resid) {
        return MessageFormat.format(con.getResources().getString(resid), mNameplate);
    }

    public static String getFormatedShareNamePlateStr(String format) {
        return MessageFormat.format(format, mShareNameplate);
    }

    public static String getFormatedShareNamePlateStr(Context con, int resid) {
        return MessageFormat.format(con.getResources().getString(resid), mShareNameplate);
    }

    /**
     * 获取分享APP所在一个版本中的文案，文案中包含三处乐商店，前两处来源于{@linkplain #mShareNameplate}，第三处来源于{@linkplain #mNameplate}
     */
    public static String getFormatedNamePlateShareImageFromAppStr(Context con, int resid) {
        return MessageFormat.format(con.getResources().getString(resid), mShareNameplate,
                mShareNameplate, mNameplate);
    }
    
    public static String getNameplate() {
        return mNameplate;
    }

    public static String getShareNameplate() {
        return mShareNameplate;
    }

    public static void setAssisNameplate(String assisNameplate) {
        StringUtils.mAssisNameplate = assisNameplate;
    }

    public static void setNameplate(String nameplate) {
        StringUtils.mNameplate = nameplate;
    }

    /**
     * The parameter shares the field's name, so the field is reached through the class name.
     */
    public static void setShareNameplate(String mShareNameplate) {
        StringUtils.mShareNameplate = mShareNameplate;
    }

}
