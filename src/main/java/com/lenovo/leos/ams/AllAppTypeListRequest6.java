/*
 * Requests the store's full app-type catalogue and parses it into a three-level tree of
 * VisitedCategory objects: top-level types, their sub-categories, and tag entries under each
 * sub-category. The request carries only the language and pa parameters. Each tag gets its own
 * target URL, derived from its sub-category's URL with the tagid query parameter set to the tag's
 * id. The response reports success only when the whole array parses, and it sets an expiry one day
 * after it is constructed.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.net.Uri;

import com.lenovo.leos.appstore.datacenter.db.entity.VisitedCategory;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAppTypeListRequest6 implements AmsRequest{

	private Context mContext;
	
	public AllAppTypeListRequest6(Context context) {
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
		return AmsSession.getAmsRequestHost("api/allapptypes") 
	            + "ams/api/allapptypes" 
	            + "?l=" + PsDeviceInfo.getLanguage(mContext)		
	            + "&pa=" + AmsNetworkHandler.getPa();
	}

	public static final class AllAppTypeListResponse6 implements AmsResponse{

		@Override
		public void parseFrom(byte[] data) {
			
			if(data == null || data.length == 0){
				mIsSuccess = false;
				return;
			}
			
			String jsonData = new String(data);
			LogHelper.dLstr("response", "AllAppTypeListResponse6.JsonData=" + jsonData);
			
			try {
				JSONArray result = new JSONArray(jsonData);
				
				// Each parse replaces the list with a fresh one. If an entry later throws, the
				// partly filled list is still returned by getItemList while getIsSuccess reports
				// false.
				mCategories = new ArrayList<VisitedCategory>();
				
				int total = result.length();
				
				for (int i = 0; i < total; i++) {
					JSONObject app_obj = (JSONObject)result.get(i);
					VisitedCategory temp = new VisitedCategory();
					temp.setId(app_obj.optString("id", ""));
					temp.setName(app_obj.optString("name", ""));
					temp.setCategoryType(app_obj.optString("type", ""));
					temp.setCode(app_obj.optString("code", ""));
					temp.setTypeLevel(VisitedCategory.TYPE_LEVEL_FIRST);
					
					// setAllSubVisitedCategories is not called for a type that has no subs array.
					JSONArray subs = app_obj.optJSONArray("subs");
					
					if (subs != null) {
						
						List<VisitedCategory> subList = new ArrayList<VisitedCategory>();
						int subTotal = subs.length();
						
						for (int j = 0; j < subTotal; j++) {
							
							JSONObject sub_obj = (JSONObject) subs.get(j);
							VisitedCategory subCategory = new VisitedCategory();
							
							subCategory.setParent(temp);
							subCategory.setTypeLevel(VisitedCategory.TYPE_LEVEL_SECOND);
							subCategory.setId(sub_obj.optString("id", ""));
							subCategory.setName(sub_obj.optString("name", ""));
							subCategory.setCategoryType(sub_obj.optString("type", ""));
							subCategory.setCode(sub_obj.optString("code", ""));
							subCategory.setDetail(sub_obj.optString("desc", ""));
							String targetUrl = sub_obj.optString("targeturl", "");
							subCategory.setTargetUrl(targetUrl);
							
							// Only the first icon whose bizType is 1 is used. If none matches, the
							// icon path is left unset.
							JSONArray icons = sub_obj.optJSONArray("icons");
							if (icons != null && icons.length() > 0) {
								for (int k = 0; k < icons.length(); k++) {
                                    JSONObject item = icons.getJSONObject(k);
                                    if (1 == item.optInt("bizType", 0)) {
                                    	subCategory.setIconPath(item.optString("url", ""));
                                        break;
                                    }
                                }
							}
							
							// Each tag becomes a third-level node that is linked to its
							// sub-category and copies the sub-category's type.
							JSONArray tags = sub_obj.optJSONArray("tags");
							if (tags != null && tags.length() > 0) {
								
								int tlength = tags.length();
								for (int t = 0; t < tlength; t++) {
									VisitedCategory tagGroup = new VisitedCategory();
									tagGroup.setTypeLevel(VisitedCategory.TYPE_LEVEL_THIRD);
									tagGroup.setParent(subCategory);
									
									JSONObject tag = tags.getJSONObject(t);
									tagGroup.setId(tag.optString("id"));
									tagGroup.setCode(tag.optString("code"));
									tagGroup.setName(tag.optString("name"));
									
									String url = null;
									Uri uri = Uri.parse(targetUrl);
									String tagIdValue = uri.getQueryParameter("tagid");

									// Without a tagid parameter, the tag id is appended, so
									// "list?c=5" becomes "list?c=5&tagid=7".
									if (tagIdValue == null) {
										url = targetUrl + "&tagid=" + tagGroup.getId(); 
									} else {
										// With an existing tagid, the code finds "&tagid=" or,
										// failing that, "?tagid=". It takes the text up to the
										// next "&" or the end of the string and swaps in the new
										// value, keeping the same separator. For
										// "list?c=5&tagid=3&p=1" the segment "&tagid=3" becomes
										// "&tagid=7", and "list?tagid=3" becomes "list?tagid=7".
										int startIndex = targetUrl.indexOf("&tagid=");
										String tagPrefix = startIndex == -1 ? "?tagid=" : "&tagid=";
										// tagid may be the first query parameter
										if (startIndex == -1) {
											startIndex = targetUrl.indexOf("?tagid=");
										}
										int stopIndex = targetUrl.indexOf("&", startIndex + 1);
										if (stopIndex == -1) {
											stopIndex = targetUrl.length();
										}
										// String.replace substitutes every occurrence of the found
										// segment, not only the first.
										url = targetUrl.replace(targetUrl.substring(startIndex, stopIndex), tagPrefix + tagGroup.getId());
									}
									tagGroup.setTargetUrl(url);
									tagGroup.setCategoryType(subCategory.getCategoryType());
									// The tag is added straight to the list returned by the getter
									// rather than through a setter.
									subCategory.getAllSubVisitedCategories().add(tagGroup); //TAG
								}
							}
							subList.add(subCategory);
						}
						temp.setAllSubVisitedCategories(subList);
					}
					mCategories.add(temp);
				}
				mIsSuccess = true;
			} catch (Exception e) {
				LogHelper.w("response","",e);
				mIsSuccess = false;
			}
		}
		
		private List<VisitedCategory> mCategories = new ArrayList<VisitedCategory>();
		
		private boolean mIsSuccess ;
		
		private Date expireDate;
		
		public AllAppTypeListResponse6(){
			mIsSuccess = false;
			
			// 24*60*60*1000 is 86,400,000 ms, so the default expiry is one day after the response
			// is created. setExpireDate can override it.
			expireDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
		}
		
		public List<VisitedCategory> getItemList(){
			return mCategories;
		}
		
	    public int getItemCount(){
	        return mCategories.size();
	    }
	    
	    public VisitedCategory getItem(int index){
	        return mCategories.get(index);
	    }
	    
	    public boolean getIsSuccess(){
	        return mIsSuccess;
	    }
	    
	    public Date getExpireDate(){
	        return expireDate;
	    }
	    
	    public void setExpireDate(Date expireDate){
	        this.expireDate = expireDate;
	    }
	}
}
