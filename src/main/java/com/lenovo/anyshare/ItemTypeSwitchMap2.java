/*
 * Maps ContentType ordinals to case numbers, 1 for CONTACT, 2 for APP and 3 for FILE, and leaves
 * all others at 0; a missing constant's NoSuchFieldError is caught and its slot skipped.
 */
package com.lenovo.anyshare;

class ItemTypeSwitchMap2 {
    static final int[] switchMap = new int[ContentType.values().length];

    static {
        try {
            switchMap[ContentType.CONTACT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[ContentType.APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[ContentType.FILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
