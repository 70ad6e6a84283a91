package com.lenovo.magicplus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.view.TitleView;

/**
 * A screen with the title bar (back, title, QR button) above a body view.
 */
public class BaseContentActivity extends Activity {
	Context context;
	private LinearLayout body;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(new TitleView(this), LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));
		body = new LinearLayout(this);
		root.addView(body, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(root);
	}

	public void setHeaderTitle(int titleRes) {
		((TextView) findViewById(R.id.title_name)).setText(titleRes);
		findViewById(R.id.title_btn).setOnClickListener(new BaseFinishClickListener(this));
		findViewById(R.id.title_qrcode_btn).setOnClickListener(new CaptureClickListener2(this));
	}

	public void setBodyView(View view) {
		body.removeAllViews();
		body.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
