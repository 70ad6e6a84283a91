/*
 * Abstract base for responses that hold a list of MenuItem5 entries, a success flag, an app type
 * code and id, and an expiry time. It leaves parseFrom to subclasses, which fill the protected
 * fields that callers then read through the getters.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.datacenter.db.entity.MenuItem5;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AllPageContentResponse implements AmsResponse {
    protected List<MenuItem5> mMenus = new ArrayList<MenuItem5>();
    protected boolean mIsSuccess = false;
    private Date expireDate;
    protected String appTypeCode;
    protected String appTypeId;

    public AllPageContentResponse() {
        // 默认一天后过期
        expireDate = new Date(System.currentTimeMillis() + 86400000L);
    }

    public boolean getIsSuccess(){
        return mIsSuccess;
    }
    public int getItemCount() {
        return mMenus.size();
    }
    public MenuItem5 getItem(int index) {
        return mMenus.get(index);
    }
    public List<MenuItem5> getItemList() {
        // Returns the internal list rather than a copy, so caller edits change getItemCount and
        // getItem.
        return mMenus;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public String getAppTypeId() {
        return appTypeId;
    }

    public void setExpireDate(Date d){
        expireDate = d;
    }
}
