/*
 * Forwards server URL lookups for a sid to NewPsServerInfo.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;

public class PsServerInfo {
  public static String queryServerUrl(Context context, String sid) {
    return NewPsServerInfo.queryServerUrl(context, sid);
  }
}
