/*
 * Holds two app-record content URIs, parsed once at class load and shared by all callers.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.net.Uri;

public class AppUris {

  public static final Uri APP_URI =
      Uri.parse("content://leplus.app/app");
  public static final Uri APP_ID_URI = 
      Uri.parse("content://leplus.app/app/#");
}
