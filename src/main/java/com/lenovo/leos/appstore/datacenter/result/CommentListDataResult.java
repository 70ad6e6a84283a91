/*
 * Wraps a list of comment records from a comment request as a list result, read through the
 * overridden getter and checked with isEmpty.
 */
package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.ams.CommInfoRequest5;

import java.util.List;

public class CommentListDataResult extends ListDataResult {

    private static final long serialVersionUID = 8628763672909616779L;

    private List<CommInfoRequest5.CommInfo> dataList;

    @Override
    public List<CommInfoRequest5.CommInfo> getDataList() {
        return dataList;
    }

    /**
     * A null list counts as empty, so callers need no separate null check before using it.
     */
    public boolean isEmpty() {
        if (dataList == null || dataList.isEmpty()) {
            return true;
        }
        return false;
    }

    public void setDataList(List<CommInfoRequest5.CommInfo> dataList) {
        this.dataList = dataList;
    }

}
