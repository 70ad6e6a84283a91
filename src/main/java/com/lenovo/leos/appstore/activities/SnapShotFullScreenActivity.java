package com.lenovo.leos.appstore.activities;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;

public class SnapShotFullScreenActivity extends BaseFragmentActivity{
    public static final int URL = 1;

    @Override
    protected void createActivityImpl() {
        View v = getLayoutInflater().inflate(R.layout.full_screen_gallery,null);
        this.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    @Override
    protected void onDestroy() {
        // Only a request to the VM to collect garbage before teardown; it may be ignored.
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void destroyActivityImpl() {
        
    }
    
    /**
     * Back only finishes, with no other navigation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
        
    @Override
    protected String getCurPageName() {
        return "SnapShotFullScreen";
    }

    @Override
    protected String getReferer() {
        return "magicplus://ptn/other.do?param=snapshot";
    }
}
