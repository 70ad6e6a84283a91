/*
 * Groups three lists from an upgrade query, each set on its own: updateAppList and unExistList
 * applications, and AppAction records. It extends DataResult directly, so it has none of
 * ListDataResult's count or expiry fields, and any list never set stays null.
 */
package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.entity.AppAction;

import java.util.List;

public class QueryUpgradeAppListDataResult extends DataResult {
	private static final long serialVersionUID = 8628763672909616779L;
	private List<Application> updateAppList;
	private List<AppAction> appActionList;
	private List<Application> unExistList;
	
	
	public List<AppAction> getAppActionList() {
		return appActionList;
	}

	public List<Application> getUnExistList() {
		return unExistList;
	}

	public List<Application> getUpdateAppList() {
		return updateAppList;
	}

	public void setAppActionList(List<AppAction> appActionList) {
		this.appActionList = appActionList;
	}
	
	public void setUnExistList(List<Application> unExistList) {
		this.unExistList = unExistList;
	}
	
	public void setUpdateAppList(List<Application> updateAppList) {
		this.updateAppList = updateAppList;
	}
}
