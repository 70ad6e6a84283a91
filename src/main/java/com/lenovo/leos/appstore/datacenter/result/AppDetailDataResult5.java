/*
 * Carries one app detail entity as a serializable result; the result code and type id come from
 * the base class.
 */
package com.lenovo.leos.appstore.datacenter.result;

import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;

public class AppDetailDataResult5 extends DataResult {
    private static final long serialVersionUID = 1L;
    
    public AppDetail5 app;

    public AppDetail5 getApp() {
        return app;
    }

    public void setApp(AppDetail5 app) {
        this.app = app;
    }

}
