package com.lenovo.leos.appstore.datacenter.db.entity;

/**
 * An app's average star rating and the number of ratings for one to five stars.
 */
public class AppGrade5 extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String average = "0";
	private String n1 = "0";
	private String n2 = "0";
	private String n3 = "0";
	private String n4 = "0";
	private String n5 = "0";

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public String getN1() {
		return n1;
	}

	public void setN1(String n1) {
		this.n1 = n1;
	}

	public String getN2() {
		return n2;
	}

	public void setN2(String n2) {
		this.n2 = n2;
	}

	public String getN3() {
		return n3;
	}

	public void setN3(String n3) {
		this.n3 = n3;
	}

	public String getN4() {
		return n4;
	}

	public void setN4(String n4) {
		this.n4 = n4;
	}

	public String getN5() {
		return n5;
	}

	public void setN5(String n5) {
		this.n5 = n5;
	}
}
