/*
 * Requests a redirect page by cmmap_id through a URL with no request body, and parses the reply
 * into category types and menus. The caller sets the id with setData before getUrl runs. The
 * response reads typeName and subTypeList into AppType5 entries. It then walks contents.menus,
 * each menu's elements and each element's Contents to build a tree of MenuItem5, Featured5 and
 * PageContent5 objects. Any exception during parsing marks the response as failed.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.datacenter.db.entity.Featured5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.db.entity.PageContent5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedirectContentRequest5 implements AmsRequest {
	private Context mContext;
	/**
	 * Set only by setData; if that is never called, StringBuilder appends the text "null" as the
	 * cmmap_id value.
	 */
	private String cmmapId;

	public RedirectContentRequest5(Context context) {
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
		return new StringBuilder().
				append(AmsSession.getAmsRequestHost("api/redirectpagecontents")).
				append("ams/api/redirectpagecontents?l=").
				append(PsDeviceInfo.getLanguage(mContext)).
				append("&cmmap_id=").
				append(cmmapId).
				append("&pa=").
				append(AmsNetworkHandler.getPa()).
				toString();
	}

	/**
	 * Must run before getUrl, which reads the id each time it builds the URL.
	 */
	public void setData(String cmmapId) {
		this.cmmapId = cmmapId;
	}

	/**
	 * Getters hand out the live lists and setters replace them, so callers share state with this
	 * object rather than receiving copies.
	 */
	public final static class RedirectContentResponse5 implements AmsResponse {
		private ArrayList<AppType5> mAppTypes = new ArrayList<AppType5>();
		private List<MenuItem5> mMenus = new ArrayList<MenuItem5>();
		private String menuName;
		private String typeName;
		private String appTypeCode;
		private String appTypeId;
		private boolean mIsSuccess = false;
		/**
		 * Defaults to one day after the response object is created: 3600 * 24 * 1000 = 86,400,000
		 * ms, which fits in int arithmetic. setExpireDate can override it.
		 */
		private Date expireDate = new Date(System.currentTimeMillis() + 3600 * 24 * 1000);

		public String getAppTypeCode() {
			return appTypeCode;
		}

		public String getAppTypeId() {
			return appTypeId;
		}

		public ArrayList<AppType5> getAppTypes() {
			return mAppTypes;
		}

		public Date getExpireDate() {
			return expireDate;
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public String getMenuName() {
			return menuName;
		}

		public List<MenuItem5> getMenus() {
			return mMenus;
		}

		public String getTypeName() {
			return typeName;
		}

		/**
		 * Every key read with getString, getJSONObject, getInt or getBoolean is required. A
		 * missing one throws, the catch sets mIsSuccess to false, and entries added before the
		 * throw stay in mAppTypes and mMenus.
		 */
		public void parseFrom(byte[] data) {
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			try {
				String strResult = new String(data);
				LogHelper.d("response", "RedirectContentResponse5.JsonData=" + strResult);
				JSONObject json = new JSONObject(strResult);
				typeName = json.getString("typeName");
				JSONObject subTypeList = json.getJSONObject("subTypeList");
				menuName = subTypeList.getString("menuName");
				JSONArray dataList = subTypeList.getJSONArray("data");
				for (int index = 0; index < dataList.length(); index++) {
					JSONObject item = (JSONObject) dataList.get(index);
					String id = item.getString("id");
					String code = item.getString("code");

					// Types lacking an id or a code are skipped instead of failing the parse,
					// since AppType5 is constructed from both values.
					if (TextUtils.isEmpty(id) || TextUtils.isEmpty(code)) {
						continue;
					}
					AppType5 appType = new AppType5(id, code);
					appType.setName(item.getString("name"));
					appType.setEnName(item.getString("enName"));
					appType.setRemark(item.getString("remark"));
					appType.setIconPath(item.getString("iconPath"));
					appType.setHasChild(item.getBoolean("hasChild"));
					mAppTypes.add(appType);
				}
				JSONObject contents = json.getJSONObject("contents");
				// getInt accepts a number or a numeric string, and the result is stored as its
				// decimal string, so 42 becomes "42".
				appTypeId = String.valueOf(contents.getInt("appTypeId"));
				appTypeCode = contents.getString("appTypeCode");

				Featured5 featured_item;
				PageContent5 content_item;
				JSONArray menus = contents.getJSONArray("menus");
				for (int i = 0; i < menus.length(); i++) {
					JSONObject obj = (JSONObject) menus.get(i);
					JSONObject menu = obj.getJSONObject("menu");
					MenuItem5 menu_item = new MenuItem5();
					menu_item.setCode(menu.getString("code"));
					menu_item.setIconPath(menu.getString("iconPath"));
					menu_item.setName(menu.getString("name"));
					menu_item.setDefaultMenuOrder(menu.getInt("defaultMenu"));
					List<Featured5> menu_itemFeatures = new ArrayList<Featured5>();
					// The elements array is fetched now, because obj is reused below for each
					// element wrapper and then for each content item.
					JSONArray menu_itemElements = obj.getJSONArray("elements");

					for (int j = 0; j < menu_itemElements.length(); j++) {
						featured_item = new Featured5();
						obj = (JSONObject) menu_itemElements.get(j);
						JSONObject element = obj.getJSONObject("element");
						featured_item.setName(element.getString("name"));
						featured_item.setElementType(element.getString("elementType"));
						featured_item.setLayout(element.getString("layout"));
						featured_item.setCode(element.getString("code"));
						List<PageContent5> featureItemContents = new ArrayList<PageContent5>();
						// "Contents", capitalized, is read from the element wrapper before the
						// inner loop overwrites obj with content items. Reading it later would hit
						// the wrong object.
						JSONArray contentArray = obj.getJSONArray("Contents");
						for (int k = 0; k < contentArray.length(); k++) {
							obj = (JSONObject) contentArray.get(k);
							content_item = new PageContent5();
							content_item.setId(ToolKit.convertErrorData(obj.getString("id")));
							content_item.setName(obj.getString("name"));
							content_item.setEnName(obj.getString("enName"));
							content_item.setAmsPageElementId(obj.getString("amsPageElementId"));
							content_item.setAttribute(obj.getString("attribute"));
							content_item.setAttributeType(ToolKit.convertErrorData(obj.getString("attributeType")));
							content_item.setLayout(obj.getString("layout"));
							content_item.setCode(obj.getString("code"));
							content_item.sethBannerPath(obj.getString("hBannerPath"));
							content_item.setvBannerPath(obj.getString("vBannerPath"));
							content_item.setIconPath(obj.getString("iconPath"));
							content_item.setItemType(obj.getString("itemType"));
							content_item.setRemark(obj.getString("remark"));
							content_item.setTargetUrl(obj.getString("targetUrl"));
							// Every content item is tagged with the page-level appTypeCode read
							// from contents above, not with a value taken from the item itself.
							content_item.setAppTypeCode(appTypeCode);

							featureItemContents.add(content_item);
						}
						featured_item.setContents(featureItemContents);
						menu_itemFeatures.add(featured_item);
					}
					menu_item.setFeaturdList(menu_itemFeatures);
					mMenus.add(menu_item);
				}

				// Reached only when the whole tree has parsed. A reply with empty data and menus
				// arrays still counts as success.
				mIsSuccess = true;
			} catch (Exception e) {
				mIsSuccess = false;
			}
		}

		public void setAppTypeCode(String appTypeCode) {
			this.appTypeCode = appTypeCode;
		}

		public void setAppTypeId(String appTypeId) {
			this.appTypeId = appTypeId;
		}

		/**
		 * Replaces the list outright; the old list is dropped and its entries are not carried
		 * over.
		 */
		public void setAppTypes(ArrayList<AppType5> appTypes) {
			this.mAppTypes = appTypes;
		}

		public void setExpireDate(Date expireDate) {
			this.expireDate = expireDate;
		}

		public void setMenuName(String menuName) {
			this.menuName = menuName;
		}

		/**
		 * Replaces the menu list as a whole; getMenus then returns the list passed in here.
		 */
		public void setMenus(List<MenuItem5> menus) {
			this.mMenus = menus;
		}

		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
	}

}
