/*
 * Carries a list of Application objects as a ListDataResult; isEmpty treats a null list the same
 * as an empty one.
 */
package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.appstore.Application;

import java.util.List;

public class AppListDataResult extends ListDataResult {
	private static final long serialVersionUID = 8628763672909616779L;
	private List<Application> dataList;
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Application> getDataList() {
		return dataList;
	}

	public boolean isEmpty() {
		return dataList == null || dataList.isEmpty();
	}

	public void setDataList(List<Application> dataList) {
		this.dataList = dataList;
	}
}
