/*
 * Describes the store's about-page request and parses its reply. AboutRequest5 supplies a URL
 * carrying the language, the store version code and the pa value, with no post body.
 * AboutResponse5.parseFrom reads a productionMessage object of contact fields and a designers
 * array into Designer5 objects. It reports the outcome through getIsSuccess.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.Designer5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutRequest5 implements AmsRequest {

	private Context mContext;

    public AboutRequest5(Context context) {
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
    	// Query values are appended as they come, without URL encoding.
    	String url=AmsSession.getAmsRequestHost("api/introduction")+
                "ams/api/introduction?" +
                "l="+ PsDeviceInfo.getLanguage(mContext)+
                "&vc="+Tool.getAppStoreVersionCode(mContext)+
                "&pa="+AmsNetworkHandler.getPa();
    	return url;
    }
    
    public void setData(){
    	
    }

    /**
     * Holds the parsed contact details, the designer list and an expiry time; every getter returns
     * what the last parseFrom or setter left.
     */
    public static final class AboutResponse5 implements AmsResponse{
    	private ArrayList<Designer5> mDesigners;
    	private String webSiteUrl;
    	private String fansQqGroup;
    	private String serviceQq;
    	private String serviceWeixin;
    	private String tencentWeibo;
    	private String sinaWeibo;
    	private String email;
    	private boolean mIsSuccess;

        private Date expireDate;
        
        public AboutResponse5(){
        	mIsSuccess =false;
        	mDesigners=new ArrayList<Designer5>();
            // Expiry defaults to one day after construction: 1000 * 60 * 60 * 24 = 86,400,000
            // milliseconds.
            this.expireDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
        }
        
		@Override
		public void parseFrom(byte[] data) {
			if(data == null || data.length == 0) {
				mIsSuccess =false;
				return ;
			}
			// Decodes with the platform default charset.
			String strData=new String(data);
			LogHelper.d("response","AboutResponse5.JsonData="+strData);
			try {
				JSONObject jsonObject=new JSONObject(strData);	
				if(!jsonObject.has("productionMessage")){
					mIsSuccess =false;
					return;
				}
				JSONObject objMessage = jsonObject.getJSONObject("productionMessage");
				email=objMessage.getString("email");
				fansQqGroup =objMessage.getString("fansQqGroup");
				serviceQq = objMessage.getString("serviceQq");
				serviceWeixin = objMessage.getString("serviceWeixin");
				sinaWeibo = objMessage.getString("sinaWeibo");
				tencentWeibo = objMessage.getString("tencentWeibo");
				webSiteUrl = objMessage.getString("webSiteUrl");
	
				JSONArray listDesigner = jsonObject.getJSONArray("designers");
	            // An empty designers array skips the loop and still reaches success.
	            if(listDesigner.length()!= 0){
					for(int i =0;i<listDesigner.length();i++){
						JSONObject jsonDesigner = listDesigner.getJSONObject(i);
						Designer5 objDesigner = new Designer5();
						objDesigner.setEmail(jsonDesigner.getString("email"));
						objDesigner.setIconPath(jsonDesigner.getString("iconPath"));
						objDesigner.setName(jsonDesigner.getString("name"));
						objDesigner.setRole(jsonDesigner.getString("role"));
						objDesigner.setWeibo(jsonDesigner.getString("weibo"));
						mDesigners.add(objDesigner);
					}
				}
				mIsSuccess =true;
			} catch (JSONException e) {
					mIsSuccess =false;
			}
		}
		
		public int getDesignersCount(){
			return mDesigners.size();
		}
		/**
		 * Throws IndexOutOfBoundsException for a position outside 0 to getDesignersCount() - 1.
		 */
		public Designer5 getDesigner(int position){
			return mDesigners.get(position);
		}
		/**
		 * Returns the internal list itself, so changes made by the caller show up in later
		 * getters.
		 */
		public ArrayList<Designer5> getDesignersList(){
			return mDesigners;
		}

	    public boolean getIsSuccess() {
	        return mIsSuccess;
	    }

	    public Date getExpireDate() {
	        return expireDate;
	    }

		public String getWebSiteUrl() {
			return webSiteUrl;
		}
		public String getServiceWeixin() {
			// Only this getter maps null to an empty string; the other contact getters return null
			// until a parse or setter fills them.
			return serviceWeixin == null ? "" : serviceWeixin;
		}

		public String getServiceQq() {
			return serviceQq;
		}

		public String getTencentWeibo() {
			return tencentWeibo;
		}

		public String getSinaWeibo() {
			return sinaWeibo;
		}

		public String getEmail() {
			return email;
		}

		public String getFansQqGroup() {
			return fansQqGroup;
		}
		public void setWebSiteUrl(String webSiteUrl) {
			this.webSiteUrl = webSiteUrl;
		}

		public void setServiceQq(String serviceQq) {
			this.serviceQq = serviceQq;
		}

		public void setTencentWeibo(String tencentWeibo) {
			this.tencentWeibo = tencentWeibo;
		}

		public void setSinaWeibo(String sinaWeibo) {
			this.sinaWeibo = sinaWeibo;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setFansQqGroup(String fansQqGroup) {
			this.fansQqGroup = fansQqGroup;
		}
		public void setServiceWeixin(String fansweixinGroup) {
			this.serviceWeixin = fansweixinGroup;
		}
		public void setExpireDate(Date date) {
			this.expireDate = date;
		}
    }
}
