/*
 * Holds a lookup table from each ContentType ordinal to a case number: FILE, PHOTO, MUSIC and
 * VIDEO get 1 to 4, and every other constant stays 0. Each store catches NoSuchFieldError, so a
 * constant absent at run time leaves only its own slot unset.
 */
package com.lenovo.anyshare;

class ContentTypeSwitchMap4 {
    static final int[] switchMap = new int[ContentType.values().length];

    static {
        try {
            switchMap[ContentType.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[ContentType.PHOTO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[ContentType.MUSIC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[ContentType.VIDEO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
