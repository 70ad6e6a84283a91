/*
 * Builds the GET address that asks the server for a gift key by card id, and parses the reply into
 * the same GiftBagApp shape that GiftBagListRequest uses. A caller sets the card id with setData
 * before getUrl is read. The nested response's parseFrom then fills giftBagApp and mIsSuccess from
 * the returned bytes. The total and finish values are set only through their setters, never from
 * the reply.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftBagObtainRequest implements AmsRequest {
    private Context mContext;
    private String mCardId;

    public GiftBagObtainRequest(Context context) {
        mContext = context;
    }

    /**
     * Must run before getUrl, or string concatenation puts the literal text null into the cid
     * parameter.
     */
    public void setData(String cardId) {
        this.mCardId = cardId;
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getPost() {
        String postContent = null;
        return postContent;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getUrl() {
        String actionPath = "api/getgamekeycard";
        // The query carries the device language, the card id and the pa value, such as
        // ...?l=<lang>&cid=123&pa=<pa>, and none of them is URL-encoded here.
        return AmsSession.getAmsRequestHost(actionPath) + "ams/" + actionPath + "?l="
                + PsDeviceInfo.getLanguage(mContext) + "&cid=" + mCardId + "&pa=" + AmsNetworkHandler.getPa();
    }

    public static final class GiftBagObtainResponse implements AmsResponse {
        /** 是否返回成功 **/
        private boolean mIsSuccess = false;

        private boolean mIsFinish = false;
        private int mTotal = 0;
        private GiftBagListRequest.GiftBagApp giftBagApp;

        public int getAllCount() {
            return mTotal;
        }

        public GiftBagListRequest.GiftBagApp getGiftBagApp() {
            return giftBagApp;
        }

        public boolean isFinish() {
            return mIsFinish;
        }

        public boolean isSuccess() {
            return mIsSuccess;
        }

        public void parseFrom(byte[] data) {
            // Null or empty input marks failure and leaves any earlier giftBagApp in place.
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            GiftBagListRequest.GiftBagApp retGiftBagApp = new GiftBagListRequest.GiftBagApp();
            String jsondata = new String(data);
            try {
                LogHelper.dLstr("response","GiftBagListResponse.JsonData=" + jsondata);
                JSONObject jsonObject = new JSONObject(jsondata);
                // A missing currentTime is stored as 0.
                retGiftBagApp.setSysCurTime(jsonObject.optLong("currentTime", 0));
                List<GiftBagListRequest.GiftBagItem> giftBagList = new ArrayList<GiftBagListRequest.GiftBagItem>();
                // The reply holds at most one key, so the list ends with zero or one item. Without
                // gamekeyinfo the list is empty, but the parse still counts as success.
                if (jsonObject.has("gamekeyinfo")) {
                    JSONObject json = jsonObject.getJSONObject("gamekeyinfo");
                    GiftBagListRequest.GiftBagItem giftBagItem = new GiftBagListRequest.GiftBagItem();
                    giftBagItem.setCardId(json.optString("card_id"));
                    giftBagItem.setKey(json.optString("key"));
                    giftBagItem.setInfo(json.optString("info"));
                    // An absent remainder reads as -1, while the date fields fall back to 0.
                    giftBagItem.setRemainder(json.optInt("remainder", -1));
                    giftBagItem.setStartDate(json.optLong("start_date", 0));
                    giftBagItem.setEndDate(json.optLong("end_date", 0));
                    giftBagItem.setTendDate(json.optLong("tend_date", 0));
                    giftBagItem.setButtonStatus(json.optInt("button_status", 0));
                    giftBagItem.setButtonText(json.optString("button_text"));
                    // Only an available value of exactly 1 gives true; 0, 2 or a missing key give
                    // false.
                    giftBagItem.setAvailable(1 == json.optInt("available", 0) ? true : false);
                    giftBagList.add(giftBagItem);
                }
                retGiftBagApp.setGiftBags(giftBagList);
                // giftBagApp is replaced only after every field has parsed, so a failure partway
                // keeps the previous object.
                giftBagApp = retGiftBagApp;

                mIsSuccess = true;
            } catch (Exception e) {
                // Catching Exception covers malformed JSON and a gamekeyinfo that is not an
                // object, and both are reported as failure.
                mIsSuccess = false;
            }
        }

        public void setAllCount(int mTotal) {
            this.mTotal = mTotal;
        }

        public void setFinish(boolean isFinish) {
            this.mIsFinish = isFinish;
        }

        public void setGiftBagApp(GiftBagListRequest.GiftBagApp giftBagItem) {
            this.giftBagApp = giftBagItem;
        }

        public void setSuccess(boolean mIsSuccess) {
            this.mIsSuccess = mIsSuccess;
        }

    }
}
