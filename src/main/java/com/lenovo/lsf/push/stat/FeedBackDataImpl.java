/*
 * Keeps push feedback events in SharedPreferences until they are reported: clicked and displayed
 * message ids, app download and install records, engine upgrade records and NAC data. Each
 * recording method reads the pending FeedBackData JSON from "lsf_sysmsg_feedback", appends to it,
 * writes it back and triggers PushDataReportImpl, all under mSaveLock. getReportData moves the
 * pending record into the "lsf_sysmsg_report" archive under a numeric key, keeps at most 30
 * archived records, and merges every archived record into one FeedBackData for upload.
 * clearReportData empties that archive. A separate "lsf_app_feedback" store is read and pruned by
 * readAppFeedBackData and clearAppFeedBackData.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.stat.PushDataReportImpl;
import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;
import com.lenovo.lsf.push.stat.vo.FeedBackData;
import com.lenovo.lsf.push.stat.vo.NacData;
import com.lenovo.lsf.push.util.json.JsonFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedBackDataImpl {
    private static FeedBackDataImpl instance = null;
    private Context mContext = null;
    /**
     * Serializes each read-modify-write of the pending record; clearReportData and steps 2 and 3
     * of getReportData run without it.
     */
    private Object mSaveLock = new Object();
    public static final String LSF_REPORT = "lsf_sysmsg_report";
    private FeedBackDataImpl(Context context){
        this.mContext = context;
    }

    /**
     * Plain append with no duplicate check.
     */
    private void addApp(List<AppInstall> list, AppInstall app){
        list.add(app);

    }

    /**
     * put the report in lsf_sysmsg_report, if full, remove the oldest one
     */

    private void addReportData(SharedPreferences preference, String details) {

        // Keys are sorted as strings and the newest is taken as the last one, plus one; the first
        // key is 10001. Example: with keys 10001 to 10030, the new key is 10031, length becomes
        // 31, and the oldest, 10001, is removed. The new key is not in list, so trimming never
        // removes it. A non-numeric key throws NumberFormatException, which getReportData catches.
        String[] keys = preference.getAll().keySet().toArray(new String[] {});

        List<String> list = new ArrayList<String>(keys.length);
        for (String key : keys) {
            list.add(key);
        }
        Collections.sort(list);
        int length = list.size();
        if (!TextUtils.isEmpty(details)) {
            String key = "10001";
            if (length > 0) {
                key = String.valueOf(Integer.parseInt(list.get(length - 1)) + 1);
            }
            PushLogger.log(mContext, LogLevel.DEBUG, "FeedBackDataImpl.getMaxKey", "NewKey=" + key);
            SharedPreferences.Editor et = preference.edit();
            et.putString(key, details).commit();
            length += 1;
        }
        // With empty details nothing is added, but the archive is still trimmed to 30.
        int remove = length - 30;
        if (remove > 0) {
            SharedPreferences.Editor et = preference.edit();
            for (int i = 0; i < remove; i++) {
                et.remove(list.get(i));
            }
            et.commit();
        }
    }

    //get FeedBackData from shared preference, clear the store if it cannot be parsed
    private FeedBackData feedBackData(Context context){
        // If the stored JSON cannot be parsed, the whole store is cleared and an empty record is
        // used, so the unparseable events are dropped.
        SharedPreferences sp = context.getSharedPreferences("lsf_sysmsg_feedback",
                Context.MODE_PRIVATE);
        String fs = sp.getString("feedbackdata", null);
        FeedBackData fd = null;
        if(fs != null) {
            try {
                fd = JsonFactory.fromJson(FeedBackData.class, fs);
            }
            catch (Exception e) {
                PushLogger.log(context, LogLevel.INFO,
                        "FeedBackDataImpl.feedBackData", "Error : " + e);
                sp.edit().clear().commit();
            }
        }
        if(fd == null)
            fd = new FeedBackData();
        return fd;

    }

    public static synchronized FeedBackDataImpl getInstance(Context context){
        if(instance == null)
            instance = new FeedBackDataImpl(context);

        return instance;
    }

    /**
     * Joins the lists with a comma unless a or b is "". For example, ("", "7") gives "7" and ("7",
     * "8,9") gives "7,8,9".
     */
    private String mergeID(String a, String b){
        if("".equals(b))
            return a;
        if(!"".equals(a))
            return a + "," + b;

        return b;
    }

    /**
     * A report is triggered after every successful save. Any failure is only logged, so that
     * update is not persisted.
     */
    private void saveFeedBackData2Shared(Context ctx, FeedBackData fd){

        try {
            String jsonStr = JsonFactory.toJson(fd);
            SharedPreferences sp = ctx.getSharedPreferences("lsf_sysmsg_feedback", Context.MODE_PRIVATE);
            sp.edit().putString("feedbackdata", jsonStr).commit();
            PushLogger.log(ctx, LogLevel.DEBUG, "FeedBackDataImpl.saveFeedBackData2Shared", "jsonStr:" + jsonStr);
            PushDataReportImpl.getInstance(ctx).doDataReport(false);
        } catch (Exception e) {
            PushLogger.log(ctx, LogLevel.ERROR, "FeedBackDataImpl.saveFeedBackData2Shared", "Error : " + e);
        }
    }

    /**
     * Always returns false; the String-returning recorders always return null.
     */
    public boolean addNacData(NacData nd){
        synchronized (mSaveLock) {
            FeedBackData fd = this.feedBackData(this.mContext);
            fd.nacDataList.add(nd);
            PushLogger.log(this.mContext, LogLevel.DEBUG, "FeedBackDataImpl.addNacData", "fbid=" + nd.messageFBID);
            saveFeedBackData2Shared(this.mContext, fd);
            return false;
        }
    }

    /**
     * @see IFeedBackData #appDownload(AppInstall)
     */
    public boolean appDownload(AppInstall app){
        synchronized (mSaveLock) {
            FeedBackData fd = this.feedBackData(this.mContext);
            this.addApp(fd.appDownloads, app);
            PushLogger.log(this.mContext, LogLevel.DEBUG, "FeedBackDataImpl.appDownload", "fbid=" + app.getMessageFBID() + ", result=" + app.getResult());
            saveFeedBackData2Shared(this.mContext, fd);
            return false;
        }
    }


    /**
     * @see IFeedBackData #appInstall(AppInstall)
     */
    public boolean appInstall(AppInstall app){
        synchronized (mSaveLock) {
            FeedBackData fd = this.feedBackData(this.mContext);
            this.addApp(fd.appInstalls, app);
            PushLogger.log(this.mContext, LogLevel.DEBUG, "FeedBackDataImpl.appInstall", "fbid=" + app.getMessageFBID() + ", result=" + app.getResult());
            // The record is passed to AppUsage.addAppEntry before saving, so whatever that adds is
            // written in the same commit.
            AppUsage.addAppEntry(this.mContext, fd);
            saveFeedBackData2Shared(this.mContext, fd);
            return false;
        }
    }

    /**
     * @see IFeedBackData #clickMessages(String)
     */
    public String clickMessages(String msgIDs){
        synchronized (mSaveLock) {
            FeedBackData fd = this.feedBackData(this.mContext);
            fd.clickMessagesIds = this.mergeID(fd.clickMessagesIds, msgIDs);
            PushLogger.log(this.mContext, LogLevel.DEBUG, "FeedBackDataImpl.clickMessages", "ids = " + msgIDs);
            saveFeedBackData2Shared(this.mContext, fd);
            return null;
        }
    }


    public boolean clearReportData(){
        PushLogger.log(this.mContext, LogLevel.DEBUG, "FeedBackDataImpl.clearReportData", "Clear report file.");
        // Clears the archive without taking mSaveLock, and always returns true.
        this.mContext.getSharedPreferences(LSF_REPORT, Context.MODE_PRIVATE).edit().clear().commit();
        return true;
    }

    /**
     * @see IFeedBackData #displayMessages(String)
     */
    public String displayMessages(String msgIDs){
        synchronized (mSaveLock) {
            FeedBackData fd = this.feedBackData(this.mContext);
            fd.displayMessageIds = this.mergeID(fd.displayMessageIds, msgIDs);
            PushLogger.log(this.mContext, LogLevel.DEBUG, "FeedBackDataImpl.displayMessages", "ids = " + msgIDs);
            saveFeedBackData2Shared(this.mContext,fd);
            return null;
        }
    }

    /**
     * @see IFeedBackData #engineUpgrade(AppInstall)
     */
    public boolean engineUpgrade(AppInstall engine){
        synchronized (mSaveLock) {
            FeedBackData fd = this.feedBackData(this.mContext);
            this.addApp(fd.engineUpgrades, engine);
            PushLogger.log(this.mContext, LogLevel.DEBUG, "FeedBackDataImpl.engineUpgrade", "fbid=" + engine.getMessageFBID() + ", result=" + engine.getResult());
            saveFeedBackData2Shared(this.mContext, fd);
            return false;
        }
    }

    /**
     * Get report data
     */
    public FeedBackData getReportData () {
        SharedPreferences sp;
        String strFeedBackData = "";

        synchronized (mSaveLock) {
            // 1. Move feedback data to lsf_sysmsg_report
            PushLogger.log(this.mContext, LogLevel.DEBUG,
                    "FeedBackDataImpl.getReportData",
                    "Archive feedback data.");

            // Runs under the lock before the pending record is read, so its changes are part of
            // the record that is moved.
            AppUsage.buildFeedbackMsgId(this.mContext);
            sp = this.mContext.getSharedPreferences("lsf_sysmsg_feedback",
                    Context.MODE_PRIVATE);
            strFeedBackData = sp.getString("feedbackdata", "");
            // Removing the pending entry here means events recorded after this point start a fresh
            // record.
            sp.edit().remove("feedbackdata").commit();
        }

        // 2. Get each data in lsf_sysmsg_report
        sp = this.mContext.getSharedPreferences(LSF_REPORT,
                Context.MODE_PRIVATE);
        try {
            addReportData(sp, strFeedBackData);
        } catch (Exception e) {
            PushLogger.log(this.mContext, LogLevel.ERROR,
                    "FeedBackDataImpl.getReportData", "Data error : " + e);
        }


        // 3. Combine the data and return it for report
        FeedBackData fd = new FeedBackData();
        try {
            // toArray into String[] needs every archived value to be a String. getAll gives no
            // defined order, so merged ids do not follow key order. A failure part-way returns
            // what was merged up to that point.
            Object[] vs = sp.getAll().values().toArray(new String[] {});
            for (Object key : vs) {
                PushLogger.log(this.mContext, LogLevel.DEBUG,
                        "FeedBackDataImpl.getReportData",
                        "Merge data : " + (String) key);
                FeedBackData fb = JsonFactory.fromJson(FeedBackData.class,
                        (String) key);
                // (1) message id
                fd.clickMessagesIds = mergeID(fd.clickMessagesIds,
                        fb.clickMessagesIds);
                fd.displayMessageIds = mergeID(fd.displayMessageIds,
                        fb.displayMessageIds);

                // (2) others
                for (AppInstall app : fb.appDownloads) {
                    this.addApp(fd.appDownloads, app);
                }
                for (AppInstall app : fb.appInstalls) {
                    this.addApp(fd.appInstalls, app);
                }
                for (AppInstall engine : fb.engineUpgrades) {
                    this.addApp(fd.engineUpgrades, engine);
                }
                fd.nacDataList.addAll(fb.nacDataList);
            }
        } catch (Exception e) {
            PushLogger.log(this.mContext, LogLevel.ERROR,
                    "FeedBackDataImpl.getReportData", "Merge error : " + e);
        }

        return fd;
    }

    /** The app feedback events waiting for upload (JSON texts, prefs lsf_app_feedback). */
    public ArrayList<String> readAppFeedBackData() {
        synchronized (mSaveLock) {
            // Sorted by JSON text, not by when each event was stored.
            ArrayList<String> events = new ArrayList<String>();
            for (Object value : this.mContext.getSharedPreferences("lsf_app_feedback", Context.MODE_PRIVATE)
                    .getAll().values()) {
                events.add(String.valueOf(value));
            }
            Collections.sort(events);
            return events;
        }
    }

    /** Drops the uploaded events. */
    public void clearAppFeedBackData(ArrayList<String> uploaded) {
        // Removes every entry whose value equals any uploaded text, duplicates included.
        synchronized (mSaveLock) {
            SharedPreferences sp = this.mContext.getSharedPreferences("lsf_app_feedback", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            for (java.util.Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                if (uploaded.contains(String.valueOf(entry.getValue()))) {
                    editor.remove(entry.getKey());
                }
            }
            editor.commit();
        }
    }
}
