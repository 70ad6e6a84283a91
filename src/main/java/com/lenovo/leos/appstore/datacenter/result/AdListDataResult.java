/*
 * Holds a list of ad entities as a list result's payload, and reports itself empty when that list
 * was never set or has no elements.
 */
package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.appstore.datacenter.db.entity.Ad;

import java.util.List;

public class AdListDataResult extends ListDataResult {

    private static final long serialVersionUID = 1137411815157359005L;

    private List<Ad> dataList;

    @Override
    public List<Ad> getDataList() {
        return dataList;
    }

    /**
     * A null list and a zero-size list both return true.
     */
    public boolean isEmpty() {
        if (dataList == null || dataList.isEmpty()) {
            return true;
        }
        return false;
    }

    public void setDataList(List<Ad> dataList) {
        this.dataList = dataList;
    }

}
