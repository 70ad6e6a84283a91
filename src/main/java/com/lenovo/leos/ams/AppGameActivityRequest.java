/*
 * Fetches a game's activity list. It inherits the package and context fields, setData, GET mode
 * and the strategy response parser, and changes only the endpoint.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

/**
 * 获取游戏的活动列表
 *
 */
public class AppGameActivityRequest extends AppGameStrategyRequest {
    public AppGameActivityRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        String api = "api/getactivitylist";
        return AmsSession.getAmsRequestHost(api) + "ams/" + api +
                "?l=" + PsDeviceInfo.getLanguage(mContext) +
                "&pn=" + mPackageName + "&pa=" + AmsNetworkHandler.getPa();
    }
}
