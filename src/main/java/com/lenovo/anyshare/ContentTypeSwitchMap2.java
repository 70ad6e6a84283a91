/*
 * Maps content type ordinals to case numbers: photo 1, music 2, video 3, app 4, and every other
 * type 0.
 */
package com.lenovo.anyshare;

class ContentTypeSwitchMap2 {
	static final int[] switchMap = new int[ContentType.values().length];

	static {
		// Each entry is set in its own try, so a missing constant that raises NoSuchFieldError
		// leaves only its own slot at 0.
		try {
			switchMap[ContentType.PHOTO.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			switchMap[ContentType.MUSIC.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			switchMap[ContentType.VIDEO.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			switchMap[ContentType.APP.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
