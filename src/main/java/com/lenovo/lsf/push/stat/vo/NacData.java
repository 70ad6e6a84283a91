/*
 * Pairs a message feedback ID with a result string; both start as null.
 */
package com.lenovo.lsf.push.stat.vo;

public class NacData {
	public String messageFBID = null;

	public String result = null;
}
