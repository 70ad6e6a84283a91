/*
 * Holds the version details of an app and of its engine, and turns them into a JSON string for
 * reporting. getError checks the required fields in a fixed order and names the first one that is
 * empty. getInfoStr calls getError first and builds the JSON only when it finds none. Otherwise it
 * logs the error and returns an empty string.
 */
package com.lenovo.lsf.push.stat.vo;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.push.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {

    public static final String PID = "pid";
    /**
     * appId is written under the key "sid", the same key that AppFeedback uses for SID.
     */
    public static final String APPID = "sid";
    public static final String PKG_NAME = "pkgName";
    //应用的versionName
    public static final String APP_VER_NAME = "appVerName";
    //应用的versionCode
    public static final String APP_VER_CODE = "appVerCode";
    //引擎的versionCode
    public static final String ENGINE_VER_CODE = "engineVerCode";
    //引擎的versionName
    public static final String ENGINE_VER_NAME = "engineVerName";
    //引擎的集成模式
    public static final String INTEGRATED_MODE = "integratedMode";
    //引擎的工作模式
    public static final String ENGINE_WORK_MODE = "engineWorkMode";

    /**
     * The fields are public and set directly by callers. Set them before calling getInfoStr.
     */
    public String pid;
    public String appId;
    public String pkgName;
    public String appVerName;
    public String appVerCode;
    public String engineVerCode;
    public String engineVerName;
    public String integratedMode;
    public String engineWorkMode;

    /**
     * Returns null when every required field is non-empty. Only the first empty field is reported:
     * with pid set and appId empty, the result is "appid is empty" even if later fields are also
     * empty. integratedMode and engineWorkMode are not checked.
     */
    public String getError() {
        String error = null;
        if (TextUtils.isEmpty(pid)) {
            error = "pid is empty";

        } else if (TextUtils.isEmpty(appId)) {
            error = "appid is empty";

        } else if (TextUtils.isEmpty(pkgName)) {
            error = "pkgName is empty";

        } else if (TextUtils.isEmpty(appVerName)) {
            error = "appVerName is empty";

        } else if (TextUtils.isEmpty(appVerCode)) {
            error = "appVerCode is empty";

        } else if (TextUtils.isEmpty(engineVerCode)) {
            error = "engineVerCode is empty";

        } else if (TextUtils.isEmpty(engineVerName)) {
            error = "engineVerName is empty";
        }

        return error;
    }

    public String getInfoStr(Context context) {
        // Callers receive "" rather than null when validation fails or a JSONException occurs.
        String infoStr = "";
        String error = getError();

        if (!TextUtils.isEmpty(error)) {
            LogUtil.logInfo(context, "AppVersionInfo.getInfoStr", "error = "
                    + error);

        } else {

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(PID, pid);
                jsonObj.put(APPID, appId);
                jsonObj.put(PKG_NAME, pkgName);
                jsonObj.put(APP_VER_NAME, appVerName);
                jsonObj.put(APP_VER_CODE, appVerCode);
                jsonObj.put(ENGINE_VER_CODE, engineVerCode);
                jsonObj.put(ENGINE_VER_NAME, engineVerName);
                // 可选条目为空时不写入
                if (!TextUtils.isEmpty(integratedMode)) {
                    jsonObj.put(INTEGRATED_MODE, integratedMode);
                }
                if (!TextUtils.isEmpty(engineWorkMode)) {
                    jsonObj.put(ENGINE_WORK_MODE, engineWorkMode);
                }

                infoStr = jsonObj.toString();

            } catch (JSONException e) {
                LogUtil.logInfo(context, "AppVersionInfo.getInfoStr", "e = "
                        + e);
            }
        }

        return infoStr;
    }

}
