/*
 * Hosts a two-page apk manager with a title bar, whose back button closes the activity, and a
 * ViewPager whose pages are kept in step with a CustomTabPage strip. onCreate wires up the pager,
 * adapter, tabs and listeners, and onConfigurationChanged rebuilds the tab strip for the new
 * screen width.
 */
package com.lenovo.apkmgr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevio.ui.CustomTabPage;
import com.lenovo.apkmgr.installed.ApkPagerAdapter;
import com.lenovo.cleanmanager.HttpUtils;
import com.lenovo.cleanmanager.ResUtil;

public class ApkManagerMainActivity extends Activity {
    private ImageView backButton=null;
    private TextView titleView=null;
    /**
     * Package-private so that PageChangeListener can select tabs on it.
     */
    CustomTabPage tabPage=null;
    private ApkPagerAdapter pagerAdapter;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the activity handles the configuration change itself; the tab strip is sized
        // from the new display width and rebuilt from scratch.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("yhh","onConfigurationChanged:"+dm.widthPixels);
        tabPage.pageWidth=dm.widthPixels;
        tabPage.removeAllViews();
        tabPage.setupTabs();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only pads follow the sensor orientation; other devices keep the default requested
        // orientation.
        if(HttpUtils.detectDeviceType(getBaseContext())==HttpUtils.DEVICETYPE.DEVICE_PAD){
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layouts, views and strings are resolved by name at run time through ResUtil.
        setContentView(ResUtil.getResourceId(this, "layout", "apkmgr_page_apk_manager_new"));
        
        backButton=(ImageView)this.findViewById(ResUtil.getResourceId(this, "id", "title_bar_back"));
        titleView=(TextView)this.findViewById(ResUtil.getResourceId(this, "id", "title_bar_title"));
        titleView.setText(ResUtil.getResourceId(this, "string", "redundance_apk"));

        ((ImageView)this.findViewById(ResUtil.getResourceId(this, "id", "title_bar_set_btn"))).setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new BackClickListener(this));

        ViewPager pager = (ViewPager) this.findViewById(ResUtil.getResourceId(this, "id", "page_container"));
        pagerAdapter = new ApkPagerAdapter(pager);
        pager.setAdapter(pagerAdapter);
        
        tabPage = (CustomTabPage)this.findViewById(ResUtil.getResourceId(this, "id", "page_group"));
        // Two tab labels in this order, not installed then installed, bound to the pager.
        tabPage.setItems(new int[]{ResUtil.getResourceId(this, "string", "appmgr_install_state_no_install"),
                ResUtil.getResourceId(this, "string", "appmgr_install_state_installed")}, pager);
        
        // Swipes then move the tab highlight to match the page.
        pager.setOnPageChangeListener(new PageChangeListener(this));
    }

}
