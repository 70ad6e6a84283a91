package com.lenovo.lsf.push.stat.vo;

import android.content.Context;
import android.util.Base64;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.pid.SharedPidDataStore;
import com.lenovo.lsf.push.util.AppUtil2;

import org.json.JSONObject;

/**
 * Identifies the host package and the push engine, and is sent as a Base64 JSON header.
 */
public class EngineDescription {

    private String engineVersionCode;

    private String engineVersionName;

    private String pid;

    private String pkgName;

    private String versionCode;

    private String versionName;

    /**
     * Method to get engine description.
     *
     * @param context
     *            context
     * @return {EngineDescription}
     */
    public static EngineDescription getEngineDescription(Context context) {
        // Always returns an object. If a step throws, the fields set before it are kept and the
        // rest stay null.
        EngineDescription ed = new EngineDescription();
        try {
            SharedPidDataStore store = SharedPidDataStore.getInstance(context);
            ed.setPid(store.getPid());
            ed.setPkgName(context.getPackageName());
            // The version code and name are read for the host package, not the engine. The engine
            // values are the fixed strings below.
            ed.setVersionCode(Integer.toString(AppUtil2.getVersionCode(
                    context, ed.getPkgName())));
            ed.setVersionName(AppUtil2.getVersionName(context, ed.getPkgName()));
            ed.setEngineVersionCode("401020676");
            ed.setEngineVersionName("V4.1.2.0676si");
        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "EngineDescription",
                    "get packageinfo with errors: " + e.getMessage());
        }
        return ed;
    }

    public static String getHttpHeader(Context context) {
        EngineDescription ed = getEngineDescription(context);
        // Base64.DEFAULT wraps lines. Removing CR and LF keeps the header value
        // on one line. getBytes uses the platform default charset.
        return new String(Base64.encode(ed.toJsonString(context).getBytes(), Base64.DEFAULT))
                .replaceAll("[\r\n]", "");

    }

    /**
     * Method to get engine version code.
     *
     * @return engine version code
     */
    public String getEngineVersionCode() {
        return engineVersionCode;
    }

    /**
     * Method to get engine version name.
     *
     * @return engine version name
     */
    public String getEngineVersionName() {
        return engineVersionName;
    }

    /**
     * Method to get pid.
     *
     * @return pid
     */
    public String getPid() {
        return pid;
    }

    /**
     * Method to get package name.
     *
     * @return package name
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * Method to get version code.
     *
     * @return version code
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     * Method to get version name.
     *
     * @return version name
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * Method to set engine version code.
     *
     * @param engineVersionCode
     *            engine's version code
     */
    public void setEngineVersionCode(String engineVersionCode) {
        this.engineVersionCode = engineVersionCode;
    }

    /**
     * Method to set engine version name.
     *
     * @param engineVersionName
     *            engine's version name
     */
    public void setEngineVersionName(String engineVersionName) {
        this.engineVersionName = engineVersionName;
    }

    /**
     * Method to set pid.
     *
     * @param pid
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Method to set package name.
     *
     * @param pkgName
     *            package name
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Method to set version code.
     *
     * @param versionCode
     *            version code
     */
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Method to set version name.
     *
     * @param versionName
     *            version name
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Method to convert engine description to JSON string,
     *
     * @param context
     *            context
     * @return {String} JSON string
     */
    public String toJsonString(Context context) {
        // org.json drops a key when its value is null, so unset fields are left out of the JSON
        // rather than written as null.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("pid", pid);
            jobj.put("versionCode", versionCode);
            jobj.put("versionName", versionName);
            jobj.put("pkgName", pkgName);
            jobj.put("engineVersionCode", engineVersionCode);
            jobj.put("engineVersionName", engineVersionName);

        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "EngineDescription",
                    "error occurred when converting engine "
                            + "description to json string: " + e.getMessage());
        }
        return jobj.toString();
    }
}
