package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/** The analytics SDK's tracker: the calls the app makes, logged while reporting is on. */
public final class AnalyticsTracker {

    public interface OnMsgListener {
        void onReceive(Context context, String type, long timestamp, String traceId, String msg);
    }

    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private volatile boolean reportEnabled = true;
    private Context context;
    private String userId;
    private OnMsgListener msgListener;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void initialize(Context c) {
        context = c;
    }

    public void enableReport() {
        reportEnabled = true;
    }

    public void disableReport() {
        reportEnabled = false;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setOnMsgListener(OnMsgListener listener) {
        msgListener = listener;
    }

    public void addUploadMsg(String type, String msg) {
        report("msg", type + ":" + msg);
    }

    public void dispatchNow() {
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap params) {
        report("event", category + "|" + action + "|" + label + "|" + value + "|" + params);
    }

    public void trackEventBegin(String action) {
        report("begin", action);
    }

    public void trackEventEnd(String action) {
        report("end", action);
    }

    public void trackDomainDetectEvent(String host) {
        report("domain", host);
    }

    public void trackHttpDetectEvent(String url) {
        report("http", url);
    }

    private void report(String kind, String text) {
        if (reportEnabled && context != null) {
            Log.d(TAG, kind + " " + text + (userId == null ? "" : " uid=" + userId));
        }
    }
}
