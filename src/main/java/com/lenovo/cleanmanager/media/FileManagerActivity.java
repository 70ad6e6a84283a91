/*
 * Hosts the media screen. It sets up a title bar whose back arrow closes the activity, a ViewPager
 * fed by FileBrowserPagerAdapter, and a CustomTabPage tab strip with audio and video tabs bound to
 * that pager. Swiping to a page selects the matching tab. On a configuration change the tab strip
 * is rebuilt for the new screen width. Layouts, ids and strings are all looked up by name through
 * ResUtil.
 */
package com.lenovo.cleanmanager.media;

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
import com.lenovo.cleanmanager.HttpUtils;
import com.lenovo.cleanmanager.ResUtil;

public class FileManagerActivity extends Activity{
    private FileBrowserPagerAdapter mPagerAdapter;
    private ImageView mTitleBack =null;
    private TextView mTitleText = null;
    /**
     * Set in onCreate; onConfigurationChanged dereferences it without a check.
     */
    CustomTabPage ctp=null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);		
    	Log.i("jdoe", "onConfigurationChanged:"+dm.widthPixels);	
    	// The page width is taken from the current display before the tabs are rebuilt, so
    	// removeAllViews and then setupTabs lay them out for the new width.
    	ctp.pageWidth = dm.widthPixels;
   		ctp.removeAllViews();
   		ctp.setupTabs();
        super.onConfigurationChanged(newConfig);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only pads follow the sensor orientation; other devices keep the default.
		if(HttpUtils.detectDeviceType(getBaseContext())== HttpUtils.DEVICETYPE.DEVICE_PAD){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}		
        // The platform requires this call before setContentView and throws if it comes after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(ResUtil.getResourceId(this, "layout", "file_manager_main"));
	    /*title bar*/
		mTitleBack = (ImageView) findViewById(ResUtil.getResourceId(this, "id", "title_bar_back"));
		mTitleText = (TextView) findViewById(ResUtil.getResourceId(this, "id", "title_bar_title"));
		mTitleText.setText(ResUtil.getResourceId(this,"string","media_title"));
		ImageView content = (ImageView) findViewById(ResUtil.getResourceId(this,"id","title_bar_set_btn"));
		content.setVisibility(View.INVISIBLE);
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileManagerActivity.this.finish();
			}
		});
	    
        ViewPager pager = (ViewPager) findViewById(ResUtil.getResourceId(FileManagerActivity.this, "id", "pager"));
        mPagerAdapter = new FileBrowserPagerAdapter(pager);
        pager.setAdapter(mPagerAdapter);
        
		ctp = (CustomTabPage) findViewById(ResUtil.getResourceId(FileManagerActivity.this, "id", "media_tab_group"));

		// The tab labels are in pager order, audio then video, matching the indexes in
		// BrowsersHolder.
		ctp.setItems (
				new int[] { 
				ResUtil.getResourceId(FileManagerActivity.this, "string", "sdcard_audio_usage"),
				ResUtil.getResourceId(FileManagerActivity.this, "string", "sdcard_video_usage") }, 
				pager);
		
		
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ctp.selectTab(position);
			}
		});


	}
}
