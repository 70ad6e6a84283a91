package com.lenovo.lsf.payment.util;

import android.content.Context;

public class PsServerInfo {
  public static String queryServerUrl(Context paramContext, String paramString) {
    return NewPsServerInfo.queryServerUrl(paramContext, paramString);
  }
}
