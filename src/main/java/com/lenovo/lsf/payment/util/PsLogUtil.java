/*
 * Logging hooks: appendMessage discards its input and the debug level is fixed at 2.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;

public class PsLogUtil {
  public static void appendMessage(Context context, String tag, String message) {
  }

  public static int getDebugLevel(Context context) {
      return 2;
  }
}
