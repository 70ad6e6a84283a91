/*
 * Models one sub-menu: its identity and display strings, ordering values, filter switches, and
 * lists of quick entries, inserted quick entries, new-ad entries, search keys and featured blocks.
 * The featured list is set in one piece, and getAdEntyList, getAppBoradEnty and getWebEntyList
 * each scan it for one element type and turn its page contents into fresh display objects. Items
 * sort by orderNum, while equals and hashCode use the same set of scalar fields, so the lists, id
 * and filter switches play no part in equality.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import com.lenovo.leos.appstore.data.AdEnty;
import com.lenovo.leos.appstore.data.AppBoardEnty;
import com.lenovo.leos.appstore.data.InsertQuickEntry;
import com.lenovo.leos.appstore.data.NewAdEnty;
import com.lenovo.leos.appstore.data.QuickEntry;
import com.lenovo.leos.appstore.data.WebEnty;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 子菜单
 */
public class MenuItem5 extends BaseEntity implements Comparable<MenuItem5> {
	private static final long serialVersionUID = 4805339202395785294L;

	private int orderNum;
	/**
	 * The add methods append to these lists and the getters hand back the same list objects, so a
	 * caller editing a returned list changes this item.
	 */
	final List<QuickEntry> quickEntryList = new ArrayList<QuickEntry>();

	final List<InsertQuickEntry> insertQuickEntryList    = new ArrayList<InsertQuickEntry>();
	
	private final List<String> searchKeyList = new ArrayList<String>();

	/**
	 * Null until setFeaturdList runs. The entry builders check for null before reading it.
	 */
	private List<Featured5> featurdList;
	
	List<NewAdEnty> newAdList = new ArrayList<NewAdEnty>();

	private String id = "";
	private String cmmapId="";
	private String name = "";
	private String code = "";
	private String enName = "";
	private String iconPath = "";
	private String remark = "";
	private String bannerPath = "";
	/**
	 * Only the value 1 turns on the matching flag in getAppBoradEnty; any other value adds
	 * nothing.
	 */
	private int displayFilter;
	private int filterApp;
	private int defaultMenuOrder=0;

	public void addInsertQuickEntry(InsertQuickEntry ent) {
		insertQuickEntryList.add(ent);
	}
	
	public void addNewAdEnty(NewAdEnty ent) {
		newAdList.add(ent);
	}
	
	public void addQuickEntry(QuickEntry appEn) {
		quickEntryList.add(appEn);
	}

	public void addSearchKey(String searchKey) {
		searchKeyList.add(searchKey);
	}

	@Override
	public int compareTo(MenuItem5 item) {
		if (item == null) {
			return 1;
		}
		// Subtracting gives ascending order by orderNum: 3 against 5 yields -2, so the first sorts
		// ahead. A null argument counts as smaller.
		return this.orderNum - item.getOrderNum();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof MenuItem5)) {
			return false;
		}
		
		MenuItem5 mi = (MenuItem5)obj;
		// Every check is ANDed into flag, so one mismatch makes the result false; id, the lists
		// and the two filter switches are not compared, so items differing only there are equal.
		boolean flag = true;
		flag &= defaultMenuOrder == mi.defaultMenuOrder;
		flag &= orderNum == mi.orderNum;
		
		// Each string field is null-checked first, so two nulls count as equal and a null against
		// a value does not.
		if(cmmapId != null)
			flag &= cmmapId.equals(mi.cmmapId);
		else
			flag &= mi.cmmapId == null;
		
		if(name != null)
			flag &= name.equals(mi.name);
		else
			flag &= mi.name == null;
		
		if(code != null)
			flag &= code.equals(mi.code);
		else
			flag &= mi.code == null;
		
		if(enName != null)
			flag &= enName.equals(mi.enName);
		else
			flag &= mi.enName == null;
		
		if(iconPath != null)
			flag &= iconPath.equals(mi.iconPath);
		else
			flag &= mi.iconPath == null;
		
		if(remark != null)
			flag &= remark.equals(mi.remark);
		else
			flag &= mi.remark == null;
		
		if(bannerPath != null)
			flag &= bannerPath.equals(mi.bannerPath);
		else
			flag &= mi.bannerPath == null;
		
		return flag;
	}

	public List<AdEnty> getAdEntyList() {
		List<AdEnty> adEntyList = new ArrayList<AdEnty>();
		// A null featured list gives size 0, so the method returns an empty list instead of
		// failing.
		int size = getFeaturdList() == null ? 0 : getFeaturdList().size();
		Featured5 f = null; 
		PageContent5 pageContent = null;
		for(int i = 0; i < size; i++) {
			f = getFeaturdList().get(i);
			// Every content of every ad-type block becomes one AdEnty, with the content's remark
			// used as the title; two ad blocks with 2 and 3 contents give 5 entries, in block
			// order.
			if(Featured5.FEATURE_AD.equals(f.getElementType())) {
				int contentSize = f.getContents() == null ? 0 : f.getContents().size();
				for(int j = 0; j < contentSize; j++) {
					pageContent = f.getContents().get(j);
					AdEnty adEnty = new AdEnty();
					adEnty.setId(pageContent.getId());
					adEnty.setIconPath(pageContent.getIconPath());
					adEnty.setTargetUrl(pageContent.getTargetUrl());
					adEnty.setTitle(pageContent.getRemark());
					adEntyList.add(adEnty);
				}
			}
		}
		return adEntyList;
	}

	/**
	 * 返回第一个带内容的应用入口，没有则返回 null
	 */
	public AppBoardEnty getAppBoradEnty() {
		AppBoardEnty appBorad = null;
		if (featurdList != null && !featurdList.isEmpty()) {
			int featureSize = featurdList.size();
			for (int i = 0; i < featureSize; i++) {
				Featured5 fp = getFeaturdList().get(i);
				if (Featured5.FEATURE_APP_BORAD.equals(fp.getElementType())) {
					List<PageContent5> contents = fp.getContents();
					if (contents != null && contents.size() > 0) {
						// Only the first content of the block is read; any further contents are
						// ignored.
						PageContent5 content = contents.get(0);
						appBorad = new AppBoardEnty();
						appBorad.setAppTypeCode(content.getAppTypeCode());
						appBorad.setCode(content.getCode());
						appBorad.setRotate(content.isRotate());
						// Layout comes from the featured block, not from the content.
						appBorad.setLayout(ToolKit.convertInteger(fp.getLayout()));
						if (filterApp == 1) {
							appBorad.addFlag(AppBoardEnty.FALG_IGNORE_INSTALLED);
						}
						if (displayFilter == 1) {
							appBorad.addFlag(AppBoardEnty.FALG_DISPLAY_FILTER_LOCAL);
						}
						return appBorad;
					}
				}
			}
		}
		return appBorad;
	}

	public String getBannerPath() {
		return bannerPath;
	}
	
	public String getCmmapId() {
		return cmmapId;
	}

	public String getCode() {
		return code;
	}
	public int getDefaultMenuOrder() {
		return defaultMenuOrder;
	}

	public int getDisplayFilter() {
		return displayFilter;
	}

	public String getEnName() {
		return enName;
	}

	public List<Featured5> getFeaturdList() {
		return featurdList;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getId() {
		return id;
	}

	public List<InsertQuickEntry> getInsertQuickEntryList() {
		return insertQuickEntryList;
	}

	public String getName() {
		return name;
	}

	public List<NewAdEnty> getNewAdEntyList() {
		return newAdList;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public List<QuickEntry> getQuickEntryList() {
		return quickEntryList;
	}

	public String getRemark() {
		return remark;
	}

	public List<String> getSearchKeyList() {
		return searchKeyList;
	}

	public List<WebEnty> getWebEntyList() {
		// Same scan as getAdEntyList but for web-content blocks, copying each content's id, code,
		// target URL, and its icon path as the image path.
		List<WebEnty> webEntyList = new ArrayList<WebEnty>();
		int size = getFeaturdList() == null ? 0 : getFeaturdList().size();
		Featured5 f = null; 
		PageContent5 pageContent = null;
		for(int i = 0; i < size; i++) {
			f = getFeaturdList().get(i);
			if(Featured5.FEATURE_WEB_CONTENT.equals(f.getElementType())) {
				int contentSize = f.getContents() == null ? 0 : f.getContents().size();
				for(int j = 0; j < contentSize; j++) {
					pageContent = f.getContents().get(j);
					WebEnty webEnty = new WebEnty();
					webEnty.setId(pageContent.getId());
					webEnty.setCode(pageContent.getCode());
					webEnty.setImgPath(pageContent.getIconPath());
					webEnty.setTargetUrl(pageContent.getTargetUrl());
					webEntyList.add(webEnty);
				}
			}
		}
		return webEntyList;
	}

	@Override
	public int hashCode() {
		// XOR over the same fields that equals compares, so equal items hash alike; null strings
		// are skipped and add nothing to the hash.
		int hash = 0;
		hash ^= defaultMenuOrder;
		hash ^= orderNum;
		if(cmmapId != null)
			hash ^= cmmapId.hashCode();
		if(name != null)
			hash ^= name.hashCode();
		if(code != null)
			hash ^= code.hashCode();
		if(enName != null)
			hash ^= enName.hashCode();
		if(iconPath != null)
			hash ^= iconPath.hashCode();
		if(remark != null)
			hash ^= remark.hashCode();
		if(bannerPath != null)
			hash ^= bannerPath.hashCode();
		return hash;
	}

	public void setBannerPath(String bannerPath) {
		this.bannerPath = bannerPath;
	}

	public void setCmmapId(String cmmapId) {
		this.cmmapId = cmmapId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDefaultMenuOrder(int defaultMenuOrder) {
		this.defaultMenuOrder = defaultMenuOrder;
	}

	public void setDisplayFilter(int displayFilter) {
		this.displayFilter = displayFilter;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}
	/**
	 * Stores the given list object itself, so later changes to it show up in the entry builders.
	 */
	public void setFeaturdList(List<Featured5> featurdList) {
		this.featurdList = featurdList;
	}
	public void setFilterApp(int filterApp) {
		this.filterApp = filterApp;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
