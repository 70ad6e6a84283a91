package com.lenovo.anyshare;

class ItemTypeSwitchMap2 {
    /**
     * Maps CONTACT, APP and FILE ordinals to cases 1–3; others stay 0. A missing constant is
     * skipped without failing class init.
     */
    static final int[] $SwitchMap$com$lenovo$anyshare$ContentType = new int[ContentType.values().length];

    static {
        try {
            $SwitchMap$com$lenovo$anyshare$ContentType[ContentType.CONTACT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lenovo$anyshare$ContentType[ContentType.APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lenovo$anyshare$ContentType[ContentType.FILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
