/*
 * Enumerates the kinds of shareable content, each tied to a lowercase label that toString returns.
 * A static map built once from all constants lets fromLabel turn a label back into its constant,
 * and getMask gives a one-bit flag for six of the kinds.
 */
package com.lenovo.anyshare;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public enum ContentType
{
    MUSIC("music"), VIDEO("video"), PHOTO("photo"), APP("app"), CONTACT("contact"), FILE("file"),
    CALLLOG("calllog"), SMS("sms"), MMS("mms"), WIFI("wifi"), BOOKMARK("bookmark"), WALLPAPER("wallpaper"),
    CALENDAR("calendar"), PPT("ppt");

    private String label;
    private static final Map typeByName = new HashMap();

    static {
        for (ContentType type : ContentType.values()) {
            typeByName.put(type.label, type);
        }
    }

    ContentType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    @SuppressLint("DefaultLocale")
    public static ContentType fromLabel(String label) {
        // The label must be non-null and is lowercased first, so "Music" finds MUSIC; an unknown
        // label returns null.
        return (ContentType) typeByName.get(label.toLowerCase());
    }

    public static int getMask(ContentType type) {
        // Kinds without a case, such as SMS or CALENDAR, keep 0; the six masks are distinct powers
        // of two, so they can be ORed, e.g. VIDEO|MUSIC = 6.
        int mask = 0;
        switch (type) {
            case MUSIC:
                mask = 4;
                break;

            case VIDEO:
                mask = 2;
                break;

            case PHOTO:
                mask = 8;
                break;

            case APP:
                mask = 16;
                break;

            case CONTACT:
                mask = 32;
                break;

            case FILE:
                mask = 1;
                break;
        }

        return mask;
    }
}
