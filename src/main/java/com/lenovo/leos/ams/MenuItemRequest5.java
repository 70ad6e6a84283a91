/*
 * Requests the menu category list for a given at_id and parses the reply into MenuItem5 entries.
 * getUrl builds a query from the device language, the at_id given through setData and the pa value
 * from AmsNetworkHandler. The request sends no body and uses http mode 0. MenuItemResponse5 fills
 * a list from the returned JSON array and carries a success flag and an expiry date.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取菜单分类列表
 */
public class MenuItemRequest5 implements AmsRequest {

    private Context mContext;
    private String mAtId;

    public MenuItemRequest5(Context mContext) {
        this.mContext = mContext;
    }           

    /**
     * Call this before getUrl. Otherwise mAtId is null and string concatenation puts the text
     * "null" into the at_id parameter.
     */
    public void setData(String atId){
        this.mAtId = atId;    	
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
        StringBuffer url = new StringBuffer();
        url.append(AmsSession.getAmsRequestHost("api/metadata/menuitem"));
        // Example result: host + "ams/api/metadata/menuitem?l=<language>&at_id=<atId>&pa=<pa>".
        url.append("ams/api/metadata/menuitem?l="+PsDeviceInfo.getLanguage(mContext));
        url.append("&at_id="+mAtId);
        url.append("&pa="+AmsNetworkHandler.getPa());
        return url.toString();
    }

    /*
     * 返回参数
     */
    public static final class MenuItemResponse5 implements AmsResponse {
        private boolean mIsSuccess = false;
        private List<MenuItem5> mMenuItems = new ArrayList<MenuItem5>();
        /**
         * Defaults to 24 hours after the response object is created: 1000*60*60*24 = 86,400,000
         * ms. This fits in an int before it is added to the long timestamp.
         */
        private Date expireDate = new Date(System.currentTimeMillis()+1000*60*60*24);


        public Date getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(Date expireDate) {
            this.expireDate = expireDate;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }
        
        public int getItemCount() {
            return mMenuItems.size();
        }

        /**
         * Throws IndexOutOfBoundsException for any index outside 0 to getItemCount()-1.
         */
        public MenuItem5 getItem(int index) {
            return mMenuItems.get(index);
        }
        
        /**
         * Returns the internal list itself, so any change the caller makes also changes this
         * response.
         */
        public List<MenuItem5> getItemList(){
        	return mMenuItems;
        }
        
        @Override
        public void parseFrom(byte[] data) {
           
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            String JsonData = new String(data);
            LogHelper.d("response", "MenuItemResponse5.JsonData="+JsonData);
            // Any exception, such as a missing key or an element that is not an object, marks the
            // parse as failed. Items added before the failure stay in mMenuItems.
            try {
                JSONArray array = new JSONArray(JsonData);
                // Each array element must be an object holding all eight keys read below;
                // getString throws if one of them is absent.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject info = (JSONObject) array.get(i);
                    MenuItem5 mi = new MenuItem5();
                    mi.setCmmapId(info.getString("cmmap_id"));
                    mi.setCode(info.getString("code"));
                    mi.setEnName(info.getString("enName"));
                    mi.setIconPath(info.getString("iconPath"));
                    mi.setId(info.getString("id"));
                    mi.setName(info.getString("name"));
                    mi.setRemark(info.getString("remark"));
                    mi.setBannerPath(info.getString("bannerPath"));
                    // The list is not cleared first, so a second call to parseFrom appends to the
                    // earlier items.
                    mMenuItems.add(mi);
                }
                mIsSuccess = true;
            } catch (Exception e) {
                mIsSuccess = false;
            }
        }
    }
}
