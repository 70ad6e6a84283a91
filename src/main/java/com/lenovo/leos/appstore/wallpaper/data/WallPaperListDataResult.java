/*
 * Holds a list of WallPaper items as the data of a ListDataResult; getDataList returns the list
 * last given to setDataList.
 */
package com.lenovo.leos.appstore.wallpaper.data;

import com.lenovo.leos.appstore.datacenter.result.ListDataResult;
import com.lenovo.leos.appstore.wallpaper.WallPaper;

import java.util.List;

public class WallPaperListDataResult extends ListDataResult {
	
	private static final long serialVersionUID = 8628763672909616779L;
	private List<WallPaper> dataList;
	@Override
	public List<WallPaper> getDataList() {
		return dataList;
	}
	public void setDataList(List<WallPaper> dataList) {
		this.dataList = dataList;
	}
	
}
