/*
 * Supplies the layout and header wiring for a feedback screen. `getDetailFeedbackResource` names
 * the layout to inflate, and `initHeader` finds the back bar, title and send button in it, shows
 * them, and routes their clicks to the `listener` field.
 */
package com.lenovo.leos.appstore.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFeedbackActivityNew;

public class FeedbackActivityNew extends BaseFeedbackActivityNew implements View.OnClickListener{


	@Override
	public int getDetailFeedbackResource() {
		return R.layout.app_detail_feedback_dialog_new;
	}
	@Override
	public void initHeader() {
		// `findViewById` searches the current content view, so this must run after the layout is
		// set; an absent id gives null and the following `setVisibility` would throw.
		headerBack = (LinearLayout)findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);

		headerRoad = (TextView)findViewById(R.id.header_road);
		commentSend = (Button) findViewById(R.id.comment_send);
		commentSend.setVisibility(View.VISIBLE);
		// Back and send share one listener, so it must tell them apart by the clicked view.
		headerBack.setOnClickListener(listener);
		commentSend.setOnClickListener(listener);
	}

}
