/*
 * Shows a feedback screen where the user types a message of up to 800 characters, adds it to the
 * list held by FeedBackDataProvider and sees that list in a scrolling view. Each resume starts
 * LoadContentTask, which reads the stored list and any unsent draft in its background step, then
 * builds the adapter and restores the draft. On pause, the whole list is saved only if a message
 * was sent, and the draft is stored or cleared. The send handler notifies the adapter that this
 * task created.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.activities.view.LeFeedBackListView;
import com.lenovo.leos.appstore.adapter.FeedBackAdapter;
import com.lenovo.leos.appstore.datacenter.provider.FeedBackDataProvider;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.LinkedList;

public class AppStoreFeedBackActivity extends BaseFragmentActivity implements
		View.OnClickListener, LeFeedBackListView.OnResizeListener {

	LeFeedBackListView listView;
	Button commentSend;
	private EditText feedEdit;
	private LinearLayout headerBack;
	private TextView headerRoad;
	/**
	 * Only a send sets this, and nothing here resets it, so once a message is sent every later
	 * onPause saves the full list.
	 */
	private boolean isDataChange = false; // 初始化后的数据是否发生变动
	TextView contentNum;
	private Context mContext;

	/**
	 * Created in LoadContentTask.onPostExecute and rebuilt on every resume.
	 */
	private FeedBackAdapter feedBackAdapter;

	private String referer = "";

	@Override
	protected void createActivityImpl() {
		mContext = this;
		setContentView(R.layout.self_feedback_dialog);
		// Returned by getReferer; the package name fills the pn parameter.
		referer = "magicplus://ptn/feedback.do?pn=" + mContext.getPackageName();
		initUI();
	}

	@Override
	protected void destroyActivityImpl() {
	}

	@Override
	protected String getCurPageName() {
		return "Feedback";
	}

	@Override
	protected String getReferer() {
		return referer;
	}

	public void initUI() {
		headerBack = (LinearLayout) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerRoad = (TextView) findViewById(R.id.header_road);
		headerRoad.setText(R.string.app_detail_feedback);
		commentSend = (Button) findViewById(R.id.feedback_send);
		feedEdit = (EditText) findViewById(R.id.feedback_content);
		contentNum = (TextView) findViewById(R.id.content_size);
		listView = (LeFeedBackListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setDividerHeight(18);

		commentSend.setVisibility(View.VISIBLE);

		headerBack.setOnClickListener(this);
		commentSend.setOnClickListener(this);
		listView.setOnResizeListener(this);
		feedEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void afterTextChanged(Editable s) {
				// Remaining characters out of the 800 allowed
				String content = s.toString();
				// For example, 790 characters leave 10 and keep the button active, while 805 give
				// -5, which is shown through the content_count string and disables the button.
				int length = 800 - content.length();
				if (length >= 0) {
					contentNum.setText(length + "");
					commentSend.setBackgroundResource(R.drawable.common_btn);

					commentSend.setClickable(true);
					commentSend.setFocusable(true);
				} else if (length < 0) {
					contentNum.setText(getString(R.string.content_count,
							"" + length));
					commentSend.setBackgroundResource(R.drawable.common_btn_bg_disable);
					commentSend.setClickable(false);
					commentSend.setFocusable(false);
				}
			}
		});
		feedEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch, so focus and the
				// keyboard behave normally while the list moves.
				listView.setSelection(listView.getBottom());
				return false;
			}
		});
		// The button starts disabled until the first text change runs afterTextChanged. Even
		// clearing the field re-enables it, because an empty text leaves 800.
		commentSend.setClickable(false);
		commentSend.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The keyboard is hidden first because the window token comes from the view that was
			// clicked.
			startActivity(new Intent(this, Main.class));
			finish();
		} else if (v.getId() == R.id.feedback_send) {
			String str = feedEdit.getText().toString();
			// Empty input is ignored, so an enabled button with no text does nothing.
			if (!TextUtils.isEmpty(str)) {
				// A message "hi" is stored as "<#>0<#>hi".
				String separator = "<#>";
				String type = "0";
				StringBuffer sb = new StringBuffer();
				sb.append(separator).append(type).append(separator).append(str);
				FeedBackDataProvider feedBackDataProvider = FeedBackDataProvider
						.getInstance(mContext);
				feedBackDataProvider.addOneFeedBackData(sb.toString());
				Tracer.sendMessage("feedback", str);
				feedBackAdapter.notifyDataSetChanged();

				// Clearing the field fires afterTextChanged, which resets the counter to 800.
				feedEdit.setText("");
				listView.setSelection(listView.getBottom());
				// Marks the list as changed so that onPause writes it out.
				isDataChange = true;

				ContentValues cv = new ContentValues();
				cv.put("content", str);
				Tracer.userAction("sendFeedBack", cv);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FeedBackDataProvider feedBackDataProvider = FeedBackDataProvider
				.getInstance(mContext);
		if (isDataChange) {
			feedBackDataProvider.saveAllFeedBackData();
		}
		// The draft is kept across pauses. LoadContentTask puts it back into the field on the next
		// resume.
		String content = feedEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			feedBackDataProvider.clearBackupEditData();
		} else {
			feedBackDataProvider.saveBackupEditData(content);
		}
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// Called by the list view when its size changes, for example when the keyboard opens, so
		// the view scrolls back toward the end.
		listView.setSelection(listView.getBottom());
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoadContentTask().execute("");
	}

	public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		private LinkedList<String> list = new LinkedList<String>();
		private String backupData = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// Any exception is swallowed. onPostExecute still runs and uses whatever was read,
			// which is an empty list and no draft if the first call failed.
			try {
				list = FeedBackDataProvider.getInstance(mContext)
						.getFeedBackData();
				backupData = FeedBackDataProvider.getInstance(mContext)
						.getBackupEditData();
				result = true;
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			feedBackAdapter = new FeedBackAdapter(list, mContext);
			listView.setAdapter(feedBackAdapter);
			// An empty draft leaves the field as it is instead of overwriting it.
			if (!TextUtils.isEmpty(backupData)) {
				feedEdit.setText(backupData);
				feedEdit.setSelection(backupData.length());
				// A 30-character draft shows 770.
				contentNum.setText(800 - backupData.length() + "");
			}
			super.onPostExecute(result);
		}
	}

}
