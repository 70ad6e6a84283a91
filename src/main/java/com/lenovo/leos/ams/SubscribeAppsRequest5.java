/*
 * Pages through the user's subscribed apps. setData records a start index and page size, getUrl
 * sends them as si and c along with the language and pa, and the nested response turns the "apps"
 * array into SubscribeAppEntity items. Paging and success flags live in the shared
 * SubscribeEntityResponse base, which this response fills from "endpage" and the outcome of the
 * parse.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.data.SubscribeAppEntity;
import com.lenovo.leos.appstore.data.SubscribeEntity;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeAppsRequest5 implements AmsRequest {
	final static String TAG = "SubscribeAppsRequest5";

	private int mStartIndex;
	private int mCount;
	private Context mContext;

	public SubscribeAppsRequest5(Context c) {
		this.mContext = c;
	}

	@Override
	public String getUrl() {
        StringBuilder sb=new StringBuilder();
        sb.append(AmsSession.getAmsRequestHost("api/mysubscribeapp")).append("ams/api/mysubscribeapp")
        .append("?l=").append(PsDeviceInfo.getLanguage(mContext))
        .append("&si=").append(mStartIndex)
        .append("&c=").append(mCount)
        .append("&pa=").append(AmsNetworkHandler.getPa());
		return sb.toString();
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
	public int getHttpMode() {
		return 0;
	}
	
	/**
	 * Should run before getUrl; otherwise both values stay 0.
	 */
	public void setData(int startIndex, int count) {
		mStartIndex=startIndex;
		mCount=count;
	}

	public static final class SubscribeAppsResponse5 extends SubscribeEntityResponse {
		/**
		 * Final, so the getters always expose this same list, which grows only through parseFrom.
		 */
		private final List<SubscribeEntity> list = new ArrayList<SubscribeEntity>();
		
		@Override
		public boolean isEmpty() {
			return list.isEmpty();
		}
		
		@Override
		public int getItemCount() {
			return list.size();
		}
		
		@Override
		public List<SubscribeEntity> getItemList() {
			return list;
		}
		
        @Override
		public void parseFrom(byte[] b) {
        	JSONArray jsonArray;

        	// A null or empty body counts as a failed fetch, leaving the list empty and mFinish
        	// false.
        	if(b == null || b.length == 0){
        		mSuccess = false;
        		return;
        	}
        	String jsonData=new String(b);
        	LogHelper.d("response", "SubscribeAppResponse5.JsonData=" + jsonData);
            try {
            	JSONObject jsonObject = new JSONObject(jsonData);
    			if(jsonObject.has("endpage")) {
    				// endpage 0 marks the last page; when endpage is absent, paging stays open.
    				mFinish = (jsonObject.getInt("endpage") != 0) ? false : true;
    			} else {
    				mFinish = false;
    			}
            	
				// A missing "apps" array still counts as success, with no items.
				jsonArray = jsonObject.optJSONArray("apps");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element must be a JSON object. Anything else throws, and the catch
						// marks failure while keeping items already added.
						JSONObject obj = (JSONObject) jsonArray.get(i);
						// The package name becomes the entity's key; optString gives an empty
						// string when it is missing, and the other fields default the same way.
						String pn = obj.optString("pn");
						
						SubscribeAppEntity subscribeItem = new SubscribeAppEntity(pn);
						
						subscribeItem.setIcon(obj.optString("icon"));  //图标地址
						subscribeItem.setTitle(obj.optString("title"));  //标题名称
						subscribeItem.setUrl(obj.optString("url"));  //跳转地址
						subscribeItem.setDesc(obj.optString("desc"));  //备注
						
						list.add(subscribeItem);
					}
				}

	    		mSuccess=true;
            }
            catch (Exception e) {
                LogHelper.e(TAG, "", e);
                mSuccess=false;
            }
        }
		
	}

}
