/*
 * Requests the page layout for one app type, identified by the at_id set through setData, and
 * parses it into menus, their featured elements and each element's content items. Parsing writes
 * into fields declared by AllPageContentResponse: the app type id and code, the menu list and the
 * success flag. Each menu holds a list of Featured5 elements, and each element holds a list of
 * PageContent5 items. Every item is also tagged with the page's app type code.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.Featured5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.db.entity.PageContent5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPageContentRequest5 implements IAllPageContentRequest{

	private Context mContext;
	private String atId;
	
	public AllPageContentRequest5(Context context) {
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
		// Unlike the other requests here, the host is looked up without a path argument.
		return AmsSession.getAmsRequestHost() 
	            +  "ams/api/allpagecontents" 
	            + "?l=" + PsDeviceInfo.getLanguage(mContext)			
	            + "&at_id=" + atId
	            + "&pa=" + AmsNetworkHandler.getPa();
	}

	/**
	 * Stores the app type id that is sent as at_id. Call it before getUrl.
	 */
	@Override
	public void setData(String atId){
		this.atId = atId;
	}

	public static final class AllPageContentResponse5 extends AllPageContentResponse{


		@Override
		public void parseFrom(byte[] data) {
			
			if(data == null || data.length == 0){
				mIsSuccess = false;
				return;
			}
			
			String jsonData = new String(data);
			LogHelper.d("response", "AllPageContentResponse5.JsonData=" + jsonData);
			
			try {
				JSONObject mainJson = new JSONObject(jsonData);
				
				// appTypeId is read as an int and kept as its decimal string.
				appTypeId = String.valueOf(mainJson.getInt("appTypeId"));
				
				appTypeCode = mainJson.getString("appTypeCode");
				
				JSONArray menus = mainJson.getJSONArray("menus");

				int length = menus.length();

				for (int i = 0; i < length; i++) {
					JSONObject menus_obj = (JSONObject)menus.get(i);

					JSONObject menu_obj = menus_obj.getJSONObject("menu");

					MenuItem5 temp = new MenuItem5();
					temp.setCode(menu_obj.getString("code"));
					temp.setIconPath(menu_obj.getString("iconPath"));
					temp.setName(menu_obj.getString("name"));
					// defaultMenu is read as an int and stored as the menu's default order.
					temp.setDefaultMenuOrder(menu_obj.getInt("defaultMenu"));
					//orderNum字段可能不返回，因此判断一下
					if (menu_obj.has("orderNum")) {
						int orderNum = menu_obj.getInt("orderNum");
						temp.setOrderNum(orderNum);
					}
					
					List<Featured5> mElements = new ArrayList<Featured5>();
					
					JSONArray elements = menus_obj.getJSONArray("elements");
					int len = elements.length();
					
					for (int j = 0; j < len; j++) {
						JSONObject elements_obj = (JSONObject)elements.get(j);
						
						Featured5 featured = new Featured5();
						
						JSONObject element_obj = elements_obj.getJSONObject("element");

						featured.setName(element_obj.getString("name"));
						featured.setElementType(element_obj.getString("elementType"));
						featured.setLayout(element_obj.getString("layout"));
						featured.setCode(element_obj.getString("code"));

						List<PageContent5> mContents = new ArrayList<PageContent5>();
						
						// The key is read with a capital C, so an array named "contents" would
						// fail the parse.
						JSONArray contents = elements_obj.getJSONArray("Contents");
						int len2 = contents.length();

						for (int k = 0; k < len2; k++) {
							JSONObject contents_obj = (JSONObject)contents.get(k);

							PageContent5 app = new PageContent5();
							// id and attributeType pass through ToolKit.convertErrorData before
							// they are stored. The other fields are stored as read.
							app.setId(ToolKit.convertErrorData(contents_obj.getString("id")));
							app.setName(contents_obj.getString("name"));
							app.setEnName(contents_obj.getString("enName"));
							app.setAmsPageElementId(contents_obj.getString("amsPageElementId"));
							app.setAttribute(contents_obj.getString("attribute"));
							app.setAttributeType(ToolKit.convertErrorData(contents_obj.getString("attributeType")));
							app.setLayout(contents_obj.getString("layout"));
							app.setCode(contents_obj.getString("code"));
							app.sethBannerPath(contents_obj.getString("hBannerPath"));
							app.setvBannerPath(contents_obj.getString("vBannerPath"));
							app.setIconPath(contents_obj.getString("iconPath"));
							app.setItemType(contents_obj.getString("itemType"));
							app.setRemark(contents_obj.getString("remark"));
							app.setTargetUrl(contents_obj.getString("targetUrl"));
							// Each content item copies the page-level appTypeCode, so that code
							// must be read before the menus loop.
							app.setAppTypeCode(appTypeCode);
							mContents.add(app);
						}
						featured.setContents(mContents);
						mElements.add(featured);
					}
					temp.setFeaturdList(mElements);
					// Menus are appended to the inherited mMenus once complete. A later exception
					// leaves them in place while mIsSuccess is set false.
					mMenus.add(temp);
				}
				// Success is set only after every menu, element and content item parses, because
				// any missing required key throws into the catch below.
				mIsSuccess = true;
			} catch (Exception e) {
				mIsSuccess = false;
			}
		}
	}
}
