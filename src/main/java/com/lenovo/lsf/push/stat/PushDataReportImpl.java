/*
 * Sends the push client's statistics report and its app reports on one background thread, and
 * records each day's outcome so the daily report is retried only a bounded number of times.
 * checkReportData asks isNeedReport, which looks at pending device and feedback data, the saved
 * app version and a preference key, and then calls doDataReport. That method waits, posts the
 * statistics body through executeReport, updates the day key with modifyReportKey, and then sends
 * app feedback and app version data to a separate report URL. A running flag in PushApplication
 * turns away new passes while one is in flight, and the file app_version.txt holds the last app
 * version the server accepted.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.lsf.config.ServerConfig;
import com.lenovo.lsf.device.HttpClientUtil;
import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.push.base.PushServiceBase;
import com.lenovo.lsf.push.identity.DeviceIdManager;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.stat.vo.AppVersionInfo;
import com.lenovo.lsf.push.stat.vo.EngineDescription;
import com.lenovo.lsf.push.stat.vo.FeedBackData;
import com.lenovo.lsf.push.util.AppIdUtil;
import com.lenovo.lsf.push.util.AppInfoUtil;
import com.lenovo.lsf.push.util.DataLimitChecker;
import com.lenovo.lsf.sdac.RsaEncryptor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataReportImpl extends PushServiceBase {

    /**
     * Created once in getInstance, so the Context given by the first caller is the one used from
     * then on; contexts passed later are ignored.
     */
    private static PushDataReportImpl instance = null;
    public static final String REPORT_OK = "REPORT_OK";
    public static final String REPORT_ERROR = "REPORT_ERROR";
    public static final String REPORT_EMPTY = "REPORT_EMPTY";
    /**
     * The preferences file and key that hold the "millis|okFlag|count" record described at
     * modifyReportKey.
     */
    private final String DAY_REPORT_KEY = "day_report_key";
    private final String KEY_REPORT = "key_report";
    /**
     * isNeedReport stops same-day attempts once the stored count is above this value, so a day
     * allows up to four failed attempts (counts 1 to 4).
     */
    private final int RETRY_REPORT_NUM = 3;
    /**
     * Compares only year, month and day in the device's default time zone, so two timestamps match
     * when they fall on the same local calendar day.
     */
    private SimpleDateFormat DEFAULT_DATAFORMAT =
            new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
    private ExecutorService mExe = null;
    private FeedBackDataImpl mFeedBackDataImpl = null;

    private PushDataReportImpl(Context context) {
        super(context);
        mFeedBackDataImpl = FeedBackDataImpl.getInstance(context);
        // With a single thread, queued report passes run one after another and never overlap.
        mExe = Executors.newSingleThreadExecutor();
    }

    public static synchronized PushDataReportImpl getInstance(Context pContext) {
        if(instance == null) {
            instance = new PushDataReportImpl(pContext);
        }
        return instance;
    }

    /**
     * Entry point for the daily check; only this path passes true, so only it updates the day key.
     */
    public void checkReportData() {
        if (isNeedReport()) {
            doDataReport(true);
        } else {
            PushLog.info(context, "PushDataReportImpl.doDayDataReport", "No need do day report.");
        }
    }

    /**
     * A day report waits 3 seconds before posting and any other report waits 180 seconds; both
     * then send the app reports.
     */
    public void doDataReport(final boolean pNeedDayReport) {
        if (DataLimitChecker.isLimited(context)) {
            PushLog.info(context, "PushDataReportImpl.doDataReport", "Data limit, return.");
            return;
        }

        if (PushApplication.isDataRunning()) {
            PushLog.info(context, "PushDataReportImpl.doDataReport", "Report is running, return.");
            return;
        }

        // Set before queuing, so a call that arrives before the worker starts is turned away by
        // the check above; the finally block clears it on every exit of run.
        PushApplication.setDataRunning(true);
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PushLog.info(context,
                            "PushDataReportImpl.doDataReport", "Start report thread......");
                    if (pNeedDayReport) {
                        Thread.sleep(3000);
                    } else {
                        Thread.sleep(180000);
                    }
                    String tResult = executeReport();
                    PushLog.info(context, "PushDataReportImpl.doDataReport", "Result = " + tResult);
                    // REPORT_EMPTY leaves the key untouched, so an empty pass neither uses up a
                    // retry nor marks the day as done.
                    if (pNeedDayReport) {
                        if (REPORT_OK.equals(tResult)) {
                            modifyReportKey(true);
                        } else if (REPORT_ERROR.equals(tResult)) {
                            modifyReportKey(false);
                        }
                    }
                    // App reports are sent whatever the statistics result was, unless app
                    // reporting is disabled.
                    if (!AppInfoUtil.isAppReportDisabled(context)) {
                        String tAppReportUrl = ServerConfig.getUrl(context, "rpsb003");
                        if (TextUtils.isEmpty(tAppReportUrl)) {
                            PushLog.info(context,
                                    "PushDataReportImpl.doDataReport" ,"App report url is empty");
                        } else {
                            // Feedback and version are sent separately, and each keeps its own
                            // local data until the server accepts it.
                            checkAppFeedback(tAppReportUrl);
                            checkAppVersion(tAppReportUrl);
                        }
                    }
                } catch (RuntimeException ex) {
                    PushLog.error(context, "PushDataReportImpl.doDataReport", "Error = " + ex);
                } catch (InterruptedException ex) {
                    PushLog.error(context, "PushDataReportImpl.doDataReport", "Error = " + ex);
                } finally {
                    PushApplication.setDataRunning(false);
                }
            }
        });
    }

    /**
     * Sends this package's version record only when it differs from the one saved in
     * app_version.txt, and returns early when no app id is found.
     */
    final void checkAppVersion(final String pReportUrl) {
        String tPkg = context.getPackageName();
        int tVerCode = AppInfoUtil.getVersionCode(context, tPkg);
        String tVerName = AppInfoUtil.getVersionName(context, tPkg);
        try {
            if (needReportAppVersion(tVerCode, tVerName)) {
                String tAppId = AppIdUtil.getAppId(context, tPkg);
                if (TextUtils.isEmpty(tAppId)) {
                    return;
                }

                AppVersionInfo tAppVerInfo = new AppVersionInfo();
                tAppVerInfo.appId = tAppId;
                tAppVerInfo.appVerCode = String.valueOf(tVerCode);
                tAppVerInfo.appVerName = tVerName;
                tAppVerInfo.engineVerCode = "403031061";
                tAppVerInfo.engineVerName = "V4.3.3.1061si";
                tAppVerInfo.engineWorkMode = "";
                tAppVerInfo.integratedMode = "";

                DeviceIdManager tDid = DeviceIdManager.getInstance(context);
                // The first of the device ids is sent as pid.
                String tPid = tDid.getIds()[0];
                tAppVerInfo.pid = tPid;
                tAppVerInfo.pkgName = tPkg;

                String tAppReport = tAppVerInfo.getInfoStr(context);
                if (!TextUtils.isEmpty(tAppReport)) {
                    // The endpoint takes a JSON array, so the single record is wrapped, e.g. {…}
                    // becomes [{…}].
                    String tBody = "[" + tAppReport + "]";
                    if (appReport(pReportUrl + "pushservice/2.0/appinfo", tBody)) {
                        PushLog.info(context, "PushDataReportImpl.checkAppVersion",
                                 "Save the new app_version.txt");
                        // The record is saved only after the server accepts it, so after a failed
                        // upload the old file stays and the next check reports again; MODE_PRIVATE
                        // replaces the file's contents.
                        FileOutputStream tOupput =
                                context.openFileOutput("app_version.txt", Context.MODE_PRIVATE);
                        try {
                            tOupput.write(tAppReport.getBytes());
                        } finally {
                            tOupput.close();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            PushLog.error(context, "PushDataReportImpl.checkAppVersion", "e=" + ex);
        }
    }

    /**
     * Only the first line of the file is parsed. A missing file or any read or parse failure
     * leaves both saved values empty, so the method returns true. Example: saved appVerCode "12"
     * against a current code of 13 compares "12" with "13" and returns true.
     */
    private boolean needReportAppVersion(int versionCode, String versionName) {
        String tAppVerCode = "";
        String tAppVerName = "";
        try {
            FileInputStream tInput = context.openFileInput("app_version.txt");
            BufferedReader tReader = new BufferedReader(new InputStreamReader(tInput));
            String line = tReader.readLine();
            tReader.close();
            tInput.close();
            JSONObject tObj = new JSONObject(line);
            tAppVerCode = tObj.optString("appVerCode", "");
            tAppVerName = tObj.optString("appVerName", "");
        } catch(RuntimeException ex) {
            PushLog.error(context,
                    "PushDataReportImpl.needReportAppVersion", "e=" + ex);
        } catch(FileNotFoundException ex) {
            // No version saved yet, so it has to be reported
        } catch (IOException ex) {
            PushLog.error(context,
                    "PushDataReportImpl.needReportAppVersion", "e=" + ex);
        } catch (JSONException ex) {
            PushLog.error(context,
                    "PushDataReportImpl.needReportAppVersion", "e=" + ex);
        }

        // A difference in either the code or the name triggers a report.
        return !tAppVerCode.equals(String.valueOf(versionCode))
                || !tAppVerName.equals(versionName);
    }

    /**
     * Joins the stored feedback entries into one JSON array, e.g. entries a and b give "[a,b]". On
     * success only the entries read here are cleared, so any entry added during the upload stays
     * for the next pass.
     */
    final void checkAppFeedback(String pReportUrl) {
        ArrayList<String> tFbData = mFeedBackDataImpl.readAppFeedBackData();
        int tFbSize = tFbData.size();
        PushLog.info(context,
                "PushDataReportImpl.executeAppReport", "App feedback data size=" + tFbSize);
        if (tFbSize > 0) {
            StringBuilder tBodyBuilder = new StringBuilder(1024);
            for (int i = 0; i < tFbSize; i++) {
                if (i == 0) {
                    tBodyBuilder.append("[").append(tFbData.get(i));
                } else {
                    tBodyBuilder.append(",").append(tFbData.get(i));
                }
            }
            tBodyBuilder.append("]");
            boolean ret = appReport(pReportUrl +
                    "pushservice/2.0/appfeedback", tBodyBuilder.toString());
            if (ret) {
                mFeedBackDataImpl.clearAppFeedBackData(tFbData);
            }
        }
    }

    /**
     * Encrypts the body with the embedded RSA key and posts it with the lpsst token as a query
     * parameter. It returns true only for the reply that matches the endpoint; any exception is
     * logged and gives false.
     */
    private boolean appReport(String pUrl, String pBody) {
        try {
            String tEncryptedBody = RsaEncryptor.encrypt(
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJLzBpCJiZF79j3xfX9W5OwU" +
                "7CRUlhs_IjvBcDPHSxeJAQogKnPHfG4Pa" +
                "7iNX8trRKitZKHHDwNW0b_pWyFqSvMCAwEAAQ", pBody);
            // No request is made without a token.
            String lpsst = getSt();
            if (lpsst == null) {
                return false;
            }
            StringBuilder builder = new StringBuilder(pUrl);
            builder.append("?lpsst=").append(lpsst);
            String response = HttpClientUtil.post(context,
                    builder.toString(), tEncryptedBody, null);
            PushLog.info(context, "PushDataReportImpl.appReport",
                    "response=" + response + ", uri=" + pUrl);
            // A URL ending in /appinfo needs exactly "appinfo:OK" and one ending in /appfeedback
            // needs "appfeedback:OK"; any other reply, including null, falls through to false.
            if (pUrl.endsWith("/appinfo") && "appinfo:OK".equals(response)) {
                return true;
            } else if (pUrl.endsWith("/appfeedback") && "appfeedback:OK".equals(response)) {
                return true;
            }
        } catch (Exception ex) {
            PushLog.error(context, "PushDataReportImpl.appReport", "e=" + ex);
        }
        return false;
    }

    /**
     * Posts the XML statistics body to the poll URL. It returns REPORT_EMPTY without a request
     * when there is no body, and REPORT_ERROR when there is no URL or the reply is not accepted.
     */
    final String executeReport() {
        String tBody = StatisticsDataImpl.getInstance().getStatDataXML(context);
        if (TextUtils.isEmpty(tBody)) {
            PushLog.info(context, "PushDataReportImpl.executeReport", "Body is empty");
            return REPORT_EMPTY;
        }
        String tPollRequestURL = getPollRequestUrl();
        if (TextUtils.isEmpty(tPollRequestURL)) {
            PushLog.info(context, "PushDataReportImpl.executeReport", "URL is empty.");
            return REPORT_ERROR;
        } else {
            // These fixed query parameters are appended to the poll URL so the request is sent as
            // a data report.
            tPollRequestURL += "&ack=R1:0&min=0&max=10&type=datareport";
        }

        String tEngineHeader = EngineDescription.getHttpHeader(context);
        String tResp = HttpClientUtil.post(context, tPollRequestURL, tBody, tEngineHeader);
        PushLog.info(context, "PushDataReportImpl.executeReport", "Response=" + tResp);
        // Any reply containing this text counts as accepted. The local report data is then cleared
        // and postDevice is called, so the same data is not sent again.
        if ((tResp != null) && tResp.contains("PollReponse")) {
            mFeedBackDataImpl.clearReportData();
            StatisticsDataImpl.getInstance().postDevice(context);
            return REPORT_OK;
        } else {
            return REPORT_ERROR;
        }
    }

    /**
     * If the executor rejects the task, the error is logged and the task is dropped.
     */
    private void execute(Runnable pRunner) {
        try {
            mExe.execute(pRunner);
        } catch (RuntimeException ex) {
            PushLog.error(context, "PushDataReportImpl.execute", "Error = " + ex);
        }
    }

    /**
     * The key format is "millis|okFlag|count". A success stores "now|1|1". A failure after "t|0|2"
     * on the same day stores "now|0|3". An empty or malformed key, or a key from an earlier day,
     * restarts the count at "now|0|1".
     */
    final void modifyReportKey(boolean pIsOk) {
        String tNewKey = "";
        SharedPreferences tPrefs = context.getSharedPreferences(DAY_REPORT_KEY, Context.MODE_PRIVATE);
        if (pIsOk) {
            // A success always stores count 1 with flag 1, and isNeedReport then blocks further
            // reports until the local date changes.
            tNewKey = System.currentTimeMillis() + "|" + 1 + "|" + 1;
        } else {
            String tOldKey = tPrefs.getString(KEY_REPORT, "");
            if (tOldKey == null || "".equals(tOldKey)) {
                tNewKey = System.currentTimeMillis() + "|" + 0 + "|" + 1;
            } else {
                String[] tKeys = tOldKey.split("\\|");
                if (tKeys.length != 3) {
                    tNewKey = System.currentTimeMillis() + "|" + 0 + "|" + 1;
                } else {
                    // The count carries on from the stored value; the date check below resets it
                    // to 0 first when the stored time falls on an earlier day.
                    int tReportNum = Integer.valueOf(tKeys[2]).intValue();
                    String tOldDate = DEFAULT_DATAFORMAT.format(
                            new Date(Long.valueOf(tKeys[0]).longValue()));
                    if (!tOldDate.equalsIgnoreCase(
                            DEFAULT_DATAFORMAT.format(new Date(System.currentTimeMillis())))) {
                        tReportNum = 0;
                    }
                    tReportNum++;
                    tNewKey = System.currentTimeMillis() + "|" + 0 + "|" + tReportNum;
                }
            }
        }
        SharedPreferences.Editor tEditor = tPrefs.edit();
        tEditor.putString(KEY_REPORT, tNewKey);
        // commit writes synchronously; it runs on the report worker thread when called from
        // doDataReport.
        tEditor.commit();
    }

    /**
     * Returns false early only when isPostDevice is true and there is nothing to send. Otherwise
     * the day key decides: report when the key is missing or malformed, or from an earlier day, or
     * when today's attempts have not succeeded and have not gone past RETRY_REPORT_NUM.
     */
    private boolean isNeedReport() {
        boolean ret = false;

        // When isPostDevice returns false, the pending-data checks are skipped and the day key
        // alone decides.
        if (StatisticsDataImpl.getInstance().isPostDevice(context)) {
            FeedBackData tFeedBackData = mFeedBackDataImpl.getReportData();
            if (tFeedBackData.isEmpty()) {
                String tPkg = context.getPackageName();
                // no need report app version
                if (tPkg.equals("com.lenovo.lsf.device")) {
                    PushLog.info(context, "PushDataReportImpl.isNeedReport",
                            "APK no deviceData and feedbackData, return.");
                    return ret;
                }

                boolean tNeedUpAppVer = needReportAppVersion(AppInfoUtil.getVersionCode(context, tPkg),
                        AppInfoUtil.getVersionName(context, tPkg));
                // no app data to upload either
                if (!tNeedUpAppVer && mFeedBackDataImpl.readAppFeedBackData().isEmpty()) {
                    PushLog.info(context, "PushDataReportImpl.isNeedReport",
                            "SDK no report data, return.");
                    return ret;
                }
            }
        }

        SharedPreferences tPrefs = context.getSharedPreferences(DAY_REPORT_KEY, Context.MODE_PRIVATE);
        String tKey = tPrefs.getString(KEY_REPORT, "");
        PushLog.info(context, "PushDataReportImpl.isNeedReport", "report_key = " + tKey);
        // An empty key splits into one element, so the very first run always reports.
        String[] tKeys = tKey.split("\\|");
        if (tKeys.length != 3) {
            ret = true;
            return ret;
        }

        String tDate = DEFAULT_DATAFORMAT.format(new Date(Long.valueOf(tKeys[0]).longValue()));
        // Same day: stop on flag "1" or a count above the limit. For example "t|0|3" gives 3 > 3,
        // which is false, so another attempt is made, while "t|0|4" stops until the next day.
        if (tDate.equalsIgnoreCase(
                DEFAULT_DATAFORMAT.format(new Date(System.currentTimeMillis())))) {
            if (tKeys[1].equalsIgnoreCase("1")
                    || Integer.valueOf(tKeys[2]).intValue() > RETRY_REPORT_NUM) {
                ret = false;
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }

        return ret;
    }
}
