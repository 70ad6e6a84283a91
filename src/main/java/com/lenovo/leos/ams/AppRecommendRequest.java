/*
 * Requests install recommendations from the store and parses them into an InstallRecommendData.
 * getUrl always asks with supportRotate=1, and searchAppS hands this request to AmsSession.execute
 * with the caller's referer. The response maps the layout string to a numeric type, copies the
 * title and version, and turns each entry of apps into an InstallRecommendList holding its own
 * Application list.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.net.HttpReturn;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推荐
 *
 */
public class AppRecommendRequest implements AmsRequest
{
    private static final int SUPPORT_ROTATE = 1;
    private Context mContext;

    public AppRecommendRequest(Context context)
    {
        this.mContext = context;
    }

    @Override
    public String getUrl()
    {
        String url = AmsSession.getAmsRequestHost("api/recommendapps") + "ams/api/recommendapps?l=" + PsDeviceInfo.getLanguage(mContext) + "&pa="
                + AmsNetworkHandler.getPa() + "&supportRotate=" + SUPPORT_ROTATE;
        return url;
    }

    /** Runs this request at the store; referer names who asked. */
    public HttpReturn searchAppS(String referer)
    {
        return AmsSession.execute(mContext, this, referer);
    }

    @Override
    public String getPost()
    {
        return null;
    }

    @Override
    public int getHttpMode()
    {
        return 0;
    }

    @Override
    public String getPriority()
    {
        return "high";
    }

    public static final class AppRecommendResponse implements AmsResponse
    {

        InstallRecommendData mInstallRecommendData;
        private boolean mIsSuccess = false;

        public InstallRecommendData getInstallRecommendData()
        {
            return mInstallRecommendData;
        }

        public boolean getIsSuccess()
        {
            return mIsSuccess;
        }


        @Override
        public void parseFrom(byte[] response)
        {
            if (response == null || response.length == 0)
            {
                mIsSuccess = false;
            } else
            {
                String jsonData = new String(response);
                LogHelper.dLstr("response", "AppRecommendResponse.JsonData=" + jsonData);
                // Created before parsing, so for any non-empty input getInstallRecommendData is
                // non-null even when parsing fails midway; it holds the fields set so far.
                mInstallRecommendData = new InstallRecommendData();
                try
                {
                    JSONObject root = new JSONObject(jsonData);
                    // Layout names map to types: complex → 2, rotate → 3, and simple, a missing
                    // key or any other text → 1.
                    String layout = root.optString("layout", "simple");
                    int layoutType;
                    if("complex".equals(layout)) {
                        layoutType = 2;
                    }else if("rotate".equals(layout)){
                        layoutType = 3;
                    }else{
                        layoutType = 1;
                    }
                    mInstallRecommendData.setType(layoutType);
                    mInstallRecommendData.setTitle(root.optString("title", ""));
                    // Without a version key the current time in milliseconds is used, so each such
                    // parse yields a different version string.
                    String defaultVersion = String.valueOf(System.currentTimeMillis());
                    String version = root.optString("version", defaultVersion);
                    mInstallRecommendData.setVersion(version);
                    JSONArray array = root.optJSONArray("apps");
                    if (null != array && array.length() > 0)
                    {
                        List<InstallRecommendList> recommendList = new ArrayList<InstallRecommendList>();
                        for (int i = 0; i < array.length(); i++)
                        {
                            InstallRecommendList item = new InstallRecommendList();
                            JSONObject object = array.getJSONObject(i);
                            item.setTitleName(object.optString("title"));
                            JSONArray array2 = object.optJSONArray("applist");
                            // A category with a missing or empty applist is still added, with no
                            // list set on it.
                            if (null != array2 && array2.length() > 0)
                            {
                                List<Application> detailRecommendList = new ArrayList<Application>();
                                for (int j = 0; j < array2.length(); j++)
                                {
                                    JSONObject object2 = array2.getJSONObject(j);
                                    Application appM = new Application();
                                    appM.setIconAddr(object2.optString("icon"));
                                    appM.setName(object2.optString("name"));
                                    appM.setPackageName(object2.optString("pn"));
                                    appM.setDescription(object2.optString("desc"));
                                    // An empty or missing vc becomes "0", so the version code is
                                    // never blank.
                                    String versionCode_temp = object2.optString("vc");
                                    if(TextUtils.isEmpty(versionCode_temp)){
                                        versionCode_temp = "0";
                                    }
                                    appM.setVersioncode(versionCode_temp);
                                    // lcaSize feeds two fields: the numeric byte total, which is 0
                                    // when absent, and the size text, which is empty when absent.
                                    appM.setTotalBytes(object2.optLong("lcaSize", 0));
                                    appM.setSize(object2.optString("lcaSize"));
                                    detailRecommendList.add(appM);
                                }
                                item.setList(detailRecommendList);
                            }
                            recommendList.add(item);
                        }
                        mInstallRecommendData.setCategorys(recommendList);
                    }
                    mIsSuccess = true;
                } catch (JSONException e)
                {
                    // On a JSON error mIsSuccess stays false; the exception is only logged.
                    LogHelper.w("response", "", e);

                }
            }
        }

    }
}
