/*
 * Talks to the upgrade server to fetch one app's details, to ask which reported packages have
 * newer versions, and to list the apps the server offers for the reported packages. Each method
 * builds a request with HttpRequestBuilder against a URL read from the shared
 * UpgradeApi.serverUrls. It executes the request on a new HttpClient, reads the body as UTF-8 JSON
 * into a response model, and turns every failure into UpgradeException. The failure code is -2
 * when the request cannot be executed or read, and -1 when the request JSON cannot be built or the
 * reply cannot be parsed. Otherwise it is the server's own non-zero result.
 */
package com.lenovo.upgrade;

import android.content.Context;
import android.os.Build;

import com.lenovo.d.a.model.AppInfo;
import com.lenovo.d.a.model.AppInfoResponse;
import com.lenovo.d.a.model.AppListResponse;
import com.lenovo.d.a.model.AppLists;
import com.lenovo.d.a.model.DeviceReportRequest;
import com.lenovo.d.a.model.PackageEntry;
import com.lenovo.d.a.util.HttpRequestBuilder;
import com.lenovo.d.a.util.Logger;
import com.lenovo.d.a.util.Md5Util;
import com.lenovo.d.a.util.SdkComponents;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DefaultUpgradeService implements UpgradeService {
    Context context;
    Logger logger = new Logger();
    SdkComponents contextStore;

    public DefaultUpgradeService(Context context){
        this.context = context;
        contextStore = new SdkComponents(context);
    }

    @Override
    public AppInfo getAppDetail(String softId, int versionCode, String sign, String md5) throws UpgradeException {
        // The URL is read from the static serverUrls on every call, so a setUrl made earlier
        // applies to this request.
        logger.debug("url: " + UpgradeApi.serverUrls.getBaseUrl());

        HttpClient httpClient = createHttpClient();
        HttpRequestBuilder builder = new HttpRequestBuilder(UpgradeApi.serverUrls.getBaseUrl());
        builder.addFormParam("packageName", softId);
        // The version code travels as decimal text, so 42 is sent as "42".
        builder.addFormParam("versionCode", versionCode + "");
        builder.addFormParam("sign", sign);
        builder.addFormParam("", md5);

        // Every detail request also carries the device's SDK level and model.
        builder.addFormParam("sdkVersion", Build.VERSION.SDK_INT + "");
        builder.addFormParam("model", Build.MODEL);

        HttpResponse response;

        String jsonString;
        try {
            // Any exception while executing the request or reading its body, such as an I/O or
            // protocol error, is reported as code -2.
            response = httpClient.execute(builder.build());
            jsonString = EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (Exception e) {
            logger.error("getAppDetail: Failed to excute http request.", e);
            throw new UpgradeException(-2, "Failed to excute http request." + e.getMessage());
        }
        logger.debug("HttpResponse: " + jsonString);

        AppInfoResponse responseMessage;

        try {
            // Malformed JSON, or a model that cannot be built from it, is reported as code -1.
            responseMessage = new AppInfoResponse(new JSONObject(jsonString));
        } catch (Exception e) {
            logger.error("getAppDetail: Parse QueryUpgradeResponse failed.", e);
            throw new UpgradeException(-1, "Parse QueryUpgradeResponse failed." + e.getMessage());
        }

        // A result of 0 means success; any other value is thrown with the server's code and
        // description unchanged.
        if (responseMessage.result != 0) {
            throw new UpgradeException(responseMessage.result, "QueryUpgradeResponse, desp from server" + responseMessage.description);
        }

        return responseMessage.appInfo;
    }

    @Override
    public ArrayList<AppInfo> queryUpgrade(ArrayList<PackageEntry> packageEntries) throws UpgradeException {

        logger.debug("url: " + UpgradeApi.serverUrls.getLatestUrl());

        HttpClient httpClient = createHttpClient();
        String jsonString;
        try {
            // If building or serialising the request JSON fails, the method throws code -1 before
            // any network call is made.
            DeviceReportRequest request = new DeviceReportRequest(packageEntries);
            jsonString = request.toJson().toString();
        } catch (Exception e) {
            logger.error("queryUpgrade: Create QueryUpgradeRequest", e);
            throw new UpgradeException(-1, "Construct QueryUpgradeRequest failed." + e.getMessage());
        }

        // The sign header is the MD5 of exactly the JSON text sent as the apps parameter, so both
        // must come from the same string.
        String sign = Md5Util.md5(jsonString + "");
        HttpRequestBuilder builder = new HttpRequestBuilder(UpgradeApi.serverUrls.getLatestUrl());
        builder.addHeader("sign", sign);
        builder.addFormParam("apps", jsonString);
        HttpResponse httpResponse;
        String responseString;
        try {
            httpResponse = httpClient.execute(builder.build());
            responseString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
        } catch (Exception e) {
            logger.error("queryUpgrade: http request", e);
            throw new UpgradeException(-2, "Failed to excute http request." + e.getMessage());
        }

        logger.debug("HttpResponse: " + responseString);

        AppListResponse responseMessage;

        try {
            responseMessage = new AppListResponse(new JSONObject(responseString));
        } catch (Exception e) {
            logger.error("queryUpgrade: Parse QueryUpgradeResponse", e);
            throw new UpgradeException(-1, "Parse QueryUpgradeResponse failed." + e.getMessage());
        }

        if (responseMessage.result != 0) {
            throw new UpgradeException(responseMessage.result, "QueryUpgradeResponse, desp from server" + responseMessage.description);
        }

        // Returns the server's app list in the order the server sent it.
        return responseMessage.apkList.apks;
    }

    /**
     * Each call gets a fresh client; subclasses can override this to supply a differently
     * configured one.
     */
    protected HttpClient createHttpClient() {

        return new DefaultHttpClient();
    }

    @Override
    public AppLists getOperableApps(ArrayList<PackageEntry> packageEntries) throws UpgradeException {
        logger.debug("url: " + UpgradeApi.serverUrls.getCanOperateAppsUrl());

        HttpClient httpClient = createHttpClient();
        String jsonString;
        try {
            DeviceReportRequest request = new DeviceReportRequest(packageEntries);
            jsonString = request.toJson().toString();
        } catch (Exception e) {
            logger.error("getOperableApps: Create QueryUpgradeRequest", e);
            throw new UpgradeException(-1, "Construct QueryUpgradeRequest failed." + e.getMessage());
        }

        String sign = Md5Util.md5(jsonString+ "");
        HttpRequestBuilder builder = new HttpRequestBuilder(UpgradeApi.serverUrls.getCanOperateAppsUrl());
        builder.addHeader("sign", sign);
        builder.addFormParam("apps", jsonString);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(builder.build());
            // jsonString is reused here and from now on holds the response; the sign was already
            // computed from the request text.
            jsonString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
        } catch (Exception e) {
            logger.error("getOperableApps: Http request ", e);
            throw new UpgradeException(-2, "Failed to excute http request." + e.getMessage());
        }

        logger.debug("HttpResponse: " + jsonString);

        AppListResponse responseMessage;

        try {
            responseMessage = new AppListResponse(new JSONObject(jsonString));
        } catch (Exception e) {
            logger.error("getOperableApps: Parse QueryUpgradeResponse failed.", e);
            throw new UpgradeException(-1, "Parse QueryUpgradeResponse failed." + e.getMessage());
        }

        if (responseMessage.result != 0) {
            throw new UpgradeException(responseMessage.result, "QueryUpgradeResponse, desp from server" + responseMessage.description);
        }

        // Reported package names go into a set for constant-time lookup; duplicate entries
        // collapse into one.
        HashSet<String> packageNames = new HashSet<>();
        for (PackageEntry packageEntry: packageEntries){
            packageNames.add(packageEntry.packageName);
        }

        // For example, if a and b are reported and the server returns a and c, appList gets [a]
        // and otherAppList gets [c], each in server order.
        AppLists appLists = new AppLists();

        // Apps installed on the device go to appList, all others to otherAppList.
        for (AppInfo appInfo: responseMessage.apkList.apks){
            if (packageNames.contains(appInfo.packageName)){
                appLists.appList.add(appInfo);
            }else{
                appLists.otherAppList.add(appInfo);
            }
        }

        return appLists;
    }
}
