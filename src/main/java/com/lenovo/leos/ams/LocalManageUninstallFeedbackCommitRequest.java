/*
 * Carries one uninstall feedback record to the server and keeps unsent records in a local cache.
 * With httpMode at 1, getUrl returns the bare endpoint and getPost supplies the record as a JSON
 * body, while getPostData builds the same object for storage. doStore fills the fields and appends
 * that object to a JSON array in shared preferences. setData(JSONObject) reads one stored object
 * back so the request can be sent later. The eight public fields are the shared state that all
 * these methods read and write.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalManageUninstallFeedbackCommitRequest implements AmsRequest {

    private int httpMode = 1;
    public String fc;// 问题编码
    public String pt; // 问题说明
    public long time; // 反馈时间
    public String pn; // 包名
    public String vc; // 版本号
    public String appname; // 软件名称
    public String vername; // 软件版本号
    public String rominfo;

    private static final String api = "api/uninstallproblem";
    private static final String TAG = "LocalManageUninstallFeedbackCommitRequest";

    private static final String bizCode = "APP";

    public int getHttpMode() {
        return httpMode;
    }

    /**
     * Builds the same eight keys as getPostData, and time goes in as a JSON number that
     * setData(JSONObject) reads back with getLong.
     */
    public String getPost() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fc", fc);
            jsonObject.put("pt", pt);
            jsonObject.put("time", time);
            jsonObject.put("pn", pn);
            jsonObject.put("vc", vc);
            jsonObject.put("appname", appname);
            jsonObject.put("vername", vername);
            jsonObject.put("rominfo", rominfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Returned as an object so doStore can append it to the cached array without reparsing. A
     * field holding null is left out, because put with a null value removes the key, and
     * setData(JSONObject) then returns false for that entry.
     */
    public JSONObject getPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fc", fc);
            jsonObject.put("pt", pt);
            jsonObject.put("time", time);
            jsonObject.put("pn", pn);
            jsonObject.put("vc", vc);
            jsonObject.put("appname", appname);
            jsonObject.put("vername", vername);
            jsonObject.put("rominfo", rominfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getUrl() {

        String path = null;
        // In mode 1 the URL has no query string, so all eight fields travel only in the JSON body
        // from getPost.
        if (httpMode == 1) {
            path = api;
            return AmsSession.getAmsRequestHost(path) + "ams/" + api;
        } else {
            try {
                fc = URLEncoder.encode(fc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            path = api;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(AmsSession.getAmsRequestHost(path)).append("ams/")
                    .append(api)
                    .append("?fc=").append(fc).append("&pt=").append(pt)
                    .append("&time=").append(time).append("&pn=").append(pn)
                    .append("&vc=").append(vc).append("&appname=")
                    .append(appname).append("&vername=").append(vername)
                    .append("&rominfo=").append(rominfo);
            return stringBuffer.toString();
        }
    }

    public void setData(String fc, String pt, long time, String pn, String vc,
            String appname, String vername, String rominfo) {
        this.fc = fc;
        this.pt = pt;
        this.time = time;
        this.pn = pn;
        this.vc = vc;
        this.appname = appname;
        this.vername = vername;
        this.rominfo = rominfo;
        LogHelper.i(TAG, "fc=" + fc + "&pt=" + pt + "&time=" + time + "&pn="
                + pn + "&vc=" + vc + "&appname=" + appname + "&vername="
                + vername + "&rominfo=" + rominfo);
    }

    /**
     * Keeps the feedback in the cache that UninstallFeedbackCommitReceiver sends from, with the
     * language and SDK level as the ROM information. The caller holds the cache's lock.
     */
    public void doStore(long time, String pn, String pt, String fc, String vc, String appname,
            String vername, String language, String sdk) {
        // rominfo is the language and SDK joined by a comma, so language zh and sdk 28 give zh,28.
        setData(fc, pt, time, pn, vc, appname, vername, language + "," + sdk);
        SharedPreferences shared = LeApp.getContext().getSharedPreferences("AppUninstallFeedbackCache", Context.MODE_PRIVATE);
        try {
            // A missing cache entry reads as an empty array, so the first stored record starts a
            // one-element array. This read, append and write must not interleave with another
            // writer, or one of the records would be lost.
            JSONArray cache = new JSONArray(shared.getString("feedbackCommitRequest", "[]"));
            cache.put(getPostData());
            // commit writes synchronously before doStore returns.
            shared.edit().putString("feedbackCommitRequest", cache.toString()).commit();
        } catch (JSONException e) {
            // A corrupt cache string throws here, and then nothing is stored for this record.
            e.printStackTrace();
        }
    }

    /**
     * Reverses getPostData for one cached record, and every key is required. The first missing key
     * stops the reads: fields before it hold the new values, fields after it keep the old ones,
     * and the method returns false.
     */
    public boolean setData(JSONObject json) {
        boolean result = false;
        try {
            this.fc = json.getString("fc");
            this.pt = json.getString("pt");
            this.time = json.getLong("time");
            this.pn = json.getString("pn");
            this.vc = json.getString("vc");
            this.appname = json.getString("appname");
            this.vername = json.getString("vername");
            this.rominfo = json.getString("rominfo");
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The log runs on both outcomes and shows whatever mix of values the fields hold.
        LogHelper.i(TAG, "fc=" + fc + "&pt=" + pt + "&time=" + time + "&pn="
                + pn + "&vc=" + vc + "&appname=" + appname + "&vername="
                + vername + "&rominfo=" + rominfo);
        return result;
    }

}
