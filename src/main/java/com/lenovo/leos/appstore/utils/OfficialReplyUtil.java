/*
 * Styles a comment author's name by whether the comment is official: official names get the
 * official colour, the appstore_v drawable on the left and a drawable gap, others get the default
 * colour and no drawables. The two public overloads differ only in the comment type they read
 * isOfficial from.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.widget.TextView;

import com.lenovo.leos.ams.CommInfoRequest5;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.datacenter.db.entity.Comment5;

public class OfficialReplyUtil {
	
	public static void changeNickName(CommInfoRequest5.CommInfo comm, Context context, TextView nickName) {
        if (comm.isOfficial()) {
        	changeNickNameHightLight(context, nickName);
        } else {
        	changeNickNameDefault(context, nickName);
        }
    }
	public static void changeNickName(Comment5 comm, Context context, TextView nickName) {
        if (comm.isOfficial()) {
        	changeNickNameHightLight(context, nickName);
        } else {
        	changeNickNameDefault(context, nickName);
        }
    }

    private static void changeNickNameDefault(Context context, TextView nickName) {
    	
		nickName.setTextColor(context.getResources().getColor(R.color.comment_item_title_font_color));
		// Clearing the drawables matters when the same TextView was highlighted earlier, because
		// resetting the colour alone would leave the badge showing.
		nickName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
    
    private static void changeNickNameHightLight(Context context, TextView nickName) {
    	// The padding is set before the drawable so the gap between badge and name applies as soon
    	// as it is drawn.
    	nickName.setCompoundDrawablePadding(context.getResources().
    			                   					getDimensionPixelSize(R.dimen.comment_item_title_drawable_padding));
    	nickName.setTextColor(context.getResources().getColor(R.color.comment_item_title_font_color_official));
    	nickName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
    														getDrawable(R.drawable.appstore_v), null, null, null);
    }
}
