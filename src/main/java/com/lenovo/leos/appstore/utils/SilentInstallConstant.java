/*
 * Constants for silent install, uninstall and move: result codes, mode values, app states, action
 * names, a log tag, timing values and a port list. The codes are plain ints grouped only by name
 * prefix, and values repeat across groups, so a code means something only next to the operation it
 * came from.
 */
package com.lenovo.leos.appstore.utils;

public interface SilentInstallConstant {

	/**
	 * Same text as the literal tag Pm$1 logs with.
	 */
	public static final String TAG = "SilentInstall";
	
	/**
	 * Evaluates to 115000.
	 */
	public static final int SOCKET_CLIENT_OVER_TIME = 115 * 1000;
	public static final String ACTION_TEST_RESULT                     = "action_com.lenovo.leos.appstore.TEST_RESULT";
	public static final String ACTION_UNINSTALL_RESULT               = "action_com.lenovo.leos.appstore.UNINSTALL_RESULT";
	public static final String ACTION_INSTALL_RESULT                  = "action_com.lenovo.leos.appstore.INSTALL_RESULT";
	public static final String ACTION_MOVE_RESULT                  = "action_com.lenovo.leos.appstore.MOVE_RESULT";
	public static final String ACTION_SOCKET_PORT                     = "action_com.lenovo.leos.appstore.SOCKET_PORT";
	
	/**
	 * Pm$1 uses the same -1 literal to detect a failed socket setup and to report one.
	 */
	public static final int INVALIDE_SOCKET_PORT                      = -1;
	
	/**
	 * The value 1 means success in the test, uninstall, install and move result groups alike.
	 */
	public static final int PM_TEST_SUCCESS                           = 1;
	public static final int PM_TEST_FAIL                              = 2;
	public static final int PM_TEST_TIMEOUT                           = 3;
	
	public static final int UNINSTALL_SUCCEEDE                        = 1;
	public static final int UNINSTALL_FAILED_TIME_OUT                 = 2;
	public static final int UNINSTALL_FAILED_SYSTEM_BUSY              = 3;
	public static final int UNINSTALL_FAILED_SECURITY                 = 4;
	public static final int UNINSTALL_FAILED                          = 5;
	
	public static final int INSTALL_SUCCEEDED                         = 1;	
	public static final int INSTALL_FAILED_TIME_OUT                   = 2;
	public static final int INSTALL_FAILED_FILE_NOT_EXIT              = 3;
	public static final int INSTALL_FAILED_FILE_INVALIDE              = 4;
	public static final int INSTALL_FAILED_SYSTEM_BUSY                = 5;
	public static final int INSTALL_FAILED_SECURITY                   = 6;
	public static final int INSTALL_FAILED                            = 7;
	
	/**
	 * These negative install codes lie outside the 1 to 7 range above, so both sets can share one
	 * int without clashing.
	 */
	public static final int INSTALL_FAILED_DEXOPT                     = -11;
	public static final int INSTALL_FAILED_MISSING_SHARED_LIBRARY     = -9;
	
	public static final int INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = -104;
	
	
	public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE       = -4;	
	
	/**
	 * The install, move and uninstall mode groups use the same 0 to 3 numbering, from unknown
	 * through shell.
	 */
	public static final int SLIENT_INSTALL_MODE_UNKNOW                = 0;
	public static final int SLIENT_INSTALL_MODE_UNABLE                = 1;
	public static final int SLIENT_INSTALL_MODE_NORMAL                = 2;
	public static final int SLIENT_INSTALL_MODE_SHELL                 = 3;
	
	public static final int SLIENT_MOVE_MODE_UNKNOW                   = 0;
	public static final int SLIENT_MOVE_MODE_UNABLE                   = 1;
	public static final int SLIENT_MOVE_MODE_NORMAL                   = 2;
	public static final int SLIENT_MOVE_MODE_SHELL                    = 3;
	
	public static final int SLIENT_UNINSTALL_MODE_UNKNOW              = 0;
	public static final int SLIENT_UNINSTALL_MODE_UNABLE              = 1;
	public static final int SLIENT_UNINSTALL_MODE_NORMAL              = 2;
	public static final int SLIENT_UNINSTALL_MODE_SHELL               = 3;
	
	/**
	 * Marked as seconds, while SOCKET_CLIENT_OVER_TIME is written as a multiple of 1000.
	 */
	public static final int PM_SOCKET_SERVER_EXPIRED_SECONDS          = 120; //seconds
	
	/**
	 * Uninstall progress states for an app, numbered in order from idle to uninstalled.
	 */
	public static final int APP_STATE_IDLE                            = 0;
	public static final int APP_STATE_UNINSTALLING                    = 1;
	public static final int APP_STATE_UNINSTALLED                     = 2;
	
	public static final int CHECK_UNINSTALL_SUCCESS                   = 1;
	
	/**
	 * MOVE_EXTERNAL_MEDIA and MOVE_INTERNAL share the values 2 and 1 with MOVE_FAILED_TIME_OUT and
	 * MOVE_SUCCEEDED, so the value alone cannot tell a move target from a move result.
	 */
	public static final int MOVE_EXTERNAL_MEDIA                       = 2;
	public static final int MOVE_INTERNAL                             = 1;
	public static final int MOVE_FAILED_TIME_OUT                      = 2;
	public static final int MOVE_FAILED_SYSTEM_BUSY                   = 3;
	public static final int MOVE_FAILED_OPERATION_PENDING             = -7;
	public static final int MOVE_SUCCEEDED                            = 1;
	
	public static final int CHECK_MOVE_SUCCESS                        = 1;
	
	
	/**
	 * Five fixed port numbers, each 1001 above the one before.
	 */
	public static final int[] PORTS                                   = {12000, 13001, 14002, 15003, 16004};
	
}
