/*
 * Requests the page layout for one app type and parses it into menus, each holding search keys,
 * featured elements and entry lists. setData stores the at_id that getUrl puts in the query. The
 * response parser walks menus and then elements, dispatching on elementType: ads and quick entries
 * go onto the menu itself, page-content lists onto the featured element, and each finished menu is
 * appended to the inherited mMenus. useDefaultTestData fills the same structure from fixed values
 * without a network reply.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.data.NewAdEnty;
import com.lenovo.leos.appstore.data.QuickEntry;
import com.lenovo.leos.appstore.datacenter.db.entity.Featured5;
import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;
import com.lenovo.leos.appstore.datacenter.db.entity.PageContent5;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPageContentRequest6 implements IAllPageContentRequest {
	
	/**
	 * Shared with the nested response class for its log lines.
	 */
	private static String TAG = "AllPageContentRequest6";

	private Context mContext;
	/**
	 * Set only by setData; until then getUrl writes the text null for at_id.
	 */
	private String atId;
	public AllPageContentRequest6(Context context) {
		mContext = context;
	}

	@Override
	public String getPriority() {
		return "high";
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
	public String getUrl() {
		// vc carries the store app's own version code from Tool, alongside the language, at_id and
		// pa.
		return AmsSession.getAmsRequestHost() + "ams/api/allpagecontentsv2"
				+ "?l=" + PsDeviceInfo.getLanguage(mContext)
				+ "&at_id="	+ atId 
				+ "&vc="+Tool.getAppStoreVersionCode(mContext)
				+ "&pa=" + AmsNetworkHandler.getPa();
	}

	@Override
	public void setData(String atId) {
		this.atId = atId;
	}

	public static final class AllPageContentResponse6 extends AllPageContentResponse {
		
		@Override
		public void parseFrom(byte[] response) {
			// A null or empty body fails at once without touching appTypeId, appTypeCode or
			// mMenus.
			if (response == null || response.length == 0) {
				mIsSuccess = false;
				return;
			}
			String jsonData = new String(response);
			LogHelper.d(TAG, "AllPageContentResponse5.JsonData="+jsonData);
			try {
				JSONObject msg_i = new JSONObject(jsonData);
				// appTypeId arrives as an integer and is kept as its decimal string; appTypeCode
				// is later copied onto every type-3 page content.
				appTypeId = String.valueOf(msg_i.getInt("appTypeId"));
				appTypeCode = msg_i.getString("appTypeCode");
				JSONArray menusJsonArray = msg_i.getJSONArray("menus");
				for (int i = 0; i < menusJsonArray.length(); i++) {
					JSONObject menus = (JSONObject) menusJsonArray.get(i);
					JSONObject menu = menus.getJSONObject("menu");
					MenuItem5 menuitem = new MenuItem5();
					menuitem.setCode(menu.getString("code"));
					menuitem.setName(menu.getString("name"));
					// filterapp and displayFilter default to 0 when absent, defaultMenu is
					// required, and orderNum is set only when present, so a menu without it keeps
					// MenuItem5's own default.
					menuitem.setFilterApp(menu.optInt("filterapp"));
					menuitem.setDisplayFilter(menu.optInt("displayFilter"));
					menuitem.setDefaultMenuOrder(menu.getInt("defaultMenu"));
					if(menu.has("orderNum")) {
						menuitem.setOrderNum(menu.getInt("orderNum"));
					}
					JSONArray searchKeysJsonArray = menu.getJSONArray("searchkeys");
					for (int y = 0; y < searchKeysJsonArray.length(); y++) {
						// Search keys are trimmed and kept in array order.
						menuitem.addSearchKey(searchKeysJsonArray.getString(y).trim());
					}
					// A menu coded apptype carries no elements and is added as soon as its search
					// keys are read.
					if("apptype".equals(menuitem.getCode())) {
						this.mMenus.add(menuitem);
						continue;
					}
					List<Featured5> featuredList = new ArrayList<Featured5>();
					JSONArray elementsJsonArray = menu.getJSONArray("elements");
					for (int m = 0; m < elementsJsonArray.length(); m++) {
						JSONObject item = (JSONObject) elementsJsonArray.get(m);
						Featured5 featured = new Featured5();
						JSONObject element = item.getJSONObject("element");
						featured.setName(element.getString("name"));
						featured.setCode(element.getString("code"));
						featured.setLayout(element.getString("layout"));
						featured.setElementType(element.getString("elementType"));
						featured.setOrderNo(element.optInt("orderNo"));
						// Contents is required on every element, so a missing array aborts the
						// whole parse.
						JSONArray contentJsonArray = item.getJSONArray("Contents");
						// Type 4 is compared ignoring case, the other types exactly; ads are
						// attached to the menu, not to the featured element.
						if("4".equalsIgnoreCase(featured.getElementType())) {
							for (int n = 0; n < contentJsonArray.length(); n++) {
								JSONObject obj = (JSONObject) contentJsonArray.get(n);
								NewAdEnty pageContent = new NewAdEnty();
								if(obj.has("adPath")) {
									String imgPath = obj.getString("adPath");
									pageContent.setAdPath(imgPath);
								}
								if(obj.has("headPath")) {
									String headPath = obj.getString("headPath");
									pageContent.setHeadPath(headPath);
								}
								String targetUrl = obj.optString("targetUrl");
								// When the target URL contains the marker, only the text after it
								// is kept, up to any second marker: "a<marker>b<marker>c" keeps
								// "b", while a URL without the marker is used whole. optString
								// turns a missing targetUrl into an empty string.
								String[] urlSplit = targetUrl.split("&fuckUrl=");
								if(urlSplit != null && urlSplit.length > 1) {
									pageContent.setTargetUrl(urlSplit[1]);
								} else {
									pageContent.setTargetUrl(targetUrl);
								}
								if(obj.has("shortDesc")){
									String shortDesc = obj.getString("shortDesc");
									pageContent.setShortDesc(shortDesc);
								}
								if(obj.has("descTitle")) {
									String descTitle = obj.getString("descTitle");
									pageContent.setDescTitle(descTitle);
								}
								pageContent.setDesc(obj.optString("desc"));
								if(obj.has("buttonDesc")) {
									String buttonDesc = obj.getString("buttonDesc");
									pageContent.setButtonDesc(buttonDesc);
								}
								// Only ads whose target passes LeAppStoreUtil.checkSchema are
								// kept; the rest are dropped without notice.
								if (LeAppStoreUtil.checkSchema(pageContent.getTargetUrl())) {
									menuitem.addNewAdEnty(pageContent);
								}
							}
						} else if ("1".equals(featured.getElementType())) {
							List<PageContent5> pcList = new ArrayList<PageContent5>();
							for (int n = 0; n < contentJsonArray.length(); n++) {
								JSONObject obj = (JSONObject) contentJsonArray.get(n);
								PageContent5 pageContent = new PageContent5();
								// id, code and targetUrl are required here and imgPath is
								// optional; entries whose target fails checkSchema are left out of
								// the list.
								pageContent.setId(ToolKit.convertErrorData(obj.getString("id")));
								pageContent.setCode(obj.getString("code"));
								pageContent.setIconPath(obj.optString("imgPath"));
								pageContent.setTargetUrl(obj.getString("targetUrl"));
								if (LeAppStoreUtil.checkSchema(pageContent.getTargetUrl())) {
									pcList.add(pageContent);
								}
							}
							featured.setContents(pcList);
						} else if ("2".equals(featured.getElementType())) {
							for (int n = 0; n < contentJsonArray.length(); n++) {
								JSONObject obj = (JSONObject) contentJsonArray.get(n);
								QuickEntry quickEntry = new QuickEntry();
								// Every quick-entry field is optional and read only when present;
								// checkSchema still decides whether the entry is kept.
								if(obj.has("id")) {
									int id = obj.getInt("id");
									quickEntry.setId(id);
								}
								if(obj.has("code")) {
									String code = obj.getString("code");
									quickEntry.setCode(code);
								}
								if(obj.has("imgPath")) {
									String imgPath = obj.getString("imgPath");
									quickEntry.setImgPath(imgPath);
								}
								if(obj.has("targetUrl")) {
									String targetUrl = obj.getString("targetUrl");
									quickEntry.setTargetUrl(targetUrl);
								}
								if (LeAppStoreUtil.checkSchema(quickEntry.getTargetUrl())) {
									menuitem.addQuickEntry(quickEntry);
								}
							}
							// Quick entries accumulate on the menu across type-2 elements, and the
							// list is emptied when one or none has survived, so after each type-2
							// element a menu holds either no entries or at least two.
							if(menuitem.getQuickEntryList().size() <= 1) {
								menuitem.getQuickEntryList().clear();
							}
						} else if ("3".equals(featured.getElementType())) {
							List<PageContent5> pcList = new ArrayList<PageContent5>();
							for (int n = 0; n < contentJsonArray.length(); n++) {
								JSONObject obj = (JSONObject) contentJsonArray.get(n);
								PageContent5 pageContent = new PageContent5();
								pageContent.setId(ToolKit.convertErrorData(obj.getString("id")));
								pageContent.setCode(obj.getString("code"));
								// Type-3 items have no target and skip the checkSchema filter; a
								// displayType of 1 marks an item as rotating, and any other or
								// missing value does not.
								pageContent.setAppTypeCode(appTypeCode);
								pageContent.setRotate(obj.optInt("displayType") == 1);
								LogHelper.d("jordan", TAG + " " + pageContent.getCode() + ",isRotate:" + pageContent.isRotate());
								pcList.add(pageContent);
							}
							featured.setContents(pcList);
						}
						// Every element, including one with an unrecognised type, is appended to
						// the featured list in server order.
						featuredList.add(featured);
					}
					menuitem.setFeaturdList(featuredList);
					this.mMenus.add(menuitem);
				}
				// Reached only if every menu parsed; on any exception, menus already appended stay
				// in mMenus while success is false.
				mIsSuccess = true;
			} catch (Exception e) {
				LogHelper.e(TAG, "", e);
				mIsSuccess = false;
			}
		}

		/**
		 * Builds four menus from fixed arrays with codes newFeatured, game, app and apptype. The
		 * apptype menu gets only search keys, and each of the other three gets three elements.
		 */
		public void useDefaultTestData() {
			try {
				String[] names = {"精选", "游戏精选", "应用精选", "分类"};
				String[] codes = {"newFeatured", "game", "app", "apptype"};
				String[] appTypeCodes = {"FREE_PHONE_ARM_DAY", "RISE_PHONE_ARM_DAY", "NEWEST_PHONE_ARM_DAY"};
				for (int i = 0; i < names.length; i++) {
					MenuItem5 menu = new MenuItem5();
					menu.setCode(codes[i]);
					menu.setName(names[i]);
					menu.setDefaultMenuOrder(i);
					menu.setOrderNum(i);
					// Five search keys per menu, each the menu name followed by a numbered label
					// wrapped in a-tags.
					for (int y = 0; y < 5; y++) {
						menu.addSearchKey(menu.getName() + "<a>searchkeys" + y
								+ "</a>");
					}
					if("apptype".equals(menu.getCode())) {
						this.mMenus.add(menu);
						continue;
					}
					List<Featured5> featuredList = new ArrayList<Featured5>();
					String[] features = {"4", "2", "3"};
					// The first menu (i = 0) opens with a type-4 ad element, while menus 1 and 2
					// open with type 1 instead; all three then get types 2 and 3.
					if(i > 0) {
						features[0] = "1";
					}
					for (int m = 0; m < features.length; m++) {
						String featureType = features[m];
						Featured5 feature = new Featured5();
						feature.setName("FEATURE_NEW_AD");
						feature.setCode("FEATURE_NEW_AD code");
						// Menu 1 gets layout "1" and the others get "2".
						feature.setLayout(i == 1 ? "1" : "2");
						feature.setElementType(featureType);
						feature.setOrderNo(0);
						// These fixed entries are attached directly, without the checkSchema
						// filter that parseFrom applies.
						if("4".equalsIgnoreCase(feature.getElementType())) {
							String[] targetUrl = new String[4];
							String[] adPath = new String[targetUrl.length];
							String[] headPath = new String[adPath.length];
							int index = 0;
							adPath[index] = "http://img.store.example/ams/fileman/img/2013-10-22/1382404582025.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index] = "magicplus://ptn/appinfo.do?packagename=com.xinmei365.games.xiaojiang.lenovo&versioncode=250&appTypeCode=root&menuCode=featured&id=3889";
							headPath[index++] = "http://img.store.example/crawler@cluster-1/ams/fileman/img/icon/2013-09-28065456-_1380365696329_7229.png?isCompress=true&width=75&height=75&quantity=0.8";
							adPath[index] = "http://img.store.example/ams/fileman/img/2013-10-18/1382080346367.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index] = "magicplus://ptn/appinfo.do?packagename=com.meilishuo&versioncode=40&appTypeCode=root&menuCode=featured&id=3845";
							headPath[index++] = "http://img.store.example/crawler@cluster-1/ams/fileman/img/icon/2013-09-28065456-_1380365696329_7229.png?isCompress=true&width=75&height=75&quantity=0.8";
							adPath[index] = "http://img.store.example/ams/fileman/img/2013-10-18/1382081458413.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index] = "magicplus://ptn/appinfo.do?packagename=com.babytree.apps.lama&versioncode=6&appTypeCode=root&menuCode=featured&id=3852";
							headPath[index++] = "http://img.store.example/crawler@cluster-1/ams/fileman/img/icon/2013-09-28065456-_1380365696329_7229.png?isCompress=true&width=75&height=75&quantity=0.8";
							adPath[index] = "http://img.store.example/ams/fileman/img/2013-10-22/1382408098122.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index] = "magicplus://ptn/appinfo.do?packagename=com.gypsii.paopaoshow&versioncode=7&appTypeCode=root&menuCode=featured&id=3895";
							headPath[index++] = "http://img.store.example/crawler@cluster-1/ams/fileman/img/icon/2013-09-28065456-_1380365696329_7229.png?isCompress=true&width=75&height=75&quantity=0.8";
							for (int n = 0; n < adPath.length; n++) {
								NewAdEnty pageContent = new NewAdEnty();
								pageContent.setAdPath(adPath[n]);
								pageContent.setHeadPath(headPath[n]);
								pageContent.setTargetUrl(targetUrl[n]);
								pageContent.setShortDesc("一句话描述:"+n);
								pageContent.setDescTitle("广告标题:"+n);
								pageContent.setDesc("描述:"+n);
								pageContent.setButtonDesc("按钮描述:"+n);
								menu.addNewAdEnty(pageContent);
							}
						} else if ("1".equals(feature.getElementType())) {
							List<PageContent5> pcList = new ArrayList<PageContent5>();
							String[] targetUrl = new String[4];
							String[] imgPath = new String[targetUrl.length];
							int index = 0;
							imgPath[index] = "http://img.store.example/ams/fileman/img/2013-10-22/1382404582025.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index++] = "magicplus://ptn/appinfo.do?packagename=com.xinmei365.games.xiaojiang.lenovo&versioncode=250&appTypeCode=root&menuCode=featured&id=3889";
							imgPath[index] = "http://img.store.example/ams/fileman/img/2013-10-18/1382080346367.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index++] = "magicplus://ptn/appinfo.do?packagename=com.meilishuo&versioncode=40&appTypeCode=root&menuCode=featured&id=3845";
							imgPath[index] = "http://img.store.example/ams/fileman/img/2013-10-18/1382081458413.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index++] = "magicplus://ptn/appinfo.do?packagename=com.babytree.apps.lama&versioncode=6&appTypeCode=root&menuCode=featured&id=3852";
							imgPath[index] = "http://img.store.example/ams/fileman/img/2013-10-22/1382408098122.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index++] = "magicplus://ptn/appinfo.do?packagename=com.gypsii.paopaoshow&versioncode=7&appTypeCode=root&menuCode=featured&id=3895";
							for (int n = 0; n < imgPath.length; n++) {
								PageContent5 pageContent = new PageContent5();
								pageContent.setId(n + "");
								pageContent.setCode("code" + n);
								pageContent.setIconPath(imgPath[n]);
								pageContent.setTargetUrl(targetUrl[n]);
								pcList.add(pageContent);
							}
							feature.setContents(pcList);
						} else if ("2".equals(feature.getElementType())) {
							// Three quick entries, so the size check in parseFrom would not clear
							// them.
							String[] targetUrl = new String[3];
							String[] imgPath = new String[targetUrl.length];
							int index = 0;
							imgPath[index] = "http://img.store.example/ams/fileman/img/2013-05-03/1367569504955.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index++] = "magicplus://ptn/xiaobian.do?appTypeCode=root&menuCode=featured&id=1278";
							imgPath[index] = "http://img.store.example/ams/fileman/img/2013-05-02/1367488276853.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index++] = "magicplus://ptn/appspecial.do?code=root&appTypeCode=root&menuCode=featured&id=1256";
							imgPath[index] = "http://img.store.example/ams/fileman/img/2013-05-02/1367481419887.jpg?isCompress=true&rotate=false&quantity=0.8";
							targetUrl[index++] = "magicplus://ptn/game.do?apptypeid=1&code=yx&appTypeCode=root&menuCode=featured&id=1252";
							for (int n = 0; n < imgPath.length; n++) {
								QuickEntry quickEntry = new QuickEntry();
								quickEntry.setId(n);
								quickEntry.setCode("code" + n);
								quickEntry.setImgPath(imgPath[n]);
								quickEntry.setTargetUrl(targetUrl[n]);
								menu.addQuickEntry(quickEntry);
							}
						} else if ("3".equals(feature.getElementType())) {
							List<PageContent5> pcList = new ArrayList<PageContent5>();
								PageContent5 pageContent = new PageContent5();
								pageContent.setId(i+"");
								// appTypeCodes has three entries, and i reaches at most 2 here
								// because the apptype menu at index 3 continues before this point.
								pageContent.setCode(appTypeCodes[i]);
								pcList.add(pageContent);
							feature.setContents(pcList);
						}
						featuredList.add(feature);
					}
					menu.setFeaturdList(featuredList);
					this.mMenus.add(menu);
				}
				mIsSuccess = true;
			} catch (Exception e) {
				LogHelper.e(TAG, "", e);
				mIsSuccess = false;
			}
		}
	}
}
