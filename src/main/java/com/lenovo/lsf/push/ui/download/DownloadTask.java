package com.lenovo.lsf.push.ui.download;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** One APK download of a system message (kept by NotifStore). */
public class DownloadTask {
    public String fbid;
    public String url;
    public String title;
    public String filePath;
    /** 1: Wi-Fi only. */
    public int netMode;
    public boolean notifEnabled;
    public boolean predownload;
    /** A predownload the user has asked for since. */
    public boolean confirmed;
    public int failCount;
    public int dnsRetryCount;
    public String lastReportDate;
    /** "A": this app's downloader. */
    public String downloaderKey;
    /** STATUS_RUNNING, STATUS_PAUSED, STATUS_FAILED or STATUS_SUCCESSFUL. */
    public String status = "STATUS_RUNNING";
    public String error;

    public boolean isValid() {
        return !TextUtils.isEmpty(fbid) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath);
    }

    public String describe() {
        return "fbid=" + fbid + ", url=" + url + ", title=" + title + ", status=" + status + ", failCount=" + failCount;
    }

    public void setError(String error) {
        this.error = error;
    }

    /** What a retry of the download carries besides url, title and fbid. */
    public Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putInt("netMode", netMode);
        extras.putBoolean("predownload", predownload);
        return extras;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("fbid", fbid).put("url", url).put("title", title).put("filePath", filePath)
                .put("netMode", netMode).put("notifEnabled", notifEnabled).put("predownload", predownload)
                .put("confirmed", confirmed).put("failCount", failCount).put("dnsRetryCount", dnsRetryCount)
                .put("lastReportDate", lastReportDate).put("downloaderKey", downloaderKey).put("status", status)
                .put("error", error);
    }

    static DownloadTask fromJson(JSONObject json) {
        DownloadTask task = new DownloadTask();
        task.fbid = json.optString("fbid", null);
        task.url = json.optString("url", null);
        task.title = json.optString("title", null);
        task.filePath = json.optString("filePath", null);
        task.netMode = json.optInt("netMode");
        task.notifEnabled = json.optBoolean("notifEnabled");
        task.predownload = json.optBoolean("predownload");
        task.confirmed = json.optBoolean("confirmed");
        task.failCount = json.optInt("failCount");
        task.dnsRetryCount = json.optInt("dnsRetryCount");
        task.lastReportDate = json.optString("lastReportDate", null);
        task.downloaderKey = json.optString("downloaderKey", null);
        task.status = json.optString("status", "STATUS_RUNNING");
        task.error = json.optString("error", null);
        return task;
    }
}
