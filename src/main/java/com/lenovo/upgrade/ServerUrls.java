/*
 * Builds endpoint URLs by appending fixed paths to the stored base, so the base must end with a
 * slash: a base of x/ gives x/up/apps/latest.
 */
package com.lenovo.upgrade;

public class ServerUrls {
    private String url;
    public ServerUrls(String baseUrl) {
        setUrl(baseUrl);
    }

    public String getLatestUrl() {
        return url+"up/apps/latest";
    }

    public void setUrl(String baseUrl) {
        this.url = baseUrl;
    }

    public String getBaseUrl() {
        return url+"";
    }

    public String getCanOperateAppsUrl() {
        return url+"up/apps/canOperateApps";
    }
}
