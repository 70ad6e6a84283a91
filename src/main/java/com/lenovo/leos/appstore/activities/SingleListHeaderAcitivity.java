/*
 * Opens a related-apps list page for a code, or hands off to the recommendation screen when the
 * type is "app". The code comes from the data URI's "code" parameter, then "typecode", then the
 * "g5" extra. The code and type are stored with putData before the single_list_header layout is
 * added, and they also build the referer. Without a code the activity finishes at once.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;

public class SingleListHeaderAcitivity extends BaseFragmentActivity
{
    private String referer = "";
    
    @Override
    protected void createActivityImpl()
    {
        Intent intent = getIntent();
        String g5 = intent.getStringExtra("g5");
        String code = "";
        String type = "";
        Uri uri = intent.getData();
        // An absent or empty URI leaves type as "" and takes the code only from g5; a URI without
        // a "type" parameter makes type null.
        if (uri != null && uri.toString().length() > 0)
        {
            type = uri.getQueryParameter("type");
            code = uri.getQueryParameter("code");
            if (TextUtils.isEmpty(code))
            {
                code = uri.getQueryParameter("typecode");
            }

            if (TextUtils.isEmpty(code))
            {
                code = g5;
            }
        }
        else
        {
            code = g5;
        }
        if(TextUtils.equals(type, "app"))
        {
            // Copies the whole incoming intent, data and extras included, so the recommendation
            // screen sees the same request.
            Intent recommendIntent = new Intent(intent);
            recommendIntent.setClass(this, RecommendActivity.class);
            recommendIntent.putExtra("tag", "recommend");
            startActivity(recommendIntent);
            finish();
        }
        else if (TextUtils.isEmpty(code))
        {
            finish();
        }else{
            putData("code", code);
            putData("type", type);
            if(TextUtils.isEmpty(type))
            {
                referer = "magicplus://ptn/apprelevant.do" + "?code=" + code;
            }
            else
            {
                referer = "magicplus://ptn/apprelevant.do" + "?type=" + type + "&code=" + code;
            }
            View singletLayout = getLayoutInflater().inflate(R.layout.single_list_header, null);
            this.addContentView(singletLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected String getCurPageName()
    {
        return "AppRelevant";
    }

    @Override
    protected String getReferer()
    {
        return referer;
    }

    @Override
    protected void destroyActivityImpl()
    {
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
