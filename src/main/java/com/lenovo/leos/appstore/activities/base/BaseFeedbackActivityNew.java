/*
 * Lets the user report a problem with an app by picking a problem type from a list or typing free
 * text. onCreate reads the app from the intent and, for app feedback, builds the views and starts
 * a LoadContentTask with "init". That task fetches the problem types in the background, then fills
 * the list or shows a refresh page. Sending first goes through an account login; on success
 * sendContent starts the task with "send", which posts the feedback and closes the page if the
 * post succeeded. Subclasses supply the layout and the header. processData fills shared fields on
 * the worker thread, and updateUiAfterLoad reads them on the UI thread.
 */
package com.lenovo.leos.appstore.activities.base;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LeListView;
import com.lenovo.leos.appstore.datacenter.db.entity.ProblemFeedback5;
import com.lenovo.leos.appstore.datacenter.db.entity.ProblemType5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFeedbackActivityNew extends Activity implements View.OnClickListener {
    Context context;
    LinearLayout editLayout;
    EditText feedEdit;
    CheckedTextView otherItem;
    private TextView textNumber;
    /**
     * Comes from the "appfeedback" extra. The views are built only when it is true.
     */
    private boolean appfeedback = true;
    /**
     * True when the user chose to type text. sendContent then sends the typed text instead of the
     * selected type's description.
     */
    boolean textEnter= false;
    private Application app = null;
    ScrollView scrollView;
    
    private View pageLoading;
    private View errorRefresh;
    private TextView loadingText;
    private Button refreshButton;
    
    private LinearLayout container; 
    /**
     * Parallel arrays indexed by list position: the type ids and their descriptions.
     */
    Integer[] choiceIds = new Integer[0];
    String[] choiceStrings = new String[0];
    String choiceStr = "";
    int choiceId = 0;
    /**
     * Position of the "other" type, whose selection opens the text box. Stays -1 until the types
     * load.
     */
    int otherPosition = -1;
    protected Button commentSend;
    
    private LeListView feedList;
    private String hint;
    /**
     * Maximum text length, read from a string resource. Both the input filter and the
     * remaining-characters counter use it.
     */
    private int number;
    private String comment;
    private boolean isSuccess = false;
    private boolean problemTypeSuccess = false;
    private String referer = "";
    
    protected LinearLayout headerBack;
    protected TextView headerRoad;

	/**
	 * Built in onCreate before initHeader, so subclasses can attach it to header views. It hides
	 * the keyboard, then closes the page on back or starts the login on send.
	 */
	protected View.OnClickListener listener;
    
    private void createListener() {
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(feedEdit);
				int id = v.getId();
				switch (id) {
				case R.id.header_back:
					finish();
					break;
				case R.id.comment_send:
					login(context);
					break;
				}
			}
		};
	}
	
	final void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}
	
	/**
	 * Feedback is sent only after loginEx reports success. A failed login shows a toast and sends
	 * nothing.
	 */
	final void login(final Context ctx) {
		OnAuthenListener onLoginFinish = new OnAuthenListener() {
			@Override
			public void onFinished(boolean success, String data) {
				if (success) {
					sendContent();
				}else {
					Toast.makeText(ctx,
							ctx.getResources().getString(R.string.toast_operation_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		AccountManager.getInstance().loginEx(ctx, "appstore.service.example", onLoginFinish);
	}

	/**
	 * Forces the keyboard open 500 ms later on the timer's thread, then cancels the timer so it
	 * runs only once.
	 */
	final void popUpKeyboard() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(feedEdit, InputMethodManager.SHOW_FORCED);
				timer.cancel();
			}
		}, 500);
	}
	
	private void processData(String state) {
		// Runs on the worker thread of LoadContentTask. state is "init" or "send"; any other value
		// does nothing.
		if (state.equalsIgnoreCase("init")) {
			CategoryDataProvidor5 provider = new CategoryDataProvidor5();
			ArrayList<ProblemType5> typeList = provider.getProblemType5(this).getProbemTypes();
			int size = typeList.size();
			String typeDescribe;
			if (size > 0) {
				choiceIds = new Integer[size];
				choiceStrings = new String[size];
				otherPosition = -1;
				for (int i = 0; i < size; i++) {
					ProblemType5 type = typeList.get(i);
					choiceIds[i] = type.getTypeId();
					choiceStrings[i] = type.getDescribe();
					typeDescribe = choiceStrings[i];
					// Matches "other" or one of two Chinese words, ignoring case. The loop does
					// not stop at the first hit, so the last matching type becomes otherPosition.
					if (typeDescribe.equalsIgnoreCase("other") || 
						typeDescribe.equalsIgnoreCase("其它") || 
						typeDescribe.equalsIgnoreCase("其他")) {
						otherPosition = i;
					}
				}
				problemTypeSuccess = true;
			} else {
				// With no types, the arrays hold one entry, otherPosition is 0 and
				// problemTypeSuccess is false. updateUiAfterLoad then shows the refresh page
				// instead of the list.
				choiceIds = new Integer[1];
	        	choiceStrings = new String[1];
				choiceIds[0] = 0;
	        	choiceStrings[0] = "不爽";
	        	otherPosition = 0;
	        	problemTypeSuccess = false;
			}			
			// Without a match, the last type counts as other. For example, types [A, B, C] give
			// otherPosition 2, while [A, Other, C] give 1.
			if (otherPosition < 0) {
				otherPosition = choiceStrings.length - 1;
			}
		} else if (state.equalsIgnoreCase("send")) {
			CategoryDataProvidor5 provider = new CategoryDataProvidor5();
			// With app data, the report carries the package name, version code, chosen type id and
			// text. Without it, only the text goes to storeFeedback5.
			if (app != null) {
				ProblemFeedback5 feedback = new ProblemFeedback5();
				feedback.setPackageName(app.getPackageName());
				feedback.setVersionCode(app.getVersioncode());
				feedback.setTypeId(choiceId);
				feedback.setDescribe(comment);
				
				isSuccess = provider.feedbackProblem5(context, feedback).getIsSuccess();
			} else {
				isSuccess = provider.storeFeedback5(context, comment).getIsSuccess();
			}
			
		}
	}
	
	private void setTextChangeListener() {
		// The filter caps input at number characters, and the watcher keeps the counter current.
		feedEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(number) });
        feedEdit.addTextChangedListener(new MyTextWatcher());
	}
	
	protected String getCurPageName() {
		return "Feedback";
	}

	public abstract int getDetailFeedbackResource();
	
	protected String getReferer() {
		return referer;
	}
	
	/**
	 * Called from onCreate after the layout is set. It must assign headerRoad, because onCreate
	 * sets its text right after.
	 */
	public abstract void initHeader();
	
	/**
	 * Expects container to be found already, so it runs after setContentView in onCreate.
	 */
	protected void initUi() {
		editLayout = (LinearLayout) findViewById(R.id.feedbackedit);
		feedEdit = (EditText) editLayout.findViewById(R.id.feed_edit);
        otherItem = (CheckedTextView) findViewById(R.id.feedback_item);
		feedEdit.setHint(hint);
		feedEdit.setFocusable(true);
		textNumber = (TextView) editLayout.findViewById(R.id.feedback_text_number);
		setTextNubmer(number);
		
		feedList = new LeListView(this);
		feedList.setDivider(null);
		feedList.setChoiceMode(LeListView.CHOICE_MODE_SINGLE);
		feedList.setItemsCanFocus(true);
		container.addView(feedList);
        new LoadContentTask().execute("init");
        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        // In single-choice mode at most one position is checked. The loop finds it, or
		        // leaves -1.
		        SparseBooleanArray checked = feedList.getCheckedItemPositions();
		        int N = checked.size();
		        int selectedItem = -1;
		        for(int i = 0; i < N; i++) {
		        	int key = checked.keyAt(i);
		        	boolean value = checked.get(key);
		        	if (value) {
		        		selectedItem = key;
		        		break;
		        	}
		        }
		        // The text box opens only when the tapped row is both the checked row and the
		        // other type. Any other tap clears the text and comment and hides the box.
		        if (position == selectedItem && position == otherPosition) {
		        	editLayout.setVisibility(View.VISIBLE);
		        	setTextNubmer(number);
		            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.showSoftInput(feedEdit, InputMethodManager.SHOW_IMPLICIT);
					textEnter = true;
		        } else {
		        	feedEdit.setText("");
		        	comment = null;
		        	editLayout.setVisibility(View.GONE);
					textEnter = false;
				    hideKeyboard(feedEdit);
		        }

		        // Records the tapped type even when the text box opens, so choiceId is sent along
		        // with typed text.
		        if (position >= 0 && position < choiceIds.length) {
		            choiceId = choiceIds[position];	// 取出类型Id
		            choiceStr = choiceStrings[position];   
		        } 
			}
        });
		editLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int id = v.getId();
					// Tapping the edit area clears the list choice. Returning false lets the touch
					// reach the child views.
					if (id == R.id.feedbackedit) {
						feedList.clearChoices();
						editLayout.setVisibility(View.VISIBLE);
					}
					return false;
				}
		});
		
		feedEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedList.clearChoices();
				editLayout.setVisibility(View.VISIBLE);
				textEnter = true;
			}
		});		

		setTextChangeListener();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The button stays disabled until a failed reload enables it again in updateUiAfterLoad,
		// so taps during the reload start no second task.
		if (id == refreshButton.getId()) {
			refreshButton.setEnabled(false);
			errorRefresh.setVisibility(View.GONE);
			pageLoading.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.refeshing);
			new LoadContentTask().execute("init");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// ToolKit.convertInteger turns the string resource into the length limit.
		number = ToolKit.convertInteger(context.getString(R.string.app_detail_feedback_hint));
		hint = context.getResources().getString(R.string.feedback_hint);
		
		Intent intent = getIntent();
		appfeedback = intent.getBooleanExtra("appfeedback", true);
		createListener();

		if (appfeedback) {
			// When appfeedback is true, the intent extras must hold the app details. The referer
			// is built from the app's package name and version code.
			app = (Application) intent.getExtras().getSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA);
			referer = "magicplus://ptn/feedback.do" + "?pn=" + app.getPackageName()+ "&vc=" + app.getVersioncode();
			setContentView(getDetailFeedbackResource());
			
			errorRefresh = findViewById(R.id.refresh_page);
	        refreshButton = (Button)errorRefresh.findViewById(R.id.guess);
	        refreshButton.setOnClickListener(this);
	        pageLoading = findViewById(R.id.page_loading);
	        loadingText = (TextView)findViewById(R.id.loading_text);
	        loadingText.setText(R.string.loading);
	        scrollView = (ScrollView) findViewById(R.id.feedbackScrollView);
	        container = (LinearLayout) findViewById(R.id.feedbackContainer);
	        
	        initHeader();
	        headerRoad.setText(R.string.app_detail_feedback);
			initUi();
		}
	}
	
	@Override
	protected void onPause() {
        Tracer.pausePage(getCurPageName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		LeAppStoreUtil.setBrightness(this);
		LeApp.setReferer(getReferer());
		LeApp.setCurrPageName(getCurPageName());

        ContentValues values = new ContentValues();   
        values.put("referer", referer);   
        Tracer.resumePage(getCurPageName(), values);
		super.onResume();
	}
	
	protected void sendContent() {
		comment = feedEdit.getText().toString().trim();
		// For app feedback without typed text, the selected type's description is sent. choiceStr
		// starts empty, so sending with nothing chosen shows the prompt toast.
		if (appfeedback && !textEnter) {
			comment = (choiceStr != null) ? choiceStr : null;
		}

		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(
					context,
					context.getResources()
							.getString(
                                    R.string.please_input_feedback),
									Toast.LENGTH_SHORT).show();
		} else {
			// Converts the text as HTML to plain text. For example, "a &amp; b" becomes "a & b".
			comment = Html.fromHtml(comment).toString();
			new LoadContentTask().execute("send");
		}
	}

	class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
            // Shows the characters left, never below zero. With a limit of 200 and 150 typed, it
            // shows 50.
            if(s.length() >= number) {
                setTextNubmer(0);
            } else {
                setTextNubmer(number - (s.length()));
            }
		}
	}
	
	protected void setTextNubmer(int i) {
		textNumber.setText(i + "");
	}
	
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        /**
         * Keeps the state passed to execute so that onPostExecute can hand it to
         * updateUiAfterLoad.
         */
        private String status = "";

		public LoadContentTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Exceptions are only printed, and the result is always true. The outcome is read from
			// problemTypeSuccess or isSuccess instead.
			try {
				status = params[0];
				processData(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				updateUiAfterLoad(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	public void updateUiAfterLoad(String state) {
		// Runs on the UI thread after processData. A successful send closes the activity; a failed
		// one leaves it open so the user can retry.
		if (state.equalsIgnoreCase("init")) {
			pageLoading.setVisibility(View.GONE);
			if (problemTypeSuccess) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.app_detail_feedback_list_item, choiceStrings);
				feedList.setAdapter(adapter);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				errorRefresh.setVisibility(View.VISIBLE);
				refreshButton.setEnabled(true);
			}
			
		} else if (state.equalsIgnoreCase("send")) {
			if (isSuccess) {
				Toast.makeText(context, context.getResources().getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
