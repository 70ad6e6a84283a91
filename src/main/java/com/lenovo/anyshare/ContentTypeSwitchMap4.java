package com.lenovo.anyshare;

class ContentTypeSwitchMap4 {
    /**
     * Maps ContentType ordinals to switch cases 1–4; other types stay 0. NoSuchFieldError is
     * swallowed so a missing constant leaves its slot 0 and class init still succeeds.
     */
    static final int[] $SwitchMap$com$lenovo$anyshare$ContentType = new int[ContentType.values().length];

    static {
        try {
            $SwitchMap$com$lenovo$anyshare$ContentType[ContentType.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lenovo$anyshare$ContentType[ContentType.PHOTO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lenovo$anyshare$ContentType[ContentType.MUSIC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lenovo$anyshare$ContentType[ContentType.VIDEO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
