/*
 * Fetches the search keyword list and unfolds it into flat KeyWord5 pairs. getUrl needs no prior
 * setup. The nested response's parseFrom reads a nextpulltime timestamp and groups of keys that
 * share one value, adding one KeyWord5 per key. The expiry date defaults to one day after the
 * response object is made and changes only through its setter.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.KeyWord5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordListRequest5 implements AmsRequest {
    private Context mContext;

    public KeywordListRequest5(Context context) {
        this.mContext = context;
    }

    public void setData() {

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
        String actionPath = "api/keywordlist";
        // The lt parameter is the current time in milliseconds, so every call produces a different
        // URL.
        return AmsSession.getAmsRequestHost(actionPath) + "ams/" + actionPath + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&lt=" + System.currentTimeMillis() + "&pa=" + AmsNetworkHandler.getPa();
    }

    public static final class KeywordListResponse5 implements AmsResponse {
        private ArrayList<KeyWord5> mKeyWords = new ArrayList<KeyWord5>();
        private boolean mIsSuccess = false;
        /**
         * 24*60*60*1000 is 86,400,000 ms, which is one day and still fits in an int before it is
         * added to the long clock value.
         */
        private Date expireDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        /**
         * parseFrom updates this same Date in place, so a Date fetched earlier through the getter
         * also changes.
         */
        private Date nextpulltime = new Date();

        public Date getExpireDate() {
            return expireDate;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public Date getNextpulltime() {
            return nextpulltime;
        }

        public ArrayList<KeyWord5> getmKeyWords() {
            return mKeyWords;
        }

        public void parseFrom(byte[] data) {
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            String jsondata = new String(data);
            JSONObject keywordlistJson;
            LogHelper.d("response", "KeywordListResponse5.JsonData=" + jsondata);
            try {
                keywordlistJson = new JSONObject(jsondata);
                // Without keywordlist the parse fails, and neither nextpulltime nor the list is
                // touched.
                if (!keywordlistJson.has("keywordlist")) {
                    mIsSuccess = false;
                } else {
                    // nextpulltime is required, and a missing key throws before any keyword is
                    // read. setTime runs before the array is read, so a later failure leaves the
                    // new time set.
                    nextpulltime.setTime(keywordlistJson.getLong("nextpulltime"));
                    JSONArray jsonSubs = keywordlistJson.getJSONArray("keywordlist");
                    if (jsonSubs.length() != 0) {
                        JSONArray jsonKeys = null;
                        for (int i = 0; i < jsonSubs.length(); i++) {
                            JSONObject kListJson = jsonSubs.getJSONObject(i);
                            String v = kListJson.getString("v");
                            jsonKeys = kListJson.getJSONArray("k");
                            // Each group has one v and an array of k, and a key of "-" stands for
                            // the value itself. So {"v":"chess","k":["-","go"]} yields (chess,
                            // chess) and (chess, go).
                            for (int j = 0; j < jsonKeys.length(); j++) {
                                String k = jsonKeys.getString(j);
                                if (k.equals("-"))
                                    k = v;
                                KeyWord5 keyword = new KeyWord5();
                                keyword.setK(k);
                                keyword.setV(v);
                                // Entries append to the existing list. Keywords added before an
                                // exception stay even though the flag ends false, and a second
                                // parseFrom adds to the first call's entries.
                                mKeyWords.add(keyword);
                            }
                        }
                    }
                    // An empty keywordlist array still counts as success.
                    mIsSuccess = true;
                }
            } catch (JSONException e1) {
                mIsSuccess = false;
            }
        }

        public void setExpireDate(Date expireDate) {
            this.expireDate = expireDate;
        }

        public void setNextpulltime(Date nextpulltime) {
            this.nextpulltime = nextpulltime;
        }

        public void setmKeyWords(ArrayList<KeyWord5> mKeyWords) {
            this.mKeyWords = mKeyWords;
        }
    }
}
