/*
 * Static front end for analytics reporting that forwards events, page pause and resume, user
 * actions, domain and HTTP detection, and message upload and receipt to the AnalyticsTracker
 * singleton and to static ExtraAnalyticsTracker methods. init stores the Context once and turns
 * reporting on or off from the background-data setting. The methods that check mContext drop their
 * report until init has run and after shutdown, though most still write a local log line. Each
 * event built here carries the current source string as a "source" extra and a time from getTick.
 * The debug helpers map short action codes to numbered parameter slots read from ContentValues.
 */
package com.lenovo.leos.appstore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.ExtraAnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点数据收集
 */
public class LeTracer {

    /**
     * Source tag sent as "source" with every event, page and user-action map; it stays empty until
     * setSource is called.
     */
    private static String mSource = "";
    /**
     * Base time for getTick, taken when the class is initialized; resetStartTime moves it forward.
     */
    private static long nStartTime = SystemClock.elapsedRealtime();

    /**
     * Reports the host and its tick as slots 1 and 2 of a "P"/"cT" event; the event is skipped
     * before init and whenever Tool.is2GNetWork reports a 2G network.
     */
    public static void cdnConnClient(String host, long tick) {
        if (mContext != null && !Tool.is2GNetWork()) {
            ParamMap paramMap = new ParamMap();
            paramMap.put(1, "cip", host);
            paramMap.put(2, "cst", String.valueOf(tick));

            trackEvent("P", "cT", "t", getTick(), paramMap);
        }
    }

    /**
     * Builds a numbered ParamMap whose keys depend on action, sends it under category test, then
     * forces an immediate dispatch; an action matching no branch sends only "app".
     */
    private static void debug(String test,
                              String action, String pageName,
                              android.content.ContentValues values) {
        if (mContext != null && !Tool.is2GNetWork()) {
            String key = "app";
            ParamMap paramMap = new ParamMap();
            // Most codes are matched exactly, while "mI", "sS" and "fS" are matched ignoring case;
            // ContentValues.getAsString yields null for a key that is absent.
            if (action.equals("cD")) {
                paramMap.put(1, key, values.getAsString("app"));
                paramMap.put(2, "cpn", values.getAsString("cpn"));
                paramMap.put(3, "act", values.getAsString("act"));
                paramMap.put(4, "ref", values.getAsString("ref"));
            } else if (action.equals("jQ")) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "uri", values.getAsString("uri"));
                paramMap.put(3, "inf", values.getAsString("inf"));
            } else if (action.equals("bD") || action.equals("bU")){
                paramMap.put(1, "apn", values.getAsString("apn"));
                paramMap.put(2, "cpn", values.getAsString("cpn"));
            } else if (action.equals("gD")) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "act", values.getAsString("act"));
                paramMap.put(3, "ret", values.getAsString("ret"));
                paramMap.put(4, "ref", values.getAsString("ref"));
                paramMap.put(5, "lop", values.getAsString("lop"));
            } else if (action.equals("sD")){
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "url", values.getAsString("url"));
                paramMap.put(3, "len", values.getAsString("len"));
                paramMap.put(4, "lop", values.getAsString("lop"));
                paramMap.put(5, "ref", values.getAsString("ref"));
            } else if (action.equals("eD")) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "ret", values.getAsString("ret"));
                paramMap.put(3, "inf", values.getAsString("inf"));
                paramMap.put(4, "lop", values.getAsString("lop"));
                paramMap.put(5, "ref", values.getAsString("ref"));
            } else if (action.equals("dE") ||
                    action.equals("rE") ||
                    action.equals("rD")) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "url", values.getAsString("url"));
                paramMap.put(3, "msg", values.getAsString("msg"));
                paramMap.put(4, "lop", values.getAsString("lop"));
                paramMap.put(5, "ref", values.getAsString("ref"));
            } else if (action.equals("dV")) {
                paramMap.put(1, key, values.getAsString("app"));
                paramMap.put(2, "inf", values.getAsString("inf"));
            } else if (action.equals("sI")) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "url", values.getAsString("url"));
                paramMap.put(3, "inf", values.getAsString("inf"));
            } else if ("mI".equalsIgnoreCase(action)) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "url", values.getAsString("url"));
                paramMap.put(3, "cnt", values.getAsString("cnt"));
            } else if ("sS".equalsIgnoreCase(action) ||
                    "fS".equalsIgnoreCase(action)) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "url", values.getAsString("url"));
                paramMap.put(3, "inf", values.getAsString("inf"));
                paramMap.put(4, "cnt", values.getAsString("cnt"));
            } else if (action.equals("eI")) {
                paramMap.put(1, key, values.getAsString("app"));
                paramMap.put(2, "md5", values.getAsString("md5"));
            } else if (action.equals("fI")) {
                paramMap.put(1, key, values.getAsString("app"));

                paramMap.put(2, "lca", values.getAsString("lca"));
                paramMap.put(3, "cnt", values.getAsString("cnt"));
                paramMap.put(4, "err", values.getAsString("err"));
                paramMap.put(5, "msg", values.getAsString("msg"));
            } else if (action.equals("rI")) {
                // "rI" is the one code that puts "act" in slot 1 and "app" in slot 2.
                paramMap.put(1, "act", values.getAsString("act"));
                paramMap.put(2, key, values.getAsString("app"));
            } else {
                paramMap.put(1, key, values.getAsString("app"));
            }

            // dispatchNow follows every download or install event, so these are uploaded at once
            // instead of waiting for the tracker's batching.
            trackEvent(test, action, "t", getTick(), paramMap);
            trackDispatchNow();
        }

        // The log runs even when nothing was tracked, so values must be non-null whatever state
        // the tracer is in.
        log("debug.action:" + action + ", refer:" + values.getAsString("ref"));
    }

    /**
     * Download events use category "D"; the two overloads differ only in the page name they pass
     * on.
     */
    public static void debugDownload(String action, android.content.ContentValues values) {
        debug("D", action, "", values);
    }

    public static void debugDownload(String action,
                                     String currPageName,
                                     android.content.ContentValues values) {
        debug("D", action, currPageName, values);
    }

    /**
     * 错误埋点
     */
    public static void debugErro(String test, String desc,
                                 android.content.ContentValues values) {
        // Copies every entry of values into slots numbered from 1 in iteration order, with each
        // value passed through String.valueOf, so a null becomes "null"; unlike debug there is no
        // 2G check and no immediate dispatch.
        if (mContext != null) {

            ParamMap paramMap = new ParamMap();
            int i = 1;
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                paramMap.put(i++, entry.getKey(), String.valueOf(entry.getValue()));
            }

            trackEvent(test, desc, "t", getTick(), paramMap);
        }

        log("debugErro.action:" + desc);
    }

    /**
     * Install events use category "I" and share debug's action-to-slot mapping.
     */
    public static void debugInstall(String action,
                                    android.content.ContentValues values) {
        debug("I", action, "", values);
    }

    public static void debugInstall(String action, String currPageName,
                                    android.content.ContentValues values) {
        debug("I", action, currPageName, values);
    }

    /**
     * The argument is sent under the key "file" in a "deleteInstallFile" user action whose action
     * name is empty.
     */
    public static void debugInstallFileDelete(String currPageName) {
        if (mContext != null) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("file", currPageName);

            trackUserAction("deleteInstallFile", "", paramMap);
        }

        log("userAction.name:deleteInstallFile, currPageName:|" + currPageName);
    }

    /**
     * Turns uploading off in the shared tracker; it needs no Context and no prior init.
     */
    public static void disableReport() {
        tracker.disableReport();
    }

    public static void enableReport() {
        tracker.enableReport();
    }

    public static String getSource() {
        return mSource;
    }

    /**
     * Milliseconds since nStartTime, e.g. a base of 10000 and a current elapsedRealtime of 12500
     * give 2500; deep sleep counts toward it.
     */
    public static long getTick() {
        return SystemClock.elapsedRealtime() - nStartTime;
    }

    /**
     * Only the first call after class load or after shutdown stores the Context, sets reporting
     * from SysProp.isBgDataEnable and initializes the tracker; later calls only log.
     */
    public static synchronized void init(Context c) {
        if (mContext == null) {
            mContext = c;

            if (!SysProp.isBgDataEnable(c)) {
                disableReport();
            } else {
                enableReport();
            }

            tracker.initialize(c);
        }

        // getElapsedCpuTime gives the CPU milliseconds used by this process so far.
        log("initialize(context:" + c  + ", processTime:" + android.os.Process.getElapsedCpuTime());
    }

    /**
     * Reports a library-load error text as slot 1 of an "R"/"eL" event, only after init.
     */
    public static void loadLibraryError(String error) {
        if (mContext != null) {
            ParamMap paramMap = new ParamMap();
            paramMap.put(1, "msg", error);

            trackEvent("R", "eL", "t", getTick(), paramMap);
        }
    }

    private static void log(String msg) {
        LogHelper.i("Tracer", msg);
    }

    /**
     * 接收消息服务组件
     */
    public static void receiveMessage(final MessageListener l) {
        // Wraps the listener so the tracker's callback is passed on with the Context and timestamp
        // dropped; a null listener makes messages arrive and be ignored.
        tracker.setOnMsgListener(new AnalyticsTracker.OnMsgListener() {
            @Override
            public void onReceive(Context context, String type, long timestamp, String traceId, String msg) {
                if (l != null) {
                    l.onReceive(type, traceId, msg);
                }
            }
        });
    }

    /**
     * Later ticks count from this moment.
     */
    public static void resetStartTime() {
        nStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Unlike the event methods, this hands the message to the tracker whether or not init has run.
     */
    public static void sendMessage(String type, String msg) {
        tracker.addUploadMsg(type, msg);

        log("sendMessage:" + msg);
    }

    public static void setSource(String source) {
        mSource = source;

        log("setSource(" + source);
    }

    /**
     * Null or empty ids are never passed to the tracker.
     */
    public static void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            tracker.setUserId(userId);
        }
    }

    /**
     * Clearing mContext stops the guarded reports and lets a later init run in full again; the
     * tracker itself is not touched.
     */
    public static void shutdown() {
        mContext = null;
    }

    /**
     * 立刻发送。
     */
    public static void trackDispatchNow() {
        tracker.dispatchNow();
    }

    public static void trackDomainDetectEvent(String host) {
        if (mContext != null) {
            tracker.trackDomainDetectEvent(host);
        }
    }

    /**
     * Sends an event with no slots, only the "source" extra.
     */
    public static void trackEvent(String curPage, String action, String type, long processtime) {
        ParamMap paramMap = new ParamMap();
        paramMap.putExtra("source", mSource);
        // processtime is cast to int, so only ticks up to Integer.MAX_VALUE, about 24.8 days, keep
        // their value.
        tracker.trackEvent(curPage, action, type, (int)processtime, paramMap);
    }

    public static void trackEvent(
            String curPage, String action, String type, long processtime, ParamMap paramMap) {
        // Adds "source" to the caller's map itself before sending it.
        paramMap.putExtra("source", mSource);
        tracker.trackEvent(curPage, action, type, (int)processtime, paramMap);
    }

    public static void trackEventBegin(String action) {
        tracker.trackEventBegin(action);
    }

    public static void trackEventEnd(String action) {
        tracker.trackEventEnd(action);
    }

    /**
     * Builds an exception record with "m0" as the code, "m" as class and message joined by '|',
     * and "s" as at most the first 10 stack frames separated by spaces; a trace of 25 frames sends
     * frames 0 to 9, and e must not be null.
     */
    public static void trackExceptionAction(
            String code, String pageName, Throwable e) {
        StringBuffer mstr = new StringBuffer();
        StackTraceElement[] ste = e.getStackTrace();
        for(int i = 0; i < ste.length && i < 10; i++) {
            mstr.append(ste[i]).append(" ");
        }

        ContentValues values = new ContentValues();
        values.put("m0", code);
        // String.valueOf on a Class gives text such as "class java.io.IOException".
        values.put("m", String.valueOf(e.getClass()) + "|" + e.getMessage());
        values.put("s", mstr.toString());

        // Sent through userAction, so it is dropped before init while still being logged.
        userAction("xcptn", pageName, values);
    }

    public static void trackExceptionAction(String code, Throwable e) {
        trackExceptionAction(code, "", e);
    }

    public static void trackHttpDetectEvent(String url) {
        if (mContext != null) {
            tracker.trackHttpDetectEvent(url);
        }
    }

    /**
     * Every trackPagePause and trackPageResume overload adds "source" and "initialTime" as the
     * current tick, then forwards to ExtraAnalyticsTracker; none of them checks mContext.
     */
    public static void trackPagePause(String pageName, String actionName) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));

        ExtraAnalyticsTracker.trackPagePause(pageName, actionName, paramMap);
    }

    public static void trackPagePause(
            String pageName, String actionName, HashMap<String, String> paramMap) {
        // The caller's map is changed, and any "source" or "initialTime" it already held is
        // replaced.
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));

        ExtraAnalyticsTracker.trackPagePause(pageName, actionName, paramMap);
    }

    public static void trackPagePause(String pageName) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));

        ExtraAnalyticsTracker.trackPagePause(pageName, paramMap);
    }

    public static void trackPagePause(String pageName, HashMap<String, String> paramMap) {
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));

        ExtraAnalyticsTracker.trackPagePause(pageName, paramMap);
    }

    public static void trackPageResume(String pageName, String curPage) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));
        ExtraAnalyticsTracker.trackPageResume(pageName, curPage, paramMap);
    }

    /**
     * The second string is named actionName here but curPage in the map-less two-string overload;
     * both go to the same ExtraAnalyticsTracker parameter position.
     */
    public static void trackPageResume(
            String pageName, String actionName, HashMap<String, String> paramMap) {
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));
        ExtraAnalyticsTracker.trackPageResume(pageName, actionName, paramMap);
    }

    public static void trackPageResume(String pageName) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));
        ExtraAnalyticsTracker.trackPageResume(pageName, paramMap);
    }

    public static void trackPageResume(String pageName, HashMap<String, String> paramMap) {
        paramMap.put("source", mSource);
        paramMap.put("initialTime", String.valueOf(getTick()));
        ExtraAnalyticsTracker.trackPageResume(pageName, paramMap);
    }

    /**
     * User actions carry "source" but, unlike page events, no "initialTime".
     */
    public static void trackUserAction(String pageName, String actionName) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("source", mSource);
        ExtraAnalyticsTracker.trackUserAction(pageName, actionName, paramMap);
    }

    public static void trackUserAction(
            String pageName, String actionName, HashMap<String, String> paramMap) {
        paramMap.put("source", mSource);

        ExtraAnalyticsTracker.trackUserAction(pageName, actionName, paramMap);
    }

    /**
     * Turns every ContentValues entry into a string map, with null values becoming "null", and
     * sends it only after init; the log always runs and needs values to be non-null.
     */
    public static void userAction(
            String pageName, String currPageName, final android.content.ContentValues values) {
        if (mContext != null) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                paramMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }

            trackUserAction(pageName, currPageName, paramMap);
        }

        log("userAction.name:" + pageName + ", currPageName:" + currPageName + "|" + values.toString());
    }

    /**
     * Sends the action without extra fields beyond "source", only after init.
     */
    public static void userAction(String pageName, String currPageName) {
        if (mContext != null) {
            trackUserAction(pageName, currPageName);
        }

        log("userAction.name:" + pageName + ", currPageName:" + currPageName);
    }

    /**
     * Receives the tracker's message type, trace id as msgId and message text as body.
     */
    public interface MessageListener {
        public void onReceive(String type, String msgId, String body);
    }

    /**
     * Delegates put unchanged to the SDK ParamMap, so callers can build slot maps through
     * LeTracer.ParamMap alone.
     */
    public static class ParamMap extends com.lenovo.lps.reaper.sdk.api.ParamMap {
        @Override
        public boolean put(int i, String key, String value) {
            return super.put(i, key, value);
        }
    }

    private static final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
    /**
     * Non-null only between init and shutdown, and the methods that check it use it as the sign
     * that reporting is set up.
     */
    private static Context mContext;
}
