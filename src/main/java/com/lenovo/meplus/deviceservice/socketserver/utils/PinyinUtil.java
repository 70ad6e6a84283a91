package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Index letter of a name: the first letter of its Latin spelling (Chinese is spelled in pinyin),
 * upper-cased, or "#" when it does not start with a letter.
 */
public class PinyinUtil {
    private static Transliterator toLatin;

    public static synchronized String getFirstChar(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = toLatin.transliterate(name.substring(0, Character.charCount(name.codePointAt(0))));
        char c = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }
}
