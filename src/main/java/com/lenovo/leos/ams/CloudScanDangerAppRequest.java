/*
 * Posts a list of apps, each described by SHA-1, package name, version code and more, to a cloud
 * scanning endpoint, and turns the reply into grouped findings. setData must run before getPost,
 * which serialises the list into a JSON body behind a GZIP: prefix that is sent under mode 1. The
 * nested response parses the reply's score and its result groups of type PIRATE, AD or VIRUS. Each
 * non-empty group becomes one CloudDangerResultCollection. It also keeps per-type counts that
 * getResultTracerNum joins into one string, and any parse error marks the response unsuccessful.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerRequest;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResult;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResultCollection;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResultFunction;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudScanDangerAppRequest implements AmsRequest {

    private static final String TAG = "CloudScanDangerAppRequest";

    /**
     * Set by setData. It must be non-null before getPost, whose loop iterates over it.
     */
    private List<CloudDangerRequest> appList;
    private Context mContext;
    private boolean isRoot;

    public CloudScanDangerAppRequest(Context context) {
        mContext = context;
    }

    @Override
    public int getHttpMode() {
        // Mode 1 goes with the body from getPost, whereas the listing requests in this package
        // return 0 with a null body.
        return 1;
    }

    @Override
    public String getPost() {
        long startTime = System.currentTimeMillis();
        // Body shape: {"root": isRoot, "apks": [{sha1, isSys, vc, title, pn, apksize, certMd5},
        // ...]}.
        JSONObject postData = new JSONObject();
        try {
            postData.put("root", isRoot);
            JSONArray requestData = new JSONArray();
            for (CloudDangerRequest req : this.appList) {
                // Apps with an empty or null SHA-1 or package name are left out. If every app is
                // left out, the body still carries "apks":[].
                if (!TextUtils.isEmpty(req.getSHA1()) && !TextUtils.isEmpty(req.getPackageName())) {
                    JSONObject curApp = new JSONObject();
                    curApp.put("sha1", req.getSHA1());
                    curApp.put("isSys", req.isSys());
                    curApp.put("vc", req.getVersionCode());
                    curApp.put("title", req.getAppName());
                    curApp.put("pn", req.getPackageName());
                    curApp.put("apksize", req.getApkSize());
                    curApp.put("certMd5", req.getCertMd5());
                    requestData.put(curApp);
                }
            }
            postData.put("apks", requestData);
        } catch (JSONException e) {
            // A JSONException is only logged. The body built so far is still returned, and it can
            // lack the apks key if the failure happened inside the loop.
            LogHelper.e(TAG, "getPost", e);
        }
        String temp = postData.toString();
        // Logs how many milliseconds building the body took.
        LogHelper.i(TAG, "cost time:" + (System.currentTimeMillis() - startTime));
        LogHelper.i(TAG, "postData:" + temp);
        // The result is the JSON text behind a literal prefix. For example, a non-root scan with
        // no usable apps returns GZIP:{"root":false,"apks":[]}.
        return "GZIP:" + temp;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getUrl() {
        // The endpoint URL has no query parameters; everything travels in the POST body.
        return AmsSession.getAmsRequestHost("api/aw/appwash") + "ams/api/aw/appwash";
    }

    /**
     * 设置请求的app列表
     */
    public void setData(List<CloudDangerRequest> appList, boolean isRoot) {
        this.appList = appList;
        this.isRoot = isRoot;
    }

    /**
     * Parsed result of one scan reply. The three per-type lists are replaced each time a group of
     * that type is parsed. resultCollection gathers every non-empty group in the order the groups
     * appear in the reply.
     */
    public static final class CloudScanDangerAppResponse implements AmsResponse {

        private List<CloudDangerResult> virusResultList;
        private List<CloudDangerResult> adResultList ;
        private List<CloudDangerResult> imitationResultList;
        private boolean mIsSuccess = false;
        /**
         * These defaults remain when the reply has no score or no group of a type: an empty score
         * and zero counts.
         */
        private String scanScore = "";
        private int pirateNum = 0;
        private int virusNum = 0;
        private int adNum = 0;
        /**
         * Only non-empty groups are added here. getResultCollection returns this list itself, not
         * a copy.
         */
        private ArrayList<CloudDangerResultCollection> resultCollection = new ArrayList<CloudDangerResultCollection>();

        public CloudScanDangerAppResponse() {
            this.virusResultList = new ArrayList<CloudDangerResult>();
            this.adResultList = new ArrayList<CloudDangerResult>();
            this.imitationResultList = new ArrayList<CloudDangerResult>();
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        @Override
        public void parseFrom(byte[] data) {
            // Results are appended to resultCollection, so each response object should be parsed
            // only once. Null or empty input marks failure with nothing parsed.
            if (data == null || data.length ==0) {
                mIsSuccess = false;
                return;
            }
            // The bytes are decoded with the platform default charset. An absent score or result
            // key is not an error; the parse still succeeds, with no groups.
            String JsonData =new String(data);
            Log.i(TAG, "CloudScanDangerAppResponse.JsonData="+JsonData);
            try {
                JSONObject tmpJsonObj = new JSONObject(JsonData);

                if (tmpJsonObj.has("score")) {
                    setScanScore(tmpJsonObj.getString("score"));
                }

                if (tmpJsonObj.has("result")) {
                    JSONArray resultArray = tmpJsonObj.getJSONArray("result");
                    // Each group is matched on its exact type string. A group with no type, or
                    // with any other type, is skipped.
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resultObj = resultArray.getJSONObject(i);
                        // 山寨
                        if (resultObj.has("type") && "PIRATE".equals(resultObj.getString("type"))) {

                            CloudDangerResultCollection collection = new CloudDangerResultCollection();
                            if (resultObj.has("name")) {
                                collection.setName(resultObj.getString("name"));
                            }
                            // type is read with getString and apks with getJSONArray, so a
                            // matching group without apks throws. The whole parse then fails, but
                            // groups added before it stay in resultCollection.
                            collection.setType(resultObj.getString("type"));

                            // A fresh list for each group, so a second PIRATE group does not share
                            // entries with the first.
                            imitationResultList = new ArrayList<CloudDangerResult>();
                            JSONArray apks = resultObj.getJSONArray("apks");

                            // The count is the raw apks length of this group. A later group of the
                            // same type overwrites it, while resultCollection keeps both groups.
                            pirateNum = apks.length();

                            for (int j = 0; j < apks.length(); j++) {
                                JSONObject apksObj = apks.getJSONObject(j);
                                CloudDangerResult cloudDangerResult = new CloudDangerResult();
                                if (apksObj.has("pn")) {
                                    cloudDangerResult.setPackageName(apksObj.getString("pn"));
                                }
                                if (apksObj.has("desc")) {
                                    cloudDangerResult.setDescription(apksObj.getString("desc"));
                                }

                                // Only PIRATE advice entries carry replacement-app details, read
                                // from an optional app object. In AD and VIRUS groups only the
                                // advice type and name are kept.
                                if (apksObj.has("function")) {
                                    JSONArray functions = apksObj.getJSONArray("function");
                                    List<CloudDangerResultFunction> funlist = new ArrayList<CloudDangerResultFunction>();
                                    for (int k = 0; k < functions.length(); k++) {
                                        CloudDangerResultFunction funmodel = new CloudDangerResultFunction();
                                        JSONObject funObj = functions.getJSONObject(k);
                                        if (funObj.has("type")) {
                                            funmodel.setAdvice(funObj.getString("type"));
                                        }
                                        if (funObj.has("name")) {
                                            funmodel.setAdviceName(funObj.getString("name"));
                                        }
                                        if (funObj.has("app")) {
                                            JSONObject appObj = funObj.getJSONObject("app");
                                            if (appObj.has("name")) {
                                                funmodel.setReplaceAppName(appObj.getString("name"));
                                            }
                                            if (appObj.has("size")) {
                                                // size, versioncode and lcaid are read with getInt,
                                                // so a value that cannot be read as a number throws
                                                // and fails the whole parse.
                                                funmodel.setReplaceSize(appObj.getInt("size"));
                                            }
                                            if (appObj.has("packageName")) {
                                                funmodel.setReplacePackageName(appObj.getString("packageName"));
                                            }
                                            if (appObj.has("version")) {
                                                funmodel.setReplaceVersion(appObj.getString("version"));
                                            }
                                            if (appObj.has("iconAddr")) {
                                                funmodel.setReplaceIconAddr(appObj.getString("iconAddr"));
                                            }
                                            if (appObj.has("appAddr")) {
                                                funmodel.setReplaceAppAddr(appObj.getString("appAddr"));
                                            }
                                            if (appObj.has("versioncode")) {
                                                funmodel.setReplaceVersionCode(appObj.getInt("versioncode"));
                                            }

                                            if (appObj.has("lcaid")) {
                                                funmodel.setReplaceLcaid(appObj.getInt("lcaid"));
                                            }
                                        }
                                        funlist.add(funmodel);
                                    }
                                    cloudDangerResult.setFunction(funlist);
                                }
                                imitationResultList.add(cloudDangerResult);
                            }
                            collection.setCollection(imitationResultList);
                            // Empty groups are dropped. For example, a PIRATE group with apks []
                            // adds nothing to resultCollection but still sets pirateNum to 0.
                            if (!imitationResultList.isEmpty()) {
                                resultCollection.add(collection);
                            }

                        }

                        // 广告
                        else if (resultObj.has("type") && "AD".equals(resultObj.getString("type"))) {

                            CloudDangerResultCollection collection = new CloudDangerResultCollection();
                            if (resultObj.has("name")) {
                                collection.setName(resultObj.getString("name"));
                            }
                            collection.setType(resultObj.getString("type"));

                            JSONArray apks = resultObj.getJSONArray("apks");

                            // Same flow as the PIRATE branch, minus the replacement-app details.
                            // adNum takes this group's apks length.
                            adResultList = new ArrayList<CloudDangerResult>();
                            adNum = apks.length();

                            for (int j = 0; j < apks.length(); j++) {
                                JSONObject apksObj = apks.getJSONObject(j);
                                CloudDangerResult cloudDangerResult = new CloudDangerResult();
                                if (apksObj.has("pn")) {
                                    cloudDangerResult.setPackageName(apksObj.getString("pn"));
                                }
                                if (apksObj.has("desc")) {
                                    cloudDangerResult.setDescription(apksObj.getString("desc"));
                                }
                                if (apksObj.has("function")) {
                                    JSONArray functions = apksObj.getJSONArray("function");
                                    List<CloudDangerResultFunction> funlist = new ArrayList<CloudDangerResultFunction>();
                                    for (int k = 0; k < functions.length(); k++) {
                                        CloudDangerResultFunction funmodel = new CloudDangerResultFunction();
                                        JSONObject funObj = functions.getJSONObject(k);
                                        if (funObj.has("type")) {
                                            funmodel.setAdvice(funObj.getString("type"));
                                        }
                                        if (funObj.has("name")) {
                                            funmodel.setAdviceName(funObj.getString("name"));
                                        }
                                        funlist.add(funmodel);
                                    }
                                    cloudDangerResult.setFunction(funlist);
                                }
                                adResultList.add(cloudDangerResult);
                            }
                            collection.setCollection(adResultList);
                            if (!adResultList.isEmpty()) {
                                resultCollection.add(collection);
                            }

                        }

                        // 病毒
                        else if (resultObj.has("type") && "VIRUS".equals(resultObj.getString("type"))) {

                            CloudDangerResultCollection collection = new CloudDangerResultCollection();
                            if (resultObj.has("name")) {
                                collection.setName(resultObj.getString("name"));
                            }
                            collection.setType(resultObj.getString("type"));

                            JSONArray apks = resultObj.getJSONArray("apks");

                            // Same flow as the AD branch. virusNum takes this group's apks length,
                            // and a later VIRUS group replaces both the list and the count.
                            virusResultList = new ArrayList<CloudDangerResult>();
                            virusNum = apks.length();

                            for (int j = 0; j < apks.length(); j++) {
                                JSONObject apksObj = apks.getJSONObject(j);
                                CloudDangerResult cloudDangerResult = new CloudDangerResult();
                                if (apksObj.has("pn")) {
                                    cloudDangerResult.setPackageName(apksObj.getString("pn"));
                                }
                                if (apksObj.has("desc")) {
                                    cloudDangerResult.setDescription(apksObj.getString("desc"));
                                }
                                if (apksObj.has("function")) {
                                    JSONArray functions = apksObj.getJSONArray("function");
                                    List<CloudDangerResultFunction> funlist = new ArrayList<CloudDangerResultFunction>();
                                    for (int k = 0; k < functions.length(); k++) {
                                        CloudDangerResultFunction funmodel = new CloudDangerResultFunction();
                                        JSONObject funObj = functions.getJSONObject(k);
                                        if (funObj.has("type")) {
                                            funmodel.setAdvice(funObj.getString("type"));
                                        }
                                        if (funObj.has("name")) {
                                            funmodel.setAdviceName(funObj.getString("name"));
                                        }
                                        funlist.add(funmodel);
                                    }
                                    cloudDangerResult.setFunction(funlist);
                                }
                                virusResultList.add(cloudDangerResult);
                            }
                            collection.setCollection(virusResultList);
                            if (!virusResultList.isEmpty()) {
                                resultCollection.add(collection);
                            }

                        }

                    }
                }

                // Reached only when every group parsed. The catch below takes any Exception, not
                // just JSONException, so any exception thrown during parsing marks failure.
                mIsSuccess = true;

            } catch (Exception e) {
                mIsSuccess = false;
                e.printStackTrace();
            }
        }

        public ArrayList<CloudDangerResultCollection> getResultCollection() {
            return resultCollection;
        }

        public String getScanScore() {
            return scanScore;
        }

        public void setScanScore(String scanScore) {
            this.scanScore = scanScore;
        }

        public String getResultTracerNum() {
            // Counts are joined in virus, pirate, ad order. For example, 2 virus, 0 pirate and 5
            // ad apps give "2|0|5", and types absent from the reply show 0.
            return virusNum + "|" + pirateNum + "|" + adNum;
        }

        /**
         * Lets a caller override the outcome recorded by parseFrom.
         */
        public void setIsSuccess(boolean success) {
            this.mIsSuccess = success;
        }

    }

}
