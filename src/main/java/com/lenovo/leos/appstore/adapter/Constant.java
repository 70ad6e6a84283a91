package com.lenovo.leos.appstore.adapter;

/** Item tags of the app lists beside ShowItemApplication.convertTag's (0 to 10). */
final class Constant {
    /** An item whose download button the list hides. */
    static final int ROM_TAG_HIDE = 11;

    private Constant() {
    }
}
