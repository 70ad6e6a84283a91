/*
 * Holds one advertisement's id, title, icon path and target URL as plain settable fields, and
 * inherits the type string from Enty; each field stays null until its setter is called.
 */
package com.lenovo.leos.appstore.data;

public class AdEnty extends Enty {
    private String iconPath;
    private String id;
    private String targetUrl;
    private String title;

    public AdEnty() {
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public String getId() {
        return this.id;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
