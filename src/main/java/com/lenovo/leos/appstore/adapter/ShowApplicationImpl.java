package com.lenovo.leos.appstore.adapter;

/**
 * How an app list shows its items: told of each item view once the list has bound it, with the list's place
 * (position, page) it was made for. The plain lists show items as bound.
 */
public class ShowApplicationImpl {
    protected final String position;
    protected final String pageNum;

    public ShowApplicationImpl(String position, String pageNum) {
        this.position = position;
        this.pageNum = pageNum;
    }

    public void onCreateViewFinish(ViewTag viewTag, ShowItemApplication item) {
    }
}
