/*
 * Holds the app's custom permission names as string constants in the nested permission class, so
 * code can refer to them without repeating the literal strings.
 */
package com.lenovo.leos.appstore;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String APP_COMMENTS = "com.lenovo.leos.appstore.permission.APP_COMMENTS";
    public static final String APP_INFO = "com.lenovo.leos.appstore.permission.APP_INFO";
    public static final String INSTALL_APP = "com.lenovo.leos.appstore.permission.INSTALL_APP";
    public static final String MESSAGE = "com.lenovo.lsf.device.permission.MESSAGE";
    public static final String RECEIVE = "com.lenovo.lsf.device.permission.RECEIVE";
    public static final String USER_INFO = "com.lenovo.leos.appstore.permission.USER_INFO";
  }
}
