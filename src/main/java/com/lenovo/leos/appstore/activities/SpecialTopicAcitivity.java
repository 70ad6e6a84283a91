/*
 * Opens a special-topic page for a code taken from the data URI's "code" parameter, then its
 * "typecode" parameter, then the "g5" extra. Without a code it finishes at once. Otherwise it
 * stores the code with putData, builds the referer from it and adds the special_topic layout.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;

public class SpecialTopicAcitivity extends BaseFragmentActivity
{
    private String referer = "";
    
    @Override
    protected void createActivityImpl()
    {
        Intent intent = getIntent();
        String g5 = intent.getStringExtra("g5");
        String code = "";

        Uri uri = intent.getData();
        if (uri != null && uri.toString().length() > 0)
        {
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
        if (TextUtils.isEmpty(code))
        {
            finish();
        }
        else
        {
            putData("code", code);
            referer = "magicplus://ptn/appspecial.do" + "?code=" + code;
            View singletLayout = getLayoutInflater().inflate(R.layout.special_topic, null);
            this.addContentView(singletLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected String getCurPageName()
    {
        return "SpecialTopic";
    }

    @Override
    protected String getReferer()
    {
        // Stays "" when the activity finished for lack of a code.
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
