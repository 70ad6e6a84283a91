/*
 * Fetches the store's app-type metadata for one type value and parses the reply, a JSON array,
 * into AppType5 entries. setData must supply the type before getUrl builds the query. Entries with
 * an empty id or code, or with code yx, are skipped. The response counts as a success only when at
 * least one entry is kept.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppTypeRequest5 implements AmsRequest {

    private Context mContext;
    private String at;

    public AppTypeRequest5(Context context) {
        this.mContext = context;
    }

    @Override
    public String getUrl() {
        String url = AmsSession.getAmsRequestHost("api/metadata/apptype") + "ams/api/metadata/apptype?l=" + PsDeviceInfo.getLanguage(mContext)
                + "&at=" + at + "&pa=" + AmsNetworkHandler.getPa();
        return url;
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

    /**
     * Sets the at query value; without it getUrl writes the text null.
     */
    public void setData(String type){
        this.at = type;
    }

    public static final class AppTypeResponse5 implements AmsResponse
    {

        private List<AppType5> mAppTypes = new ArrayList<AppType5>();

        private boolean mIsSuccess = false;

        // 默认一天后过期
        private Date expireDate = new Date(System.currentTimeMillis() + 86400000L);


        public boolean getIsSuccess()
        {
            return mIsSuccess;
        }

        public AppType5 getItem(int i)
        {
            return mAppTypes.get(i);
        }

        public int getItemCount()
        {
            return mAppTypes.size();
        }

        public List<AppType5> getItemList()
        {
            return mAppTypes;
        }

        @Override
        public void parseFrom(byte[] response)
        {
            // An empty array, or one whose entries are all skipped, leaves mIsSuccess false.
            if (response == null || response.length == 0)
            {
                mIsSuccess = false;
            } else
            {
                String jsonData = new String(response);
                LogHelper.d("response", "AppTypeResponse5.JsonData=" + jsonData);
                try
                {
                    JSONArray array = new JSONArray(jsonData);
                    for (int i = 0; i < array.length(); i++)
                    {
                        // Every element must be an object with id and code; a failed cast or a
                        // missing key is caught below.
                        JSONObject apptypeObj = (JSONObject) array.get(i);

                        String id = apptypeObj.getString("id");
                        String code = apptypeObj.getString("code");
                        if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(code) && !"yx".equals(code)){
                            AppType5 appType = new AppType5(id, code);
                            // Once an entry is kept, it also needs name, enName, remark, iconPath
                            // and hasChild; a missing one ends parsing.
                            appType.setName(apptypeObj.getString("name"));
                            appType.setEnName(apptypeObj.getString("enName"));
                            appType.setRemark(apptypeObj.getString("remark"));
                            appType.setIconPath(apptypeObj.getString("iconPath"));
                            appType.setHasChild(apptypeObj.getBoolean("hasChild"));
                            mAppTypes.add(appType);
                            mIsSuccess = true;
                        }

                    }
                } catch (Exception e)
                {
                    // Any exception resets the flag to false, yet types added before it stay in
                    // the list. The default expiry above is 86,400,000 ms, that is 24 × 3600 ×
                    // 1000.
                    mIsSuccess = false;
                }

            }
        }

        public void setExpireDate(Date date) {
            expireDate = date;
        }

        public Date getExpireDate() {
            return expireDate;
        }

    }
}
