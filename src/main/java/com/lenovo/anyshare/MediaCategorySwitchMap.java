/*
 * Maps ContentType ordinals to case numbers, 1 to 3 for photo, music and video.
 */
package com.lenovo.anyshare;

class MediaCategorySwitchMap {
    /**
     * One slot per constant; categories not set below keep 0.
     */
    static final int[] switchMap = new int[ContentType.values().length];

    static {
        // a constant missing at runtime is skipped
        try {
            switchMap[ContentType.PHOTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[ContentType.MUSIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[ContentType.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
