/*
 * Abstract base for list-shaped results. It adds a total count (0 until set), si, c, a finished
 * flag and an expiry date to DataResult, and leaves the list itself to subclasses.
 */
package com.lenovo.leos.appstore.datacenter.result;

import java.util.Date;
import java.util.List;

public abstract class ListDataResult extends DataResult {
	private static final long serialVersionUID = 7614365474331344463L;
	protected int allCount = 0;
	protected int si;
	protected int c;
	private boolean isFinished;
	protected Date expireDate;

	public int getAllCount() {
		return allCount;
	}

	public int getC() {
		return c;
	}

	/**
	 * The caller picks T, so a subclass that narrows the return type to a concrete list needs an
	 * unchecked override.
	 */
	abstract public <T> List<T> getDataList();

	public Date getExpireDate() {
		return expireDate;
	}

	public int getSi() {
		return si;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public void setC(int c) {
		this.c = c;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public void setSi(int si) {
		this.si = si;
	}
}
