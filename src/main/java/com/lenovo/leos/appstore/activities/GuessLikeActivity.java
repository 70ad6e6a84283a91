/*
 * Shows the guess-you-like app list. It picks a list tag from the launching intent, hands it to
 * the hosted content under "tag", derives the referer from it and inflates the list layout. The
 * page name reported for tracking stays fixed while the referer varies with the tag.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;

public class GuessLikeActivity extends BaseFragmentActivity {
    /**
     * Holds the default "guessulike" type until createActivityImpl replaces it with the resolved
     * tag.
     */
    private String referer = "magicplus://ptn/applist.do?type=guessulike";

    @Override
    protected void destroyActivityImpl() {
    }

    @Override
    protected void createActivityImpl() {
    	Intent intent = getIntent();
    	// The string extra is tried first. Then any "tag" value in the extras is converted to String.
    	// Without either, "guess" is used.
    	String tag = intent.getStringExtra("tag");
        if(tag == null){
        	Bundle bundle = intent.getExtras();
        	if(bundle != null && bundle.get("tag") != null){
        		tag = String.valueOf(bundle.get("tag"));
        	}else{
        		tag = "guess";
        	}
        }
    	putData("tag", tag);
    	referer = "magicplus://ptn/applist.do?type=" + tag;
        addContentView(getLayoutInflater().inflate(
                R.layout.app_guess_like, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    @Override
    protected String getCurPageName() {
        return "GuessLike";
    }

    @Override
    protected String getReferer() {
        return referer;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
