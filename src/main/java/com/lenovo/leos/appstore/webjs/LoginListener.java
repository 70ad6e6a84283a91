package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.uss.PsAuthenServiceL;

/**
 * Sign-in answer for the web pages: the result code (RESULT_*) comes as a string, as the pages
 * get it. It is handed to the sign-in calls as their OnAuthenListener; a failure whose data is
 * "cancel" (the one-key dialog was cancelled) is a cancel.
 */
public interface LoginListener extends PsAuthenServiceL.OnAuthenListener {
    int RESULT_SUCCESS = 1;
    int RESULT_FAIL = 0;
    int RESULT_CANCEL = -1;

    void onWebLogin(String resultCode, String result);

    @Override
    default void onFinished(boolean isSuccess, String info) {
        int code = isSuccess ? RESULT_SUCCESS : ("cancel".equals(info) ? RESULT_CANCEL : RESULT_FAIL);
        onWebLogin(String.valueOf(code), info);
    }
}
