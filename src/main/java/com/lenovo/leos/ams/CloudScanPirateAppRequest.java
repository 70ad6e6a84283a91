/*
 * Builds a piracy-scan request that lists apps by package name, system flag and certificate MD5,
 * together with a root flag, and parses the server's JSON reply. The caller must call setData
 * before getPost, because getPost iterates appList with no null check. The nested response type
 * reads an optional score and, only for a result of type "PIRATE", builds one collection of
 * flagged apps, each with function entries describing a replacement app. Its success flag becomes
 * true only when parsing finishes without an exception.
 */
package com.lenovo.leos.ams;

import android.content.Context;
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

public class CloudScanPirateAppRequest implements AmsRequest {
    private static final String TAG = "CloudScanDangerAppRequest";
    private Context mContext;
    private List<CloudDangerRequest> appList;
    private boolean isRoot;

    public CloudScanPirateAppRequest(Context context) {
        mContext = context;
    }

    public void setData(List<CloudDangerRequest> appList, boolean isRoot) {
    	this.appList = appList;
    	this.isRoot = isRoot;
    }

    @Override
    public String getUrl() {
    	// The host comes from AmsSession for the given path key, and the same path is appended
    	// after the "ams/" prefix.
    	return AmsSession.getAmsRequestHost("api/aw/appwashpirate") + "ams/api/aw/appwashpirate";
    }

    @Override
    public int getHttpMode() {
        return 1;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getPost() {
        long startTime = System.currentTimeMillis();

        JSONObject data = new JSONObject();
        try {
            // If any put throws, the catch only logs it, and the partly built object is still
            // serialized, for example without the "apks" key.
            data.put("root", isRoot);
            JSONArray jsArray = new JSONArray();
            JSONObject jsObj = null;
            // One JSON object is added per app, in list order, giving a body such as
            // {"root":false,"apks":[{"isSys":true,"pn":"...","certMd5":"..."}]}. An empty list
            // yields "apks":[].
            for (CloudDangerRequest req : appList) {
                jsObj = new JSONObject();
                jsObj.put("isSys", req.isSys());
                jsObj.put("pn", req.getPackageName());
                jsObj.put("certMd5", req.getCertMd5());
                jsArray.put(jsObj);
            }
            data.put("apks", jsArray);
        } catch (JSONException e) {
            LogHelper.d(TAG, e.getMessage());
        }
        /* End for joining the post String. */
        String ret = data.toString();
        LogHelper.i(TAG, "cost time:" + (System.currentTimeMillis() - startTime));
        LogHelper.i(TAG, "postData:" + ret);
        // The prefix is part of the returned string, so the caller receives "GZIP:{...}" rather
        // than bare JSON.
        return "GZIP:" + ret;
    }

    public static final class CloudScanPirateAppResponse implements AmsResponse {
        /**
         * parseFrom never clears this list, so a second call on the same instance appends to the
         * entries from the first. The same list object is handed to the collection rather than a
         * copy.
         */
        private List<CloudDangerResult> pirateResultList = new ArrayList<CloudDangerResult>();
        private boolean mIsSuccess;
        private String scanScore;
        /**
         * Each successful parseFrom adds at most one collection here, and only when it holds at
         * least one app.
         */
        private ArrayList<CloudDangerResultCollection> resultCollection;

        public CloudScanPirateAppResponse() {
            mIsSuccess = false;
            scanScore = "";
            resultCollection = new ArrayList<CloudDangerResultCollection>();
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public ArrayList<CloudDangerResultCollection> getResultCollection() {
            return resultCollection;
        }

        public String getScanScore() {
            return scanScore;
        }

        public void setIsSuccess(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }

        public void setScanScore(String score) {
            this.scanScore = score;
        }

        @Override
        public void parseFrom(byte[] data) {
            // For a null or empty body the score stays "" and the collection list stays empty.
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            // The bytes are decoded with the platform default charset.
            final String json = new String(data);
            Log.i(TAG, "CloudScanDangerAppResponse.JsonData="+json);
            try {
                final JSONObject jo = new JSONObject(json);

                // The score is kept as a string, and a missing key leaves the default "".
                if (jo.has("score")) {
                    setScanScore(jo.getString("score"));
                }

                if (jo.has("result")) {
                    final JSONObject itemObj = jo.getJSONObject("result");

                    // Any other type, or a missing type, skips the collection entirely, yet the
                    // parse still counts as a success.
                    if (itemObj.has("type") && "PIRATE".equals(itemObj.getString("type"))) {
                        CloudDangerResultCollection cloudCollection = new CloudDangerResultCollection();
                        if (itemObj.has("name")) {
                            cloudCollection.setName(itemObj.getString("name"));
                        }
                        cloudCollection.setType(itemObj.getString("type"));
                        // "apks" is required here: getJSONArray throws if it is absent, which
                        // sends control to the catch and marks the parse as failed, although the
                        // score set above is kept.
                        JSONArray apkJsonArray = itemObj.getJSONArray("apks");

                        for (int j = 0; j < apkJsonArray.length(); j++) {
                            JSONObject itemObjApks = apkJsonArray.getJSONObject(j);
                            CloudDangerResult cloudApk = new CloudDangerResult();
                            if (itemObjApks.has("pn")) {
                                cloudApk.setPackageName(itemObjApks.getString("pn"));
                            }

                            if (itemObjApks.has("desc")) {
                                cloudApk.setDescription(itemObjApks.getString("desc"));
                            }

                            // When "function" is absent, setFunction is never called for this app.
                            if (itemObjApks.has("function")) {
                                JSONArray functionJsonArray = itemObjApks.getJSONArray("function");
                                List<CloudDangerResultFunction> functionList =
                                        new ArrayList<CloudDangerResultFunction>();

                                for (int m = 0; m < functionJsonArray.length(); m++) {
                                    CloudDangerResultFunction cloudApkFunction =
                                            new CloudDangerResultFunction();
                                    JSONObject itemObjFunction = functionJsonArray.getJSONObject(m);
                                    // The function's "type" becomes the advice and its "name"
                                    // becomes the advice name.
                                    if (itemObjFunction.has("type")) {
                                        cloudApkFunction.setAdvice(itemObjFunction.getString("type"));
                                    }

                                    if (itemObjFunction.has("name")) {
                                        cloudApkFunction.setAdviceName(itemObjFunction.getString("name"));
                                    }

                                    // The "app" object describes the suggested replacement. size,
                                    // versioncode and lcaid are read with getInt, so a value that
                                    // cannot be read as a number throws and fails the whole parse.
                                    if (itemObjFunction.has("app")) {
                                        JSONObject itemObjFunctionApp = itemObjFunction.getJSONObject("app");
                                        if (itemObjFunctionApp.has("name")) {
                                            cloudApkFunction.setReplaceAppName(itemObjFunctionApp.getString("name"));
                                        }

                                        if (itemObjFunctionApp.has("size")) {
                                            int size = itemObjFunctionApp.getInt("size");
                                            cloudApkFunction.setReplaceSize(size);
                                        }

                                        if (itemObjFunctionApp.has("packageName")) {
                                            cloudApkFunction.setReplacePackageName(itemObjFunctionApp.getString("packageName"));
                                        }

                                        if (itemObjFunctionApp.has("version")) {
                                            cloudApkFunction.setReplaceVersion(itemObjFunctionApp.getString("version"));
                                        }

                                        if (itemObjFunctionApp.has("iconAddr")) {
                                            cloudApkFunction.setReplaceIconAddr(itemObjFunctionApp.getString("iconAddr"));
                                        }

                                        if (itemObjFunctionApp.has("appAddr")) {
                                            cloudApkFunction.setReplaceAppAddr(itemObjFunctionApp.getString("appAddr"));
                                        }

                                        if (itemObjFunctionApp.has("versioncode")) {
                                            cloudApkFunction.setReplaceVersionCode(itemObjFunctionApp.getInt("versioncode"));
                                        }

                                        if (itemObjFunctionApp.has("lcaid")) {
                                            cloudApkFunction.setReplaceLcaid(itemObjFunctionApp.getInt("lcaid"));
                                        }
                                    }

                                    // Every function entry is added, even when none of its keys
                                    // were present.
                                    functionList.add(cloudApkFunction);
                                }
                                cloudApk.setFunction(functionList);
                            }

                            // Apps are added in the server's order, even if neither pn nor desc
                            // was present.
                            pirateResultList.add(cloudApk);
                        }
                        cloudCollection.setCollection(pirateResultList);
                        // With "apks":[] no collection is added, but mIsSuccess still becomes
                        // true.
                        if (!pirateResultList.isEmpty()) {
                            resultCollection.add(cloudCollection);
                        }
                    }
                }
                // This is reached only when every step above completed without throwing.
                mIsSuccess = true;
            } catch (Exception e) {
                mIsSuccess = false;
                LogHelper.e(TAG, "", e);
            }
        }
    }
}
