/*
 * Returns the first server address resolved for a service ID, or null.
 */
package com.lenovo.lsf.address;

import android.content.Context;

public class ServerAddressHelper {
	public static String getServerAddress(Context context, String sid) {
		return ServerAddressManager.getServerAddress(context, sid);
	}
}
