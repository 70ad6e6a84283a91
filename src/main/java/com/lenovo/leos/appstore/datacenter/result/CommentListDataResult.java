package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.ams.CommInfoRequest;

import java.util.List;

/**
 * Result holding a list of comment entries; the list is null until setDataList is called.
 */
public class CommentListDataResult extends ListDataResult {

    private static final long serialVersionUID = 8628763672909616779L;

    private List<CommInfoRequest.CommInfo> dataList;

    @Override
    public List<CommInfoRequest.CommInfo> getDataList() {
        return dataList;
    }

    /**
     * Null and empty lists both count as empty.
     */
    public boolean isEmpty() {
        if (dataList == null || dataList.isEmpty()) {
            return true;
        }
        return false;
    }

    public void setDataList(List<CommInfoRequest.CommInfo> dataList) {
        this.dataList = dataList;
    }

}
