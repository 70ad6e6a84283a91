/*
 * Builds the request URL for the typeapps endpoint from values stored by setData, and parses the
 * JSON reply into tag menu items with their banners plus an optional nested app list. Call setData
 * before getUrl, or the query carries null ids, false and zeros. The response reports success only
 * when the whole body has been read without an exception. Because mMenus is never cleared, any
 * tags added before a failure stay in the list even though the success flag is false.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.TagMenuItem;
import com.lenovo.leos.appstore.datacenter.db.entity.TagMenuItemBanner;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdPageContentRequest implements AmsRequest {
    private static final String TAG = "ThirdContainerPageContentRequest";

    private String atId;
    private boolean withtags;
    private String tagid;
    private int startIndex;
    /**
     * Unlike the other fields, this one has package access, so other classes in the package can
     * read or change the count directly.
     */
    int queryCount;
    private Context mContext;
    
    public ThirdPageContentRequest(Context context) {
        this.mContext = context;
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
        // Values are appended as they stand, with no URL encoding, so atId and tagid must already
        // be valid in a query string; a field that was never set appears as the text null.
        StringBuffer sb = new StringBuffer(AmsSession.getAmsRequestHost());
        sb.append("ams/api/typeapps");
        sb.append("?l=").append(PsDeviceInfo.getLanguage(mContext));
        sb.append("&typeid=").append(atId);
        // A boolean is appended as the literal text true or false.
        sb.append("&withtags=").append(withtags);
        sb.append("&tagid=").append(tagid);
        // si and c page through results; for example setData(id, false, tag, 20, 10) produces
        // &si=20&c=10.
        sb.append("&si=").append(startIndex);
        sb.append("&c=").append(queryCount);
        sb.append("&vc=").append(Tool.getAppStoreVersionCode(mContext));
        sb.append("&pa=").append(AmsNetworkHandler.getPa());
        return sb.toString();
	}
    
    public void setData(String atId, boolean withtags, String tagid, int startIndex, int queryCount) {
    	this.atId = atId;
		this.withtags = withtags;
		this.tagid = tagid;
    	this.startIndex = startIndex;
    	this.queryCount = queryCount;
    }

    public final static class ThirdPageContentResponse implements AmsResponse {
    	AppListRequest5.AppListResponse5 mAppListResponse;
    	protected String id;
    	protected String code;
    	/**
    	 * The list starts empty and only grows; parsing twice into the same instance appends the
    	 * second set of tags after the first.
    	 */
    	protected List<TagMenuItem> mMenus = new ArrayList<TagMenuItem>();
    	protected boolean mIsSuccess = false;
    	
        // the client side expires the client cache in a day
        private Date expireDate = new Date(System.currentTimeMillis() + 1000L
                * 60 * 60 * 24);
    	
		@Override
		public void parseFrom(byte[] data) {
			// An empty or missing body only clears the flag; the id, code and menus keep their
			// earlier values.
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			// Decodes with the platform default charset.
			String jsonData = new String(data);
			LogHelper.d(TAG, "ThirdPageContentResponse.JsonData=" + jsonData);
			try {
				JSONObject obj = new JSONObject(jsonData);
				this.id	= obj.optString("id");
                // code is required because getString throws when the key is absent, which ends in
                // the catch as a failure; a missing id only yields an empty string.
                this.code = obj.getString("code");
				if (obj.has("tags")) {
					JSONArray menuArr = obj.getJSONArray("tags");
					for (int n = 0; n < menuArr.length(); n++) {
						// A tags element that is not an object throws ClassCastException, which
						// the general catch also turns into a failure.
						JSONObject tagOBJ = (JSONObject) menuArr.get(n);
						TagMenuItem item = new TagMenuItem();
						item.setName(tagOBJ.getString("name"));
						item.setCode(tagOBJ.getString("code"));
						item.setId(tagOBJ.getString("id"));
						JSONArray appbanners = tagOBJ.optJSONArray("banners");
						if (appbanners != null) {
							for (int i = 0; i < appbanners.length(); i++) {
								JSONObject bannerJson = appbanners.getJSONObject(i);
								TagMenuItemBanner tagMenuItemBanner = new TagMenuItemBanner();
								// Banner fields are optional: a missing adId becomes 0 and missing
								// strings become empty.
								tagMenuItemBanner.setAdId(bannerJson.optInt("adId"));
								tagMenuItemBanner.setAdName(bannerJson.optString("adName"));
								tagMenuItemBanner.setImgPath(bannerJson.optString("imgPath"));
								tagMenuItemBanner.setTargetUrl(bannerJson.optString("targetUrl"));
                                // Only banners whose target URL passes LeAppStoreUtil.checkSchema
                                // are attached; the rest are dropped without any notice.
                                if (LeAppStoreUtil.checkSchema(tagMenuItemBanner.getTargetUrl())){
                                    item.addBannerToList(tagMenuItemBanner);
                                }
							}
						}
		                // A tag is added even when it has no banners or all of its banners were
		                // rejected.
		                mMenus.add(item);
					}
				}
				if (obj.has("applist")) {
					JSONObject appListJSONObj = obj
							.getJSONObject("applist");
					// If applist is absent, mAppListResponse keeps its previous value, which is
					// null on a fresh response.
					AppListRequest5.AppListResponse5 appListResponse = new AppListRequest5.AppListResponse5();
					appListResponse.parseFrom(appListJSONObj);
					mAppListResponse = appListResponse;
				}
				// Reached only when every step above has succeeded.
				mIsSuccess = true;
			} catch (Exception e) {
				mIsSuccess = false;
				LogHelper.e(TAG, "", e);
			}
		}

		public void setExpireDate(Date expireDate) {
			this.expireDate = expireDate;
		}

		/**
		 * Unless replaced, this is creation time plus 86,400,000 ms (1000 × 60 × 60 × 24), counted
		 * from construction, not from parsing.
		 */
		public Date getExpireDate() {
			return expireDate;
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public List<TagMenuItem> getItemList() {
			return mMenus;
		}

		public int getItemCount() {
			return mMenus.size();
		}

		public TagMenuItem getItem(int index) {
			// Throws IndexOutOfBoundsException for an index outside 0 to getItemCount() minus 1.
			return mMenus.get(index);
		}

		public AppListRequest5.AppListResponse5 getAppListResponse() {
			return mAppListResponse;
		}

		/**
		 * Lets a caller override the flag that parseFrom set.
		 */
		public void setSuccess(boolean isSuccess) {
			this.mIsSuccess = isSuccess;
		}

		public void setAppListResponse(
				AppListRequest5.AppListResponse5 appListResponse) {
			this.mAppListResponse = appListResponse;
		}

		public String getAppTypeId() {
			return id;
		}

		public String getAppTypeCode() {
			return code;
		}
	}

}
