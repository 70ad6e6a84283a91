package com.lenovo.leos.appstore.common.mode;

/**
 * Listener for changes of the checked set.
 */
public interface OnCheckedSetChangeListener {
    /**
     * Redefined checked status of checkbox.
     *
     * @param posInList Position of the app in list.
     * @param state  State of Checkedbox, false--uncheck, true--checked.
     * @param counter Counter or the have checked.
     */
    void onCheckedSetChanged(int posInList, boolean state, int counter);
}
