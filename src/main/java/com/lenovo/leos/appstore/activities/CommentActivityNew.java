/*
 * Opens an app's comment list, or redirects to a single comment's reply screen when the launching
 * URI carries a commid query parameter. Otherwise it reads the app from the intent and finishes if
 * the app has no package name. If it has one, it stores the app data with putData, builds a
 * referer from the package name and version code, and inflates the comments layout.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.utils.LeApp;

public class CommentActivityNew extends BaseFragmentActivity {
    private String referer = "";

    @Override
    protected void createActivityImpl() {
        Intent i = getIntent();
        Uri data = i.getData();
        // A non-empty commid takes priority: the reply screen is started with it as comment_id,
        // and this screen finishes without inflating its layout.
        if (data != null && data.toString().length() > 0) {
            String cid = data.getQueryParameter("commid");
            if (!TextUtils.isEmpty(cid)) {
                Intent intent = new Intent(CommentActivityNew.this, CommentReplyActivity.class);
                intent.putExtra("comment_id", cid);
                startActivity(intent);
                finish();
                return;
            }
        }
        Application app = readAppFromIntent();
        // Without a package name there is nothing to show or to put in the referer, so the screen
        // closes.
        if(TextUtils.isEmpty(app.getPackageName())){
            finish();
            return;
        }
        putData("app", app);
        putData("app5", readApp5FromIntent());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            AppGrade5 appGrade5 = (AppGrade5)bundle.getSerializable(LeApp.Constant.AppDetailData.APPGRADE5);
            putData(LeApp.Constant.AppDetailData.APPGRADE5, appGrade5);
        }
        // The package name and version code go into the pn and vc query parameters.
        referer = "magicplus://ptn/appcomments.do?pn="+ app.getPackageName() + "&vc=" + app.getVersioncode();
        addContentView(getLayoutInflater().inflate(R.layout.app_detail_comments_new, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void destroyActivityImpl() {

    }

    @Override
    protected String getReferer() {
        return referer;
    }
    
    @Override
    protected String getCurPageName() {
    	return "AppComments";
    }
}
