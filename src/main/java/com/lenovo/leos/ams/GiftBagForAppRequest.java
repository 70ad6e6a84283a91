/*
 * Fetches gift-bag card info for one package from the gamekeycardinfo endpoint. The reply becomes
 * a GiftBagListRequest.GiftBagApp holding the server time and a list of
 * GiftBagListRequest.GiftBagItem. The package name comes from setData, so call it before getUrl.
 * Parsing is lenient: most fields are read with opt methods, which yield empty strings or 0 when a
 * value is missing. The response keeps the built app only when the whole reply parses, and
 * getGiftBagApp returns it.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBagForAppRequest implements AmsRequest {

    
    private Context mContext;
    private String mPackageName;
    
    public GiftBagForAppRequest(Context context) {
        mContext = context;
    }
    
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
        return AmsSession.getAmsRequestHost("api/gamekeycardinfo") + "ams/api/gamekeycardinfo?l="
                + PsDeviceInfo.getLanguage(mContext) + "&pn=" + mPackageName + "&pa=" + AmsNetworkHandler.getPa();
    }

    public void setData(String packagename) {
        mPackageName=packagename;
    }
    
    public static final class GiftBagForAppResponse implements AmsResponse {
        
        /**
         * Stored by the constructor, but parseFrom does not read it.
         */
        private Context mContext;
        private boolean mIsSuccess = false;
        private GiftBagListRequest.GiftBagApp giftBagApp;

        public GiftBagForAppResponse(Context context) {
            mContext = context;
        }

        @Override
        public void parseFrom(byte[] byteArr) {
            if (byteArr == null || byteArr.length == 0) {
                mIsSuccess = false;
            } else {
                
                String s = new String(byteArr);
                LogHelper.dLstr("response","GiftBagListResponse.JsonData="+s);
                try {
                    JSONObject jo = new JSONObject(s);
                    GiftBagListRequest.GiftBagApp app = new GiftBagListRequest.GiftBagApp();
                    // If "currentTime" is absent, the server time becomes 0.
                    long sysCurTime = jo.optLong("currentTime", 0);
                    app.setSysCurTime(sysCurTime);
                    // If "gamekeyinfo" is absent or empty, setGiftBags is never called, and the
                    // reply still counts as success.
                    if(jo.has("gamekeyinfo")){
                        List<GiftBagListRequest.GiftBagItem> list = new ArrayList<GiftBagListRequest.GiftBagItem>();
                        JSONArray array = jo.getJSONArray("gamekeyinfo");
                        int count = array.length();
                        if(count>0){
                            for (int j = 0; j < count; j++) {
                                // getJSONObject throws if an element is not an object, which fails
                                // the whole parse.
                                JSONObject item = array.getJSONObject(j);
                                GiftBagListRequest.GiftBagItem giftBagItem = new GiftBagListRequest.GiftBagItem();
                                giftBagItem.setCardId(item.optString("card_id"));
                                giftBagItem.setKey(item.optString("key"));
                                giftBagItem.setInfo(item.optString("info"));
                                // remainder, the three dates and button_status default to 0 when
                                // absent. card_id, key, info and button_text default to "".
                                giftBagItem.setRemainder(item.optInt("remainder", 0));
                                giftBagItem.setStartDate(item.optLong("start_date", 0));
                                giftBagItem.setEndDate(item.optLong("end_date", 0));
                                giftBagItem.setTendDate(item.optLong("tend_date", 0));
                                giftBagItem.setButtonStatus(item.optInt("button_status", 0));
                                giftBagItem.setButtonText(item.optString("button_text"));
                                // available is true only when the field equals 1. Values 0 or 2,
                                // or a missing field, all give false.
                                giftBagItem.setAvailable(1 == item.optInt("available", 0));
                                list.add(giftBagItem);
                            }
                            app.setGiftBags(list);
                        }
                    }
                    // The app is assigned only after every item has parsed. A failure partway
                    // through leaves giftBagApp at its earlier value, which is null on a fresh
                    // response.
                    giftBagApp=app;
                    mIsSuccess = true;
                } catch (Exception e) {
                    mIsSuccess = false;
                }
            }
        }

        public boolean isSuccess(){
            return this.mIsSuccess;
        }
        
        /**
         * Lets callers overwrite the parsed state directly, for example to build a response
         * without calling parseFrom.
         */
        public void setSuccess(boolean isSuccess){
            this.mIsSuccess = isSuccess;
        }

        public GiftBagListRequest.GiftBagApp getGiftBagApp() {
            return giftBagApp;
        }

        public void setGiftBagApp(
                GiftBagListRequest.GiftBagApp giftBagApp) {
            this.giftBagApp = giftBagApp;
        }
    }
}
