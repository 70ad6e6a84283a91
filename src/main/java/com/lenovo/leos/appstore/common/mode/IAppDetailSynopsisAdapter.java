package com.lenovo.leos.appstore.common.mode;

/**
 * For application view component.
 */
public interface IAppDetailSynopsisAdapter {
    /**
     * Deal with whether display application 's size or not.
     */
    void displayAppSize();
}
