package com.lenovo.leos.appstore.webjs;

/** Sign-out answer for the web pages: RESULT_SUCCESS when the account was signed out. */
public interface LogoutListener {
    int RESULT_SUCCESS = 0;

    void onLogout(String resultCode, String result);
}
