/*
 * Collects analytics events for the app and hands them to LeTracer through a static facade that
 * has no instances. init stores the first Context it gets outside debug builds. Most event methods
 * check that Context, refresh the user id, build a ParamMap or HashMap of short keys and call
 * trackEvent, trackPageResume or trackPagePause. The plain delegating methods and the userAction
 * family call LeTracer whether or not the Context is set. Helpers that take ContentValues flatten
 * the values into numbered parameters, and resumePage resets LeApp's per-page tick, which
 * pageLoading later reports. shutdown clears the Context so the guarded methods report nothing
 * until init runs again.
 */
package com.lenovo.leos.appstore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.utils.LeTracer.MessageListener;
import com.lenovo.leos.appstore.utils.LeTracer.ParamMap;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.HashMap;
import java.util.Map.Entry;

public final class Tracer {

    /**
     * Doubles as the on/off switch: it stays null in debug builds and after shutdown, and every
     * method that checks it then skips reporting and at most writes a log line.
     */
    private static Context _context;

    /*
     * db表信息：0不存在，1存在，2创建出错
     */
    public static final int DB_UNEXIST = 0;
    public static final int DB_EXIST = 1;
    public static final int DB_CREATE_FAIL = 2;

    private Tracer() {
    }

    /**
     * Synchronized so that two first calls racing on different threads cannot both see null and
     * initialise LeTracer twice.
     */
    public static synchronized void init(Context ctx) {
        // Returning here leaves _context null, so in debug builds every context-guarded method
        // below is silent while unguarded delegations still reach LeTracer.
        if (LeApp.isDebug())
            return;

        // Only the first Context is kept; later calls are ignored until shutdown sets the field
        // back to null.
        if (_context == null) {
            _context = ctx;
            LeTracer.init(ctx);
        }
    }

    /**
     * Passes the listener to LeTracer as is; how and when it is called back is up to LeTracer.
     */
    public static void receiveMessage(final MessageListener msgHandler) {
        LeTracer.receiveMessage(msgHandler);
    }

    /** Work handed to the tracer to run on the caller's turn. */
    public interface Command extends Runnable {
    }

    /**
     * Runs the command at once on the calling thread, with nothing queued, so any exception it
     * throws reaches the caller.
     */
    public static void receiveMessage(Command command) {
        command.run();
    }

    public static void sendMessage(String key, String message) {
        LeTracer.sendMessage(key, message);
    }

    /**
     * Besides forwarding the source, writes it to the debug log with the current tick.
     */
    public static void setSource(String source) {
        LeTracer.setSource(source);
        log("setSource(" + source);
    }

    public static String getSource() {
        return LeTracer.getSource();
    }

    public static long getTick() {
        return LeTracer.getTick();
    }

    public static void trackPageResume(String pageName) {
        LeTracer.trackPageResume(pageName);
    }

    public static void trackPagePause(String pageName) {
        LeTracer.trackPagePause(pageName);
    }

    public static void trackPageResume(String pageName, String parentPage) {
        LeTracer.trackPageResume(pageName, parentPage);
    }

    public static void trackPagePause(String pageName, String parentPage) {
        LeTracer.trackPagePause(pageName, parentPage);
    }

    public static void trackPageResume(String pageName, String parentPage, HashMap<String, String> pm) {
        LeTracer.trackPageResume(pageName, parentPage, pm);
    }

    public static void trackPagePause(String pageName, String parentPage, HashMap<String, String> pm) {
        LeTracer.trackPagePause(pageName, parentPage, pm);
    }

    public static void trackPageResume(String pageName, HashMap<String, String> pm) {
        LeTracer.trackPageResume(pageName, pm);
    }

    public static void trackPagePause(String pageName, HashMap<String, String> pm) {
        LeTracer.trackPagePause(pageName, pm);
    }

    public static void trackEventBegin(String event) {
        LeTracer.trackEventBegin(event);
    }

    public static void trackEventEnd(String event) {
        LeTracer.trackEventEnd(event);
    }

    /**
     * All callers in this class pass "t" as the level and the current getTick() as the tick; the
     * strings are forwarded unchanged.
     */
    public static void trackEvent(String eventType, String subType, String level, long tick) {
        LeTracer.trackEvent(eventType, subType, level, tick);
    }

    public static void trackEvent(String eventType, String subType, String level, long tick,
            ParamMap pm) {
        LeTracer.trackEvent(eventType, subType, level, tick, pm);
    }

    public static void trackDispatchNow() {
        LeTracer.trackDispatchNow();
    }

    /**
     * Fields are put under fixed positions 1 to 4; the url argument goes under "seq" and method
     * under "url".
     */
    public static void trackNetworkException(String url, String method, int result, String message) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "seq", url);
            pm.put(2, "url", method);
            pm.put(3, "ret", String.valueOf(result));
            pm.put(4, "msg", message);

            // Picks the sub-type from the status: 302 falls in [300,400) and is sent as "nR",
            // while 404, 500 or 0 are sent as "nE".
            if (result >= 300 && result < 400) { // 资源重定向
                trackEvent("E", "nR", "t", getTick(), pm);
            } else { // 出错
                trackEvent("E", "nE", "t", getTick(), pm);
            }
        }
    }

    /**
     * Sends appKey under "cls" and timeStamp under "msg", only when tracing is on.
     */
    public static void trackBadboyException(String appKey, String timeStamp) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "cls", appKey);
            pm.put(2, "msg", timeStamp);
            trackEvent("E", "bE", "t", getTick(), pm);
        }
    }

    /**
     * The page name is read from LeApp at call time, so it is the page that is current when the
     * exception is reported.
     */
    public static void trackExceptionAction(String action, Throwable ex) {
        LeTracer.trackExceptionAction(action, LeApp.getCurrPageName(), ex);
    }

    public static void trackHttpDetectEvent(String hostip) {
        LeTracer.trackHttpDetectEvent(hostip);
    }

    public static void trackDomainDetectEvent(String domain) {
        LeTracer.trackDomainDetectEvent(domain);
    }

    public static void debugInstall(String eventType, ContentValues cv) {
        LeTracer.debugInstall(eventType, LeApp.getCurrPageName(), cv);
    }

    public static void debugDownload(String eventType, ContentValues cv) {
        LeTracer.debugDownload(eventType, LeApp.getCurrPageName(), cv);
    }

    public static void loadLibraryError(String libErrorEvent) {
        LeTracer.loadLibraryError(libErrorEvent);
    }

    public static void resetStartTime() {
        LeTracer.resetStartTime();
    }

    public static void enableReport() {
        LeTracer.enableReport();
    }

    public static void disableReport() {
        LeTracer.disableReport();
    }

    /**
     * The context is cleared before LeTracer shuts down, so guarded methods called from now on see
     * null and stop building events.
     */
    public static void shutdown() {
        _context = null;
        log("shutdown");
        LeTracer.shutdown();
    }

    public static void cdnConnClient(String cdnIp, long timestamp) {
        LeTracer.cdnConnClient(cdnIp, timestamp);
    }

    /**
     * Falls back to "0" when the lookup throws, returns null or returns an empty string, so the
     * result is never empty.
     */
    private static String getUserId(Context context) {
        String userId = "0";
        try {
            // Any exception from the account lookup is swallowed so that a reporting call never
            // fails because of it.
            userId = PsAuthenServiceL.getUserName(context);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        log("getUserId(" + userId);
        return userId;
    }

    /**
     * Called before each guarded event so that it carries the account name current at that moment
     * rather than one cached at init.
     */
    private static void setUserId() {
        if (_context != null) {
            String userId = getUserId(_context);
            if (!TextUtils.isEmpty(userId)) {
                LeTracer.setUserId(userId);
            }
        }

    }

    /**
     * Only userLogin uses this, with an empty label.
     */
    private static void trackUserAction(String action, String label) {
        LeTracer.trackUserAction(action, label);
    }

    /**
     * Refreshes the user id first so the login event is tagged with the account that has just
     * signed in.
     */
    public static void userLogin() {
        if (_context != null) {
            setUserId();
            trackUserAction("userLogin", "");
        }
    }

    /**
     * Labels the action with LeApp's current page name.
     */
    public static void userAction(String action) {
        userAction(action, LeApp.getCurrPageName());
    }

    /** A silent uninstall of the package succeeded. */
    public static void uninstallSuccess(String packageName) {
        userAction("uninstallSuccess", packageName);
    }

    public static void userAction(String action, String label) {
        LeTracer.userAction(action, label);
    }

    /**
     * Same as the two-argument form but with the current page as label, so the result values
     * travel with it.
     */
    public static void userAction(String action, ContentValues result) {
        userAction(action, LeApp.getCurrPageName(), result);
    }

    public static void userAction(String action, String label, ContentValues result) {
        LeTracer.userAction(action, label, result);
    }

    /**
     * Goes through userOperation; for example, index 2 ends up as pos=2 in one of the numbered
     * parameters.
     */
    public static void clickBanner(String url, String pageName, int index) {
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("pgn", pageName);
        cv.put("pos", index);
        userOperation("cB", cv);
    }

    /**
     * The log line is written even when tracing is off.
     */
    public static void clickUpdateNotify() {
        if (_context != null) {
            setUserId();
            trackEvent("U", "cU", "t", getTick());
        }
        log("clickUpdateNotify");
    }

    /**
     * The app field joins package and version with '#', so versioncode 12 on package a.b gives
     * "a.b#12".
     */
    public static void clickGamePopupWindow(String pkg, long versioncode, String type) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "app", pkg + "#" + versioncode);
            pm.put(2, "ctg", type);
            trackEvent("H", "cT", "t", getTick(), pm);
        }
        log("clickGamePopupWindow.pkgName:" + pkg + ", versioncode:" + versioncode + ", type:" + type);
    }

    public static void showGamePopupWindow(String pkg, long versioncode) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "app", pkg + "#" + versioncode);
            trackEvent("H", "pW", "t", getTick(), pm);
        }
        log("showGamePopupWindow.pkgName:" + pkg + ", versioncode:" + versioncode);
    }

    /**
     * 自动更新
     * 
     * @param apps
     *            应用数
     * @param act
     *            响应
     * @param cpn
     *            调用包名
     */
    public static void autoUpdate(int apps, boolean act, String cpn) {
        // The boolean act becomes "1" or "0" under "res".
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "apn", String.valueOf(apps));
            pm.put(2, "res", act ? "1" : "0");
            pm.put(3, "cpn", cpn);
            trackEvent("U", "aU", "t", getTick(), pm);
        }
        log("autoUpdate.apps:" + apps + ", act:" + act + ", cpn:" + cpn);
    }

    /**
     * info must not be null: it is dereferenced in the log line even when tracing is off.
     */
    public static void appUsage(PackageInfo info, String categoryName, int launchCount,
            long totalTimeInForeground, String userdefinedType) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "app", info.packageName + "#" + info.versionCode);
            pm.put(2, "ver", info.versionName);
            // Joins time and count with '|', so 5000 ms over 3 launches gives "5000|3".
            pm.put(3, "dur", String.valueOf(totalTimeInForeground) + "|" + String.valueOf(launchCount));
            pm.put(4, "udt", userdefinedType);
            pm.put(5, "md5", categoryName);
            trackEvent("A", "rA", "t", getTick(), pm);
        }
        log("appUsage.pkg:" + info.packageName + ",count:" + launchCount + ", usage:" + totalTimeInForeground);
    }

    /**
     * Builds the event name as "download-" plus appInfo; endDownload builds it the same way, so
     * both calls need the same appInfo for the names to match.
     */
    public static void beginDownload(String appInfo) {
        if (_context != null) {
            setUserId();
            trackEventBegin("download-" + appInfo);
        }
        log("beginDownload.appInfo:" + appInfo);
    }

    public static void endDownload(String appInfo) {
        if (_context != null) {
            setUserId();
            trackEventEnd("download-" + appInfo);
        }
        log("endDownload.appInfo:" + appInfo);
    }

    public static void amsCheckIn() {
        if (_context != null) {
            setUserId();
            trackEvent("R", "cI", "t", getTick());
        }
        log("amsCheckIn");
    }

    /**
     * Asks LeTracer to dispatch straight after the exit event rather than waiting for a later
     * send.
     */
    public static void leave() {
        if (_context != null) {
            setUserId();
            trackEvent("R", "eT", "t", getTick());
            trackDispatchNow();
        }
        log("leave");
    }

    /**
     * String.valueOf turns the flag into "true" or "false", not the "1"/"0" form used by
     * autoUpdate.
     */
    public static void launch(boolean isShortCut, long startupTime) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "sht", String.valueOf(isShortCut));
            pm.put(2, "cst", String.valueOf(startupTime));
            trackEvent("R", "sT", "t", getTick(), pm);
            // Asks for dispatch right after the launch event, as leave and startMain also do.
            trackDispatchNow();
        }
        log("launch(cost:" + startupTime);
    }

    public static void splash(String picName) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "pcn", picName);
            trackEvent("R", "sP", "t", getTick(), pm);
        }
        log("splash.picName:" + picName);
    }

    /**
     * cost and source go under "cst" and "src", and the event is dispatched at once.
     */
    public static void startMain(long costTime, String startSrc) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "cst", String.valueOf(costTime));
            pm.put(2, "src", startSrc);
            trackEvent("R", "sM", "t", getTick(), pm);
            trackDispatchNow();
        }
        log("startMain(cost:" + costTime + ", source:" + startSrc);
    }

    public static void amsHttpGet(String url, String info, int httpResCode, long len, long cost) {
        // Skips reporting on a 2G connection as well as when tracing is off.
        if (_context != null && !Tool.is2GNetWork()) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "seq", url);
            pm.put(2, "url", info);
            pm.put(3, "cst", String.valueOf(cost));
            pm.put(4, "ret", String.valueOf(httpResCode));
            pm.put(5, "len", String.valueOf(len));
            trackEvent("P", "hG", "t", getTick(), pm);
        }
    }

    /**
     * Same fields and 2G rule as amsHttpGet, under sub-type "hP".
     */
    public static void amsHttpPost(String url, String info, int httpResCode, long len, long cost) {
        if (_context != null && !Tool.is2GNetWork()) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "seq", url);
            pm.put(2, "url", info);
            pm.put(3, "cst", String.valueOf(cost));
            pm.put(4, "ret", String.valueOf(httpResCode));
            pm.put(5, "len", String.valueOf(len));
            trackEvent("P", "hP", "t", getTick(), pm);
        }
    }

    /**
     * Reuses the "P"/"hP" event but puts the size under "siz" instead of "len".
     */
    public static void traceDaydayupQuery(String url, String info, int result, int size, long spent) {
        if (_context != null && !Tool.is2GNetWork()) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "seq", url);
            pm.put(2, "url", info);
            pm.put(3, "cst", String.valueOf(spent));
            pm.put(4, "ret", String.valueOf(result));
            pm.put(5, "siz", String.valueOf(size));
            trackEvent("P", "hP", "t", getTick(), pm);
        }
    }

    /**
     * Also skipped on 2G; cost and keyword are the only two fields.
     */
    public static void traceSearchApp(long cost, String keyword) {
        if (_context != null && !Tool.is2GNetWork()) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "cst", String.valueOf(cost));
            pm.put(2, "skw", keyword);
            trackEvent("P", "sC", "t", getTick(), pm);
        }
    }

    /**
     * Goes through userOperation, so the numbered order of url, pos and pgn follows the
     * ContentValues iteration.
     */
    public static void clickCell(String info, String referer, int index) {
        ContentValues cv = new ContentValues();
        cv.put("url", info);
        cv.put("pos", index);
        cv.put("pgn", referer);
        userOperation("cC", cv);
    }

    /**
     * Shared path for click-style events: every value in cv becomes a string parameter of a "H"
     * event named by action.
     */
    private static void userOperation(String action, ContentValues cv) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            int i = 1;
            // Positions start at 1 and follow valueSet's iteration order, which is not necessarily
            // the order keys were put; three entries give positions 1, 2 and 3.
            for (Entry<String, Object> entry : cv.valueSet()) {
                pm.put(i++, entry.getKey(), String.valueOf(entry.getValue()));
            }
            trackEvent("H", action, "t", getTick(), pm);
        }
        // getAsString returns null for an absent key, so callers without pgn or url, such as
        // tracerCps, log "null" for it.
        log("userOperation.name:" + action + ", pgn:" + cv.getAsString("pgn") + ", url:"
                + cv.getAsString("url"));
    }

    /**
     * Reads four fixed keys from cv; a key that is missing yields null from getAsString, and that
     * null is passed on unchanged.
     */
    public static void clickSearchExtendDownload(ContentValues cv) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "app", cv.getAsString("app"));
            pm.put(2, "skw", cv.getAsString("skw"));
            pm.put(3, "act", cv.getAsString("act"));
            pm.put(4, "stp", cv.getAsString("stp"));
            trackEvent("H", "dS", "t", getTick(), pm);
        }
    }

    /**
     * Same pattern with four other fixed keys, sent as sub-type "cN".
     */
    public static void clickNotifyBarSpec(ContentValues cv) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "ctg", cv.getAsString("ctg"));
            pm.put(2, "url", cv.getAsString("url"));
            pm.put(3, "pgn", cv.getAsString("pgn"));
            pm.put(4, "app", cv.getAsString("app"));
            trackEvent("H", "cN", "t", getTick(), pm);
        }
    }

    /**
     * The cost is read before the context check, so LeApp is queried even when tracing is off.
     */
    public static void pageLoading(String name, String ref, boolean result) {
        long spent = LeApp.getPageViewCost(name);

        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "cpn", name);
            pm.put(2, "ref", ref);
            pm.put(3, "cst", String.valueOf(spent));
            // The result flag is sent as "1" or "0".
            pm.put(4, "res", (result ? 1 : 0) + "");
            trackEvent("H", "pL", "t", getTick(), pm);
        }
        log("pageLoading.pageName:" + name + ", referer:" + ref);
    }

    /**
     * Tracks the resume only when tracing is on, but always resets the page's tick so that a later
     * pageLoading cost is measured from here.
     */
    public static void resumePage(String pageName) {
        if (_context != null) {
            setUserId();
            trackPageResume(pageName);
        }
        LeApp.resetPageViewTick(pageName);
        log("resumePage.pageName:" + pageName);
    }

    /**
     * Fills both names from LeApp and goes through the two-argument form, which also resets the
     * tick.
     */
    public static void resumePage() {
        resumePage(LeApp.getCurrPageName(), LeApp.getParentPageName());
    }

    /**
     * Copies cv into a plain string map; String.valueOf turns a null value into the text "null".
     */
    public static void resumePage(String pageName, ContentValues cv) {
        if (_context != null) {
            setUserId();
            HashMap<String, String> pm = new HashMap<String, String>();
            for (Entry<String, Object> entry : cv.valueSet()) {
                pm.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            trackPageResume(pageName, pm);
        }
        LeApp.resetPageViewTick(pageName);
        // Logs the "referer" entry, or null when cv has none.
        log("resumePage.pageName:" + pageName + ", ref:" + cv.get("referer"));
    }

    public static void resumePage(ContentValues cv) {
        resumePage(LeApp.getCurrPageName(), LeApp.getParentPageName(), cv);
    }

    /**
     * Reports the resume with a parent page and resets the tick of pageName, not of refer.
     */
    public static void resumePage(String pageName, String refer) {
        if (_context != null) {
            setUserId();
            trackPageResume(pageName, refer);
        }
        LeApp.resetPageViewTick(pageName);
        log("resumePage.pageName:" + pageName + ", parentPage:" + refer);
    }

    /**
     * Combines the parent page with cv's values; the tick reset below runs whether or not tracing
     * is on.
     */
    public static void resumePage(String pageName, String refer, ContentValues cv) {
        if (_context != null) {
            setUserId();
            HashMap<String, String> pm = new HashMap<String, String>();
            for (Entry<String, Object> entry : cv.valueSet()) {
                pm.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            trackPageResume(pageName, refer, pm);
        }
        LeApp.resetPageViewTick(pageName);
        log("resumePage.pageName:" + pageName + ", parentPage:" + refer + ", ref:"
                + cv.get("referer"));
    }

    /**
     * Unlike resumePage, pausing leaves LeApp's page tick untouched.
     */
    public static void pausePage(String pageName, ContentValues cv) {
        if (_context != null) {
            setUserId();
            HashMap<String, String> pm = new HashMap<String, String>();
            for (Entry<String, Object> entry : cv.valueSet()) {
                pm.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            trackPagePause(pageName, pm);
        }
        // Logs the "code" entry, or null when cv has none.
        log("pausePage.pageName:" + pageName + ", code:" + cv.get("code"));
    }

    public static void pausePage(String pageName) {
        if (_context != null) {
            setUserId();
            trackPagePause(pageName);
        }
        log("pausePage.pageName:" + pageName);
    }

    public static void pausePage(String pageName, String parentPage) {
        if (_context != null) {
            setUserId();
            trackPagePause(pageName, parentPage);
        }
        log("pausePage.pageName:" + pageName + ", parentPage:" + parentPage);
    }

    /**
     * Fills both names from LeApp at call time and goes through the two-argument form.
     */
    public static void pausePage() {
        pausePage(LeApp.getCurrPageName(), LeApp.getParentPageName());
    }

    /**
     * Uses LeApp's current and parent page names with the given values.
     */
    public static void pausePage(ContentValues cv) {
        pausePage(LeApp.getCurrPageName(), LeApp.getParentPageName(), cv);
    }

    /**
     * Values are copied as strings into the map in the same way as in the resumePage overloads.
     */
    public static void pausePage(String pageName, String parentPage, ContentValues cv) {
        if (_context != null) {
            setUserId();
            HashMap<String, String> pm = new HashMap<String, String>();
            for (Entry<String, Object> entry : cv.valueSet()) {
                pm.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            trackPagePause(pageName, parentPage, pm);
        }
        log("pausePage.pageName:" + pageName + ", parentPage:" + parentPage + ", code:"
                + cv.get("code"));
    }

    /**
     * Same fields as clickBanner but sent as action "cA".
     */
    public static void clickAd(String url, String pgn, int position) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("pgn", pgn);
        values.put("pos", position);
        userOperation("cA", values);
    }

    /**
     * Shares the "cI" sub-type with clickItem but is not skipped on 2G; ref joins referer and
     * position, so "home" at 4 gives "home#4".
     */
    public static void clickQuickEntryItem(String referer, int position, String info) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "cnt", info);
            pm.put(2, "ref", referer + "#" + position);
            trackEvent("H", "cI", "t", getTick(), pm);
        }
    }

    /**
     * The type is sent under the "url" key.
     */
    public static void clickAppType(String type, String pgn) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "pgn", pgn);
            pm.put(2, "url", type);
            trackEvent("H", "cL", "t", getTick(), pm);
        }
        log("clickAppType.pgn=" + pgn + ", url=" + type);
    }

    /**
     * cnt joins info and extra with '#', and ref joins referer and position; skipped on 2G, but
     * the log line is always written.
     */
    public static void clickItem(String referer, int position, String info, String extra) {
        if (_context != null && !Tool.is2GNetWork()) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "cnt", info + "#" + extra);
            pm.put(2, "ref", referer + "#" + position);
            trackEvent("H", "cI", "t", getTick(), pm);
        }
        log("clickItem(pageRefer:" + referer + ", item:" + position + ", packageName:" + info);
    }

    /**
     * Sends the two strings under "pst" and "exp" as a "M" event.
     */
    public static void pushTicket(String pt, String exp) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "pst", pt);
            pm.put(2, "exp", exp);
            trackEvent("M", "pT", "t", getTick(), pm);
        }
        log("notify.pt:" + pt + ", exp:" + exp);
    }

    public static void notifyRecv(String pt) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "pst", pt);
            trackEvent("M", "aM", "t", getTick(), pm);
        }
        log("notify.pt:" + pt);
    }

    /**
     * Adds the message id under "mid"; notify sends the same fields under a different sub-type.
     */
    public static void notifyClick(String pt, String msgid) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "pst", pt);
            pm.put(2, "mid", msgid);
            trackEvent("M", "cM", "t", getTick(), pm);
        }
        log("notifyClick.pt:" + pt + ",msgid:" + msgid);
    }

    public static void notify(String pt, String msgid) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "pst", pt);
            pm.put(2, "mid", msgid);
            trackEvent("M", "pM", "t", getTick(), pm);
        }
        log("notify.pt:" + pt + ",msgid:" + msgid);
    }

    /**
     * Unlike userOperation, the caller supplies the event type as category; values are numbered
     * from 1 in iteration order.
     */
    public static void debugErro(String category, String action, ContentValues cv) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            int i = 1;
            for (Entry<String, Object> entry : cv.valueSet()) {
                pm.put(i++, entry.getKey(), String.valueOf(entry.getValue()));
            }
            trackEvent(category, action, "t", getTick(), pm);
        }
        log("debugErro.action:" + action);
    }

    /**
     * Both arguments are forwarded as strings, with no parsing.
     */
    public static void cloudScanResult(String isSucess, String arr) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            pm.put(1, "res", isSucess);
            pm.put(2, "apn", arr);
            trackEvent("H", "vS", "t", getTick(), pm);
        }
        log("cloudScanResult.isSuccess:" + isSucess + ", resultArr:" + arr);
    }

    /**
     * Goes through userAction, so the label is the current page and the boolean is stored as a
     * ContentValues value.
     */
    public static void ignoreApp(String pa, boolean isSuccess) {
        ContentValues cv = new ContentValues();
        cv.put("ignoreApp", pa);
        cv.put("isSucess", isSuccess);
        userAction("iU", cv);
        log("ignoreApp:" + pa + ":" + isSuccess);
    }

    public static void cancelIgnoreApp(String pa, boolean isSuccess) {
        ContentValues cv = new ContentValues();
        cv.put("cancelIgnoreApp", pa);
        cv.put("isSucess", isSuccess);
        userAction("cU", cv);
        log("cancelIgnoreApp:" + pa + ":" + isSuccess);
    }

    /**
     * The key contains a space and the size stays a string.
     */
    public static void getignoreAppList(String size) {
        ContentValues cv = new ContentValues();
        cv.put("getignoreAppList size", size);
        userAction("gU", cv);
        log("getignoreAppList: size:" + size);
    }

    /**
     * Has no context check and forwards the caller's map unchanged.
     */
    public static void tracerDownloadSpeed(ParamMap pm) {
        trackEvent("R", "cV", "t", getTick(), pm);
    }

    /**
     * app joins package and version name with '#', for example "a.b#1.0", and the int goes under
     * "res".
     */
    public static void tracerCps(String packageName, String versionName, int app) {

        String pApp = packageName + "#" + versionName;
        ContentValues cv = new ContentValues();
        cv.put("app", pApp);
        cv.put("res", app);
        userOperation("cP", cv);
    }

    /**
     * The code is stored as given; passing DB_CREATE_FAIL records isExistDB=2.
     */
    public static void isExistDB(int code) {
        ContentValues cv = new ContentValues();
        cv.put("isExistDB", code);
        userAction("dB", cv);
        log("isExistDB:" + code);
    }

    /**
     * Passes the text as the single value "inf" through userOperation, so the log line shows null
     * for pgn and url.
     */
    public static void installRecommendNotDisplay(String extrformation) {
        ContentValues cv = new ContentValues();
        cv.put("inf", extrformation);
        userOperation("nD", cv);

    }

    /**
     * Expects cv to be non-null and to hold every boolean key read below, since each Boolean is
     * unboxed with booleanValue().
     */
    public static void appConfig(ContentValues cv) {
        if (_context != null) {
            setUserId();
            ParamMap pm = new ParamMap();
            Log.d("jsmith", "appConfig cv " + (cv == null ? "null" : "no null"));
            // Packs six settings into one '|'-joined string, each boolean as T or F and
            // downloadLimit as is, for example "T|F|T|<downloadLimit>|F|T".
            pm.put(1, "aut",
                    (cv.getAsBoolean("autoInstall").booleanValue() ? "T" : "F") + "|"
                            + (cv.getAsBoolean("autoUpdate").booleanValue() ? "T" : "F") + "|"
                            + (cv.getAsBoolean("notifyUpdate").booleanValue() ? "T" : "F") + "|"
                            + cv.getAsString("downloadLimit")
                            + "|"
                            + (cv.getAsBoolean("firstSD").booleanValue() ? "T" : "F")
                            + "|"
                            + (cv.getAsBoolean("pushNotify").booleanValue() ? "T" : "F"));

            // The two cloud-scan flags are joined the same way, giving for example "T|F".
            pm.put(2, "cln",
                    (cv.getAsBoolean("autoCloudScanLocalApps").booleanValue() ? "T" : "F") + "|"
                            + (cv.getAsBoolean("autoCloudScanInstalledApp").booleanValue() ? "T" : "F"));
            pm.put(3, "dip", (cv.getAsBoolean("isDeleteApk").booleanValue() ? "T" : "F"));
            pm.put(4, "vie", cv.getAsString("userViewMode"));
            pm.put(5, "2Gmode", cv.getAsString("2Gmode"));
            trackEvent("R", "cF", "t", getTick(), pm);
        }
        log("appConfig");
    }

    /**
     * Appends " @" and the current LeTracer tick so log lines can be matched to the events they
     * accompany.
     */
    private static void log(String msg) {
        LogHelper.i("Tracer", msg + " @" + getTick());
    }
}
