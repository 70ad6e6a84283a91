/*
 * Handles the result of a login started for the page. On success it stores the returned token in
 * the web view cookie and then posts a success toast.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.uss.PsAuthenServiceL;

class AppStoreJsInterfaceVersion1$14 implements PsAuthenServiceL.OnAuthenListener {
    final AppStoreJsInterfaceVersion1 outer;
    final Context context;

    AppStoreJsInterfaceVersion1$14(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,Context context1) {
        outer = appStoreJsInterfaceVersion1;
        context = context1;
    }

    public void onFinished(boolean success, String s) {
        if(success){
            outer.updateLpsustInCookie(s);
            LeHandler.getInstance().post(new AppStoreJsInterfaceVersion1$14$1(this));
        }else{
            // A failure whose string is "cancel" shows nothing. Any other failure posts the error
            // toast to the main looper.
            if(!"cancel".equals(s)){
                (new Handler(Looper.getMainLooper())).post(new AppStoreJsInterfaceVersion1$14$2(this));
            }
        }
    }
}
