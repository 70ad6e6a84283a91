/*
 * Builds JSON strings that report push event feedback, such as install, download, click or display
 * results. The private helper getCommonEventJsonObj fills the fields every event shares: event
 * name, feedback ID, sid and a success flag, plus an error code only on failure. One getEventStr
 * overload derives success and the error code from an AppInstall, then adds the package name and
 * version fields. The other overload returns just the shared fields. Both overloads log a
 * JSONException and return null instead of throwing.
 */
package com.lenovo.lsf.push.stat.vo;

import android.content.Context;

import com.lenovo.lsf.push.log.LogUtil;
import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFeedback {

    public static final String EVENT_ENGINE_UPGRADE = "engineUpgrade";
    public static final String EVENT_INSTALL = "install";
    public static final String EVENT_DOWNLOAD = "download";
    public static final String EVENT_CLICK = "click";
    public static final String EVENT_DISPLAY = "display";

    private static final String EMPTY_JSON_OBJECT = "{}";

    /* 推送事件名称，统计反馈使用 */
    public static final String EVENT_NAME = "eventName";
    /* 反馈ID */
    public static final String FBID = "feedbackId";
    /* 当前版本 */
    public static final String CURR_VER = "currVer";
    public static final String VALUE = "value";
    /* 错误码，统计反馈使用 */
    public static final String ERR_CODE = "errCode";
    /* 应用上报ID */
    public static final String SID = "sid";
    /* 应用上报包名 */
    public static final String PKG_NAME = "pkgName";
    /* 成功 */
    public static final String SUCCESS = "success";
    /* 要升级的版本 */
    public static final String TARGET_VER = "targetVer";

    /**
     * The private constructor keeps this class static-only.
     */
    private AppFeedback() {
    }

    /**
     * With org.json, putting a null value removes the key, so a null fbID or sid leaves that key
     * out of the object. errCode is written only when success is false and is ignored otherwise.
     */
    private static JSONObject getCommonEventJsonObj(String eventName,
            String fbID, String sid, boolean success, String errCode)
            throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(EVENT_NAME, eventName);
        jsonObj.put(FBID, fbID);
        jsonObj.put(SID, sid);

        if (success) {
            jsonObj.put(SUCCESS, true);

        } else {
            jsonObj.put(SUCCESS, false);
            jsonObj.put(ERR_CODE, errCode);
        }

        return jsonObj;
    }

    /**
     * appInstall must not be null, because only JSONException is caught here.
     */
    public static String getEventStr(Context context, String eventName,
            String sid, AppInstall appInstall) {
        String eventStr = null;

        try {

            // The comparison is case-sensitive and null-safe. A result of "Success" gives success
            // true. Any other result, for example "Fail", gives success false, and that same text
            // is written as errCode.
            boolean success = "Success".equals(appInstall.result);
            JSONObject jsonObj = getCommonEventJsonObj(eventName,
                    appInstall.messageFBID, sid, success, appInstall.result);

            jsonObj.put(PKG_NAME, appInstall.packageName);
            jsonObj.put(CURR_VER, appInstall.currentVersion);
            jsonObj.put(TARGET_VER, appInstall.targetVersion);

            eventStr = jsonObj.toString();

        } catch (JSONException e) {
            LogUtil.log(context, "AppFBMsgGenerator.getAppInstallStr", "e="
                    + e);
        }

        return eventStr;
    }

    public static String getEventStr(Context context, String eventName,
            String fbID, String sid, boolean success, String errCode) {
        String eventStr = null;

        try {
            eventStr = getCommonEventJsonObj(eventName, fbID, sid, success,
                    errCode).toString();

            if (EMPTY_JSON_OBJECT.equals(eventStr)) {
                // 事件内容为空时返回 null
                eventStr = null;
            }

        } catch (JSONException e) {
            LogUtil.log(context, "AppFeedback.getEventStr", "e=" + e);
        }

        return eventStr;
    }

}
