/*
 * Describes a high-priority request to the firewall-rules endpoint with no post body. The URL
 * carries the caller's current rule version in the vc query parameter.
 */
package com.lenovo.leos.appstore.badboy.ams;

import com.lenovo.leos.ams.AmsRequest;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.utils.LogHelper;

public class RuleRequest implements AmsRequest {
    private static final boolean IS_TEST = false;
    private static final String TAG = "RuleRequest";
    /**
     * Stays "0" if setData is never called. It is appended to the URL as it is, without encoding.
     */
    protected String mVersion = "0";

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getPost() {
        return null;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getUrl() {
        // The host is looked up by the endpoint path, and the full path and version are then
        // appended to it. For example, version 12 ends the URL with ams/cpr/api/firerules?vc=12.
        String url =  AmsSession.getAmsRequestHost("cpr/api/firerules");

        url = url + "ams/cpr/api/firerules?vc=" + mVersion;

        LogHelper.d(TAG, "url: " + url);
        return url;
    }


    /**
     * Must run before getUrl for the version to reach the URL.
     */
    public void setData(String version) {
        mVersion = version;
    }
}
