/*
 * Shared base for paged subscription list responses. Subclasses set mSuccess and mFinish while
 * parsing and supply the item list, so callers read success, paging state and an expiry date
 * through one type.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.data.SubscribeEntity;

import java.util.Date;
import java.util.List;

public abstract class SubscribeEntityResponse implements AmsResponse {
	protected boolean mSuccess = false;
	protected boolean mFinish = false;
	/**
	 * Defaults to the epoch, new Date(0), and changes only through setExpireDate.
	 */
	private Date expireDate = new Date(0);

	public abstract int getItemCount();
	
	public abstract List<SubscribeEntity> getItemList();
	
	public boolean isFinish() {
		return mFinish;
		
	}
	
	public boolean isSuccess() {
		return mSuccess;
	}
	
	public abstract boolean isEmpty();
	
	public Date getExpireDate() {
		return expireDate;
	}
	
	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}
	
}
