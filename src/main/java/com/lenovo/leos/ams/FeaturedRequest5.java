/*
 * Builds a GET-style request for page-layout metadata and parses the JSON reply into Featured5
 * items. Call setData before getUrl, because the URL embeds the mapping id and string
 * concatenation would otherwise insert "null". The nested response turns a JSON array of objects
 * into a list and records failure instead of throwing.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.Featured5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedRequest5 implements AmsRequest {

    private Context mContext;
    private String mCmmapId;

    public FeaturedRequest5(Context context) {
        mContext = context;
    }

    @Override
    public String getUrl() {
        // The query carries the device language, the id from setData and the pa value from
        // AmsNetworkHandler, appended to the host AmsSession picks for this path.
        return AmsSession.getAmsRequestHost("api/metadata/layout") + "ams/api/metadata/layout" + "?" + "l=" + PsDeviceInfo.getLanguage(mContext) + "&cmmap_id=" + mCmmapId
            + "&pa=" + AmsNetworkHandler.getPa();
    }

    @Override
    public String getPost() {
        // No body is sent; all parameters travel in the URL.
        return null;
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    public void setData(String cmmapId) {
        mCmmapId = cmmapId;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    public static final class FeaturedResponse5 implements AmsResponse {
        /**
         * Starts true; only parseFrom sets it to false, on empty input or any parsing exception.
         */
        private boolean mIsSuccess = true;
        private List<Featured5> mFeatureds = new ArrayList<Featured5>();

        public List<Featured5> getItemList(){
            return mFeatureds;
        }

        public int getItemCount() {
            return mFeatureds.size();
        }
        
        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public Featured5 getItem(int position) {
            return mFeatureds.get(position);
        }

        /**
         * Items are added one at a time, so after a mid-array failure the earlier items stay in
         * the list while mIsSuccess becomes false.
         */
        public void parseFrom(byte[] JsonData) {
            if (null == JsonData || JsonData.length == 0) {
                this.mIsSuccess = false;
                return;
            }
            // Decodes with the platform default charset.
            String jsonString = new String(JsonData);

            LogHelper.d("response", "FeaturedResponse5.JsonData=" + jsonString);
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element throws ClassCastException, which the catch below turns
                    // into failure.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Featured5 mFeatured = new Featured5();
                    // getString throws when a key is absent, so every object needs all eight
                    // fields.
                    mFeatured.setName(jsonObject.getString("name"));
                    mFeatured.setRemark(jsonObject.getString("remark"));
                    mFeatured.setElementType(jsonObject.getString("elementType"));
                    mFeatured.setId(jsonObject.getString("id"));
                    mFeatured.setLayout(jsonObject.getString("layout"));
                    mFeatured.setCode(jsonObject.getString("code"));
                    mFeatured.setEnName(jsonObject.getString("enName"));
                    mFeatured.setMappingId(jsonObject.getString("mappingId"));
                    this.mFeatureds.add(mFeatured);
                }
            } catch (Exception e) {
                this.mIsSuccess = false;
                return;
            }
        }
    }

}
