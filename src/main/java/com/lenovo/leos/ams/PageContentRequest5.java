/*
 * Builds a request with no body for the page content of one element and parses the reply into a
 * list of PageContent5 entries. setData must supply the element id before getUrl runs, because the
 * id is joined into the URL as is, and a null id would show up as the text "null".
 * PageContentResponse5 reads a top-level JSON array with one object per entry. It exposes the list
 * and an expiry date that defaults to one day after the response object is created.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.PageContent5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageContentRequest5 implements AmsRequest {
	private Context mContext;
	private String eid;
	
	public PageContentRequest5(Context context) {
		mContext = context;
	}

	public void setData(final String eid) {
		this.eid = eid;
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/pagecontent") 
				 + "ams/api/pagecontent?l=" + PsDeviceInfo.getLanguage(mContext) 
				 + "&element_id="+eid
				 + "&pa="+AmsNetworkHandler.getPa();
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
	
	public static final class PageContentResponse5 implements AmsResponse {
		private boolean mIsSuccess = false;
		private List<PageContent5> mPageContents = new ArrayList<PageContent5>();
		/**
		 * 60 * 60 * 1000 * 24 = 86,400,000 ms, so the default expiry is 24 hours after
		 * construction. The product fits in an int, well below 2,147,483,647.
		 */
		private Date expireDate = new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 24 * 1);

		@Override
		public void parseFrom(byte[] data) {
			// Null or empty data marks failure and leaves the list empty.
			if(data==null || data.length==0) {
				mIsSuccess = false;
				return ;
			}
			String JsonData = new String(data);
			LogHelper.d("response","PageContentResponse5.JsonData="+ JsonData);
			try {
				
				// A malformed array or any missing key throws and is caught below, which marks
				// failure. Entries added before the error stay in the list.
				JSONArray jsonArray = new JSONArray(JsonData);
				for (int i = 0; i < jsonArray.length(); i++) {
					// An element that is not a JSON object throws ClassCastException, and the
					// broad Exception catch also handles that case.
					JSONObject jsonObj = (JSONObject) jsonArray.get(i);
					PageContent5 pageContent = new PageContent5();
					pageContent.setId(ToolKit.convertErrorData(jsonObj.getString("id")));
					pageContent.setName(jsonObj.getString("name"));
					pageContent.setEnName(jsonObj.getString("enName"));
					pageContent.setAmsPageElementId(jsonObj.getString("amsPageElementId"));
					pageContent.setAttribute(jsonObj.getString("attribute"));
					pageContent.setAttributeType(ToolKit.convertErrorData(jsonObj.getString("attributeType")));
					pageContent.setCode(jsonObj.getString("code"));
					pageContent.sethBannerPath(jsonObj.getString("hBannerPath"));
					pageContent.setvBannerPath(jsonObj.getString("vBannerPath"));
					pageContent.setIconPath(jsonObj.getString("iconPath"));
					pageContent.setItemType(jsonObj.getString("itemType"));
					pageContent.setRemark(jsonObj.getString("remark"));
					pageContent.setTargetUrl(jsonObj.getString("targetUrl"));
					mPageContents.add(pageContent);
				}
				mIsSuccess = true;
			} catch (Exception e) {
				mIsSuccess = false;
			}
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public List<PageContent5> getItemList() {
			return mPageContents;
		}

		public int getItemCount() {
			return mPageContents.size();
		}

		public PageContent5 getItem(int index) {
			// Valid indexes run from 0 to getItemCount() - 1; any other index throws
			// IndexOutOfBoundsException.
			return mPageContents.get(index);
		}
		
		public Date getExpireDate() {
	        return expireDate;
	    }

	    public void setExpireDate(Date expireDate) {
	        this.expireDate = expireDate;
	    }
	}
	
}
