/*
 * Opens the reply view for one comment. When a data uri is present, the id comes from its "commid"
 * query parameter; otherwise it comes from the "comment_id" extra. The activity closes when no id
 * results, and the referer is either the uri itself or built from the id.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;

public class CommentReplyActivity extends BaseFragmentActivity {
	private String referer="";
	@Override
	protected void createActivityImpl() { 
		 Intent intent = getIntent();
		 if(intent==null) {
			 finish();
			 return;
		}
		 String commentId = intent.getStringExtra("comment_id");
		 
		 Uri uri = getIntent().getData();
		 if(uri!=null&&uri.toString().length()>0){
	        	referer=uri.toString();
	        	commentId = uri.getQueryParameter("commid");
		 }else{
	        	referer="magicplus://ptn/commentreply.do?commid=" + commentId;
	     }
		 if (TextUtils.isEmpty(commentId)) {
			 finish();
			 return;
		}
		 // Stores the id under "commentId" before the reply layout is added.
		 putData("commentId", commentId);
		 addContentView(getLayoutInflater().inflate(R.layout.app_comment_reply,
                 null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected String getCurPageName() {
		return "CommentReply";
	}

	@Override
	protected String getReferer() {
		return referer;
	}

	@Override
	protected void destroyActivityImpl() {

	}
	@Override
	public void onBackPressed() { 
		super.onBackPressed();
	}

}
