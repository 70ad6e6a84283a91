/*
 * Provides the help screen: it supplies its layout to the base help activity, applies the app's
 * brightness setting on each resume and sets up the header with the help title and a back control.
 * The back control starts the main screen and finishes this activity instead of returning to the
 * previous screen.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseHelpActivity;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;

public class HelpActivity extends BaseHelpActivity {

    @Override
    protected int getResource() {
        return R.layout.help;
    }

    @Override
    protected void onResume() {
    	// Brightness is applied before the base class resume runs.
    	LeAppStoreUtil.setBrightness(this); 
        super.onResume();
    }
    
    @Override
    protected void createHead(){
        final View header = findViewById(R.id.header);
        final TextView rd = (TextView) header.findViewById(R.id.header_road);
        rd.setText(R.string.setting_windown_help);
        LinearLayout leftBtn = (LinearLayout) findViewById(R.id.header_back);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setClickable(true);
        leftBtn.setFocusable(true);
        leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Starting Main explicitly means the back control always lands on the main screen,
                // whichever screen opened help.
                Intent intent = new Intent(HelpActivity.this,
                        Main.class);
                startActivity(intent);
                finish();
			}
		});
    }
}
