/*
 * Reuses the web action activity unchanged except for reporting a fixed page name for tracking.
 */
package com.lenovo.leos.appstore.activities;

public class LeWebBoonActivity extends LeWebActionActivity {

    @Override
    protected String getCurPageName() {
        return "LeWebBoonActivity";
    }

}
