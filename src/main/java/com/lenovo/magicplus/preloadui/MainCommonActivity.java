/*
 * Adds to MainBaseActivity a SharedPreferences handle, aboutPrefs, opened in onCreate, which
 * subclasses use for about and tip settings.
 */
package com.lenovo.magicplus.preloadui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 基类
 * 
 * @project MagicPlus
 */
public class MainCommonActivity extends MainBaseActivity {
    private final Context context = this;
    private Dialog dialog = null;
    private ProgressDialog progressDialog = null;
    protected SharedPreferences aboutPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aboutPrefs is null until this runs, so subclasses must call super.onCreate before they
        // read it.
        aboutPrefs = context.getSharedPreferences("AboutDialog", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
