/*
 * Shows a brief signed-in notice with the name from the "uname" extra and an account-manager
 * button, then closes itself five seconds later. Back presses are swallowed, and onDestroy reports
 * the finish to a static listener registered through setLisener.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyLoginActivity extends Activity
{
    /**
     * Callback told when this screen is destroyed.
     */
    public static interface OnFinishLisener
    {
        public abstract void onfinish(Activity activity);
    }


    Context mContext;
    private LinearLayout mainUI;
    private TextView mName;
    private Button mAccountManager;
    /**
     * Static, so one listener is shared by every instance and has to be set before any instance is
     * destroyed.
     */
    private static OnFinishLisener mLisener;

    public KeyLoginActivity()
    {
    }
    /**
     * Example: ("layout", "sso_suss") looks up "com_lenovo_lsf_sso_suss", while ("id",
     * "keylogin_name") keeps the bare name; a null context gives -1, and Resources.getIdentifier
     * returns 0 when nothing matches.
     */
    public static int getIdentifier(Context context, String type, String name)
    {	
    	int intentifier = -1;
    	if(context == null) return intentifier;
    	String localName = name;
    	// resources other than ids carry the library prefix
    	if(type != null && !type.equals("id")){
    		localName = "com_lenovo_lsf_"+name;
    	}
    	intentifier = context.getResources().
        		getIdentifier(localName, type, context.getPackageName());	   
    	return intentifier;
    }
    /**
     * Overrides back without calling super, so the back key does not close the screen.
     */
    public void onBackPressed() {
        return;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutinflater = getLayoutInflater();
        mainUI = (LinearLayout) layoutinflater.inflate(getIdentifier(this,"layout","sso_suss"), null);
        setContentView(mainUI);
        Intent intent = getIntent();
        String name = intent.getStringExtra("uname");
        mName = (TextView) mainUI.findViewById(getIdentifier(this,"id","keylogin_name"));
        mName.setText(name);
        mAccountManager = (Button) mainUI.findViewById(getIdentifier(this,"id","account_manager"));
        mAccountManager.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                PsAuthenServiceL.showAccountPage(mContext, "");
            }
        }
		);
        final Handler mHandler = new Handler();
        // Closes the screen 5000 ms after it is created.
        mHandler.postDelayed(new Runnable() {

            public void run()
            {
                finish();
            }
        }
        , 5000L);
    }

    protected void onDestroy()
    {
        mLisener.onfinish(this);
        super.onDestroy();
    }

    static void setLisener(OnFinishLisener onfinishlisener)
    {
        mLisener = onfinishlisener;
    }
}
