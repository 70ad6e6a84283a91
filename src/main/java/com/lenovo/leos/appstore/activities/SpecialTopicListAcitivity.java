/*
 * Opens a special-topic list page. The code comes from the data URI's "code" parameter, then
 * "typecode", then the "g5" extra, and the type from the URI's "type" parameter. With no code the
 * activity finishes at once. Otherwise the code, the type and the "detail" extra are stored with
 * putData, the referer is built and the single_list_header layout is added.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;

public class SpecialTopicListAcitivity extends BaseFragmentActivity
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
        if (uri != null && uri.toString().length() > 0)
        {
            // The type is read only from a URI: without one it stays "", and a URI lacking the
            // parameter makes it null.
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
        if (TextUtils.isEmpty(code))
        {
            finish();
        }
        else
        {
            putData("code", code);
            putData("type", type);
            putData("detail", intent.getStringExtra("detail"));
            if(TextUtils.isEmpty(type))
            {
                referer = "magicplus://ptn/speciallist.do" + "?code=" + code;
            }
            else
            {
                referer = "magicplus://ptn/speciallist.do" + "?type=" + type + "&code=" + code;
            }
            
            View singletLayout = getLayoutInflater().inflate(R.layout.single_list_header, null);
            this.addContentView(singletLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected String getCurPageName()
    {
        return "SpecialList";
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
