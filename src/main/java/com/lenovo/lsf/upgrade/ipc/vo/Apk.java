/*
 * Plain data holder with four String fields and one int field, each read and written only through
 * its own getter and setter; vn pairs with getVN and setVN.
 */
package com.lenovo.lsf.upgrade.ipc.vo;

public class Apk {
	private String l;
	private String p;
	private String s;
	private int v;
	private String vn;
	public String getL() {
		return l;
	}
	public String getP() {
		return p;
	}
	public String getS() {
		return s;
	}
	public int getV() {
		return v;
	}
	public String getVN() {
		return vn;
	}
	public void setL(String l) {
		this.l = l;
	}
	public void setP(String p) {
		this.p = p;
	}
	public void setS(String s) {
		this.s = s;
	}
	public void setV(int v) {
		this.v = v;
	}
	public void setVN(String vn) {
		this.vn = vn;
	}
}
