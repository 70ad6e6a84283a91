package com.lenovo.leos.appstore.data;

/**
 * A pushed "download this app?" offer (initiativeDown.do): the app's package and version code,
 * the dialog's title, picture and message, and the app's size and name.
 */
public class FourCellEntry {
    private String pkg;
    private int vc;
    private String title;
    private String pictureUrl;
    private String msg;
    private long size;
    private String name;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getVc() {
        return vc;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }
}
