/*
 * Supplies the fixed key that every request passes to ServerAddressHelper to find its endpoint.
 */
package com.lenovo.lsf.push.pid;

public class PidType {
	public static String getPidType() {
		return "russpid";
	}
}
