/*
 * Builds the URL for the app-category metadata query from the device language, the cg value stored
 * by setData and the pa parameter. The request sends a null body under mode 0, like the app-list
 * request. setData should run before getUrl, or cg appears as the text "null".
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

public class CategoryRequest5 implements AmsRequest {

    private Context mContext;
    private String cg;

    public CategoryRequest5(Context context) {
        this.mContext = context;
    }

    @Override
    public String getUrl() {
        return AmsSession.getAmsRequestHost("api/metadata/appcategory") + "ams/api/metadata/appcategory" + "?l="
                + PsDeviceInfo.getLanguage(mContext) + "&cg=" + cg + "&pa=" + AmsNetworkHandler.getPa();
    }

    public void setData(String cg) {
        this.cg = cg;
    }

    @Override
    public String getPost() {
        return null;
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getPriority() {
        return "high";
    }


}
