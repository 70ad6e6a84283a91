/*
 * Holds one problem type as a typeId, a describe text and an int order, with plain getters and
 * setters; strings start empty and both ints at 0.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class ProblemType5 extends BaseEntity {
	private static final long serialVersionUID = -6185500376960149479L;
	private int typeId = 0;
	private String describe = "";
	private int order = 0;

	public String getDescribe() {
		return describe;
	}

	public int getOrder() {
		return order;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
