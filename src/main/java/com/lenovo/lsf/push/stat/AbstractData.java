/*
 * Keeps pending app-install records as JSON strings joined by '&' under one SharedPreferences key,
 * and turns install and download events into feedback reports. addAppData prepends a record;
 * addAppSuccess later finds the record naming the installed package, deletes it through removeData
 * and reports it through FeedBackDataImpl and DisplayManager. The static methods are synchronized
 * on the class, so their read-modify-write of the stored string does not interleave within one
 * process.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;
import com.lenovo.lsf.push.stat.vo.DynamicData;
import com.lenovo.lsf.push.stat.vo.DynamicData.StateChange;
import com.lenovo.lsf.push.ui.DisplayManager;
import com.lenovo.lsf.push.util.json.JsonFactory;

public class AbstractData {
    public static final String ATI = "_ATI";
    /**
     * Character cap applied in addAppData; the cut falls at the tail, dropping the oldest records
     * and possibly leaving half of one.
     */
    public static final int DATA_SIZE = 1000;
    public static final String ERROR_APK_FILE = "ERROR_APK_FILE";
    public static final String ERROR_DOWNLOAD = "ERROR_DOWNLOAD";
    public static final String ERROR_SDK_VERSION = "ERROR_SDK_VERSION";
    public static final int GEMINI_SIM_1 = 0;
    public static final int GEMINI_SIM_2 = 1;
    /**
     * Appended to the message feedback id for the display report of a non-device install.
     */
    private static final String INS_E = "_INS_e";
    public static final String SUCCESS = "Success";
    public static final String APPINSTALL_DATA = "appinstall_data";

    protected static DynamicData dynamicData;
    protected static StateChange stateChange;
    public static final String LSF_SYSMSG_FEEDBACK = "lsf_sysmsg_feedback";
	public static final String FEEDBACK_DATA = "feedbackdata";

    /**
     * Lazily creates the DynamicData held in a static field, so every instance shares one object;
     * stateChange() does the same.
     */
    protected synchronized DynamicData dynamicData() {
        if (dynamicData == null) {
            dynamicData = new DynamicData();
        }

        return dynamicData;
    }


    protected synchronized StateChange stateChange() {
        if (stateChange == null) {
            stateChange = new StateChange();
        }
        return stateChange;
    }

    public static synchronized void addAppSuccess(Context context, String packageName) {
        PushLogger.log(context, LogLevel.INFO, "AbstractData.addAppSuccess", "packageName=" + packageName);
        if (packageName != null) {
            AppInstall app = null;
            SharedPreferences sp = context.getSharedPreferences(LSF_SYSMSG_FEEDBACK, Context.MODE_PRIVATE);
            String data = sp.getString(APPINSTALL_DATA, null);
            PushLogger.log(context, LogLevel.INFO, "AbstractData.addAppSuccess", "data=" + data);

            if (data != null) {
                // A record matches only if its text contains the package wrapped in single quotes.
                // The first match is parsed and removed, and a record that fails to parse is
                // logged and skipped.
                String[] appStrs = data.split("&");
                for (String appStr : appStrs) {
                	try {
                		PushLogger.log(context, LogLevel.INFO, "AbstractData.addAppSuccess", "appStr=" + appStr);
                        if (appStr.contains("'" + packageName + "'")) {
                            app = JsonFactory.fromJson(AppInstall.class, appStr);
                            removeData(context, appStr);
                            break;
                        }
					} catch (Exception e) {
						PushLogger.log(context, LogLevel.INFO, "AbstractData.addAppSuccess", "Error : " + e);
					}
                }
            }

            PushLogger.log(context, LogLevel.INFO, "AbstractData.addAppSuccess", "app:" + app);

            if (app != null) {
                app.setResult("Success");
                String messageFbid = app.getMessageFBID();
                // The hard-coded device package is reported as an engine upgrade; any other
                // package is reported as an app install plus a display report for messageFbid +
                // _INS_e.
                if ("com.lenovo.lsf.device".equals(packageName)) {
                    FeedBackDataImpl.getInstance(context).engineUpgrade(app);
                } else {
                    FeedBackDataImpl.getInstance(context).appInstall(app);
                    FeedBackDataImpl.getInstance(context).displayMessages(messageFbid + INS_E);
                }
                String ActivePic = DisplayManager.getInstance(context).getActiveIcon(messageFbid);
                PushLogger.log(context, LogLevel.INFO, "AbstractData.addAppSuccess", "ActiveIcon=" + ActivePic);
                // The success notification needs an active icon for the message; endTask runs
                // either way.
                if (ActivePic != null) {
                    DisplayManager.getInstance(context).showInstallSuccessNotif(packageName, messageFbid, ActivePic);
                }
                DisplayManager.getInstance(context).endTask(messageFbid);
            } else if (context.getPackageName().equals("com.lenovo.lsf.device")) {
                AppInstall app_i = new AppInstall();
                app_i.setResult("Success");
                app_i.setPackageName(packageName);
                PackageManager pm = context.getPackageManager();
                try {
                    app_i.setTargetVersion("" + pm.getPackageInfo(app_i.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode);
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                }
                FeedBackDataImpl.getInstance(context).appInstall(app_i);
            }
        }
    }

    /**
     * Reports at once without reading or writing stored records; a null packageName does nothing,
     * and an empty messageFbid is left unset.
     */
    public static synchronized void addAppDownload(Context context, String packageName, String packageVerCode, String messageFbid, String result) {
        PushLogger.log(context, LogLevel.INFO, "AbstractData.addAppDownload", "packageName:" + packageName + "|verCode:" + packageVerCode);
        if (packageName != null) {
            AppInstall app = new AppInstall();
            app.setPackageName(packageName);
            app.setCurrentVersion(packageVerCode);
            if (!TextUtils.isEmpty(messageFbid)) {
                app.setMessageFBID(messageFbid);
            }
            app.setResult(result);
            FeedBackDataImpl.getInstance(context).appDownload(app);
        }
    }

    public static synchronized void addAppData(Context context, AppInstall app) {
        try {
            // A JSON or storage exception is logged and nothing is saved.
            String appStr = JsonFactory.toJson(app);
            SharedPreferences sp = context.getSharedPreferences(LSF_SYSMSG_FEEDBACK, Context.MODE_PRIVATE);
            String data = sp.getString(APPINSTALL_DATA, null);
            if (data != null) {
                // Newest first: stored "B&C" plus new record A gives "A&B&C".
                appStr = appStr + "&" + data;
            }
            if (appStr.length() > DATA_SIZE) {
                appStr = appStr.substring(0, DATA_SIZE);
            }
            sp.edit().putString(APPINSTALL_DATA, appStr).commit();
        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "AbstractData.addInstallData", "Error : " + e);
        }
    }

    public static synchronized void removeData(Context context, String appStr) {
        try {
            String data;
            SharedPreferences sp = context.getSharedPreferences(LSF_SYSMSG_FEEDBACK, Context.MODE_PRIVATE);
            if ((data = sp.getString(APPINSTALL_DATA, null)) != null && data.contains(appStr)) {
                // Every occurrence is removed but the '&' separators stay, so "A&B&C" minus B
                // becomes "A&&C"; the empty piece matches no package later.
                data = data.replace(appStr,"");
                sp.edit().putString(APPINSTALL_DATA, data).commit();
            }
        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "AbstractData.removeData", "Error : " + e);
        }
    }
}
