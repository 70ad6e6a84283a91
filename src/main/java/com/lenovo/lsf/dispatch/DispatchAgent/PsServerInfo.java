/*
 * Hands the server URL lookup for a key to the lds package's PsServerInfo and returns its result.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;

public class PsServerInfo {
         public static String queryServerUrl(Context con, String key) {
                  return com.lenovo.lsf.lds.PsServerInfo.queryServerUrl(con, key);
        }
}
