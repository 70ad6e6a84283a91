/*
 * Shows the settings screen with a visible back header that saves settings through
 * Setting.commit() before closing. A static helper refreshes the SettingWindow that encloses a
 * given view.
 */
package com.lenovo.leos.appstore.activities;

import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.SettingWindow;
import com.lenovo.leos.appstore.activities.base.BaseSettingActivity;
import com.lenovo.leos.appstore.common.Setting;

public class SettingActivity extends BaseSettingActivity{

    @Override
    protected int getResource() {
        return R.layout.setting;
    }
    
    @Override
    protected void loadHead() {
        TextView txtTitle = (TextView) findViewById(R.id.header_road); 
        txtTitle.setText(R.string.text_set);
        headerBack = (LinearLayout)findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setClickable(true);	
        headerBack.setFocusable(true);	        
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The commit runs before finish, so changes made here are saved when leaving by
            	// the header.
            	Setting.commit();
                finish();
            }
        });      
    }

    /** After a sign-in started from the side menu: the menu that holds this view shows the signed-in state. */
    public static void setResponseOpt(View v) {
        // Walks up the parent chain and refreshes only the nearest SettingWindow; if no ancestor
        // is one, nothing happens.
        for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
            if (p instanceof SettingWindow) {
                ((SettingWindow) p).refresh();
                return;
            }
        }
    }
}
