/*
 * Holds the featured-entry list returned as a list result; isEmpty reports true when the list was
 * never set or holds no items.
 */
package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.appstore.datacenter.db.entity.Featured5;

import java.util.List;

public class FeaturedListDataResult5 extends ListDataResult {

    private static final long serialVersionUID = 8628763672909616779L;

    private List<Featured5> dataList;

    @Override
    public List<Featured5> getDataList() {
        return dataList;
    }

    public boolean isEmpty() {
        if (dataList == null || dataList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the given reference as it is; passing null makes isEmpty return true.
     */
    public void setDataList(List<Featured5> dataList) {
        this.dataList = dataList;
    }

}
