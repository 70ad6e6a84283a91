/*
 * Reports an authentication result to a page callback and first stores the returned token in the
 * cookie on success. The callback runs after success and after failure, with a JSON argument in
 * which isSuc is 1 or 0 and retMsg is the result string.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.uss.PsAuthenServiceL;

import org.json.JSONException;
import org.json.JSONObject;

class AppStoreJsInterfaceVersion1$17 implements PsAuthenServiceL.OnAuthenListener {
    final AppStoreJsInterfaceVersion1 outer;
    final String callback;
    
    AppStoreJsInterfaceVersion1$17(AppStoreJsInterfaceVersion1  appStoreJsInterfaceVersion1,String s) {
    	outer = appStoreJsInterfaceVersion1;
        callback = s;
    }
    
    public void onFinished(boolean flag, String s) {
        if(flag) {
            outer.updateLpsustInCookie(s);
        }
        JSONObject jsonobject = new JSONObject();
        try {
            int i;
            if(flag) {
                i = 1;
            } else {
                i = 0;
            }
            jsonobject.put("isSuc", i);
            jsonobject.put("retMsg", s);
        } catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        // Backslashes are doubled before quotes are escaped so the JSON fits inside a
        // single-quoted JS string. In the other order, the backslashes added for quotes would be
        // doubled as well. For example, it's becomes it\'s, giving
        // cb('{"isSuc":1,"retMsg":"it\'s"}').
        outer.execJavaScript((new StringBuilder()).append(callback).append("('").append(jsonobject.toString().replace("\\", "\\\\").replace("'", "\\'")).append("');").toString());
    }
}
