/*
 * Holds shared string constants, among them the account type that AuthUser passes to
 * AccountManager when listing accounts.
 */
package com.lenovo.lsf.account.auth;

public final class Constants {
	
    private Constants() {
    }

    public static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    public static final String FRIST_QUICK_LOGIN="frist_quick_login";
    public static final String FRIST_FLAG="frist_flag";
}
