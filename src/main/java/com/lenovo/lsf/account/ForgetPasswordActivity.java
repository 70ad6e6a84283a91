/*
 * Drives the forgot-password screen: it sets up the account, verification-code and error views,
 * validates input when reset is pressed, and then hands the request to a background
 * ForgetPasswordActivity$3 thread. That thread calls back into showErrorMessage or opens
 * ForgetResultActivity. A verification image is reloaded in the background on every resume and
 * after each rejected code. When the soft keyboard appears, a KeyboardLayout listener posts a
 * delayed message to MyHandler, which scrolls the account field into view. Fields such as
 * AccountEdit, VerifyId, mDeadFlag and isBinding are package-visible because the worker thread
 * reads them.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.util.AnalyticsDataHelper;

public class ForgetPasswordActivity extends Activity implements android.view.View.OnClickListener {
    /**
     * Created in onCreate, so it handles messages on the main thread, where scrolling views is
     * allowed.
     */
    class MyHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WAIT_FOR_SOFT_KEYBOARD:
                    // topHeight is computed lazily because the content view's top is only known
                    // after layout; while it is still 0 or less it is measured again.
                    if (topHeight <= 0)
                        topHeight = getTopHeight();
                    // scroll the account field into view above the soft keyboard
                    int loc[] = {-1, -1};
                    AccountEdit.getLocationOnScreen(loc);
                    // Example: the account field at y=600 on screen, a content top of 50 and an
                    // error strip 40 tall give i=510, so the view scrolls by 500 and leaves a 10
                    // px margin.
                    int i = loc[1] - topHeight - ErrorLinearLayout.getHeight();
                    int scroll_len = 10;
                    forgetScrollView.scrollBy(0, i - scroll_len);
                    break;
            }
        }

        private MyHandler() {
            super();
        }
    }

    /**
     * Id of the failure dialog built in onCreateDialog.
     */
    private static final int DIALOG_FAILURE = 1;
    private final String TAG = "ForgetPasswordActivity";
    private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 1;
    EditText AccountEdit;
    private LinearLayout ErrorLinearLayout;
    private Button ResetButton;
    private ImageButton ChangeButton;
    private ImageButton mTitleBack;
    private TextView mTitleText;
    EditText VerifyCodeEdit;
    /**
     * Sent with the typed code to forgetPassword by the request thread; this class itself never
     * assigns it.
     */
    String VerifyId;
    ImageView VerifyImage;
    private String VerifyCode;
    TextView mError;
    MyHandler mHandler;
    /**
     * Set in onDestroy; the request thread checks it before updating the UI.
     */
    boolean mDeadFlag;
    /**
     * Taken from the launching intent; decides whether the result screen replaces this one or
     * returns a result to it.
     */
    boolean isBinding;
    /**
     * Orientation seen at the last keyboard callback; -1 until onCreate records the real value.
     */
    int oldOrientation;
    private KeyboardLayout forgetLayout;
    private ScrollView forgetScrollView;
    /**
     * Cached top of the content view on screen; 0 means it has not been measured yet.
     */
    private int topHeight;

    public ForgetPasswordActivity() {
        mDeadFlag = false;
        oldOrientation = -1;
        topHeight = 0;
        isBinding = false;
    }

    /**
     * Reads the top of android.R.id.content and also caches it in topHeight.
     */
    private int getTopHeight() {
        View v = getWindow().findViewById(android.R.id.content);
        topHeight = v.getTop();
        return topHeight;
    }

    /**
     * Detaching mError from its parent hides the message; showErrorMessage attaches it again.
     */
    final void hideErrorMessage() {
        ErrorLinearLayout.removeView(mError);
    }

    private void initTitle() {
        mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
        mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
        mTitleText.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
    }

    private void initViews() {
        mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
        mTitleBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
        mTitleText.setOnClickListener(this);
        forgetLayout = (KeyboardLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_keyboardLayout"));
        forgetScrollView = (ScrollView) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_scrollview"));
        ErrorLinearLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_layout_error"));
        mError = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_text_error"));
        // The error view starts detached, so the screen opens with no message.
        hideErrorMessage();
        AccountEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_edit_account"));
        VerifyCodeEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_edit_verifycode"));
        ChangeButton = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_button_changeanother"));
        ResetButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_button_reset"));
        VerifyImage = (ImageView) findViewById(PsLoginActivity.getIdentifier(this, "id", "forget_image_verify"));
        ChangeButton.setOnClickListener(this);
        ResetButton.setOnClickListener(this);
    }

    private void refreshVerifyImage() {
        // loads a new verification image in the background
        (new ForgetPasswordActivity$2(this)).start();
    }

    /**
     * The view is removed before being re-added because ViewGroup.addView rejects a child that
     * already has a parent; this also keeps repeated calls down to one visible message.
     */
    final void showErrorMessage(int string_id) {
        ErrorLinearLayout.removeView(mError);
        mError.setText(string_id);
        ErrorLinearLayout.addView(mError);
    }

    private void startForgetPasswd() {
        // Created here and passed to the request thread, which dismisses it when the call returns.
        final ProgressDialog progressDlg = new ProgressDialog(this);
        PsLoginActivity.showDialog(
                this,
                progressDlg,
                getResources().getString(
                        PsLoginActivity.getIdentifier(this, "string", "lenovouser_forget_progess")));
        (new ForgetPasswordActivity$3(this, progressDlg)).start();
    }

    /**
     * In the shown code ForgetResultActivity is started for a result only in binding mode;
     * whatever it returns, this screen finishes, and only a RESULT_OK result and its data are
     * passed on to this screen's caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
        }
        finish();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == PsLoginActivity.getIdentifier(this, "id", "forget_button_changeanother")) {
            // Shows the title-bar spinner while the new image loads.
            setProgressBarIndeterminateVisibility(true);
            refreshVerifyImage();
            return;
        }
        if (id == PsLoginActivity.getIdentifier(this, "id", "forget_button_reset")) {
            String username = AccountEdit.getText().toString().trim();
            // Checks run in order: empty name, then ToolUtil.checkUserName, then the code; only
            // the first failing check shows its message.
            if (username.length() == 0) {
                showErrorMessage(PsLoginActivity.getIdentifier(this, "string", "username_not_null"));
                AccountEdit.requestFocus();
            } else if (!ToolUtil.checkUserName(username)) {
                showErrorMessage(PsLoginActivity.getIdentifier(this, "string", "lenovouser_register_error1"));
                AccountEdit.requestFocus();
            } else {
            	// The trimmed code must be exactly 5 characters: "12ab" shows
            	// lenovouser_forget_error1, and an empty field shows the empty-code message.
            	if (VerifyCodeEdit.getText().toString().trim().length() != 5) {
                    if (VerifyCodeEdit.getText().toString().trim().length() != 0) {
                        showErrorMessage(PsLoginActivity.getIdentifier(
                                this, "string", "lenovouser_forget_error1"));
                    } else {
                        showErrorMessage(PsLoginActivity.getIdentifier(
                                this, "string", "forgetfail_string_empty_verify_code"));
                    }
                    // Any rejected code clears the field and fetches a fresh image, so the next
                    // attempt is made against a new one.
                    VerifyCodeEdit.setText("");
                    VerifyCodeEdit.requestFocus();
                    setProgressBarIndeterminateVisibility(true);
                    refreshVerifyImage();
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
                            "clk_find_pwd", username, 0, new ParamMap());
                    // Only a valid name with a 5-character code reaches the network request.
                    startForgetPasswd();
                }
            }
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "title_back")
                || id == PsLoginActivity.getIdentifier(this, "id", "title_text")) {
            onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "forget"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
        initTitle();
        mHandler = new MyHandler();
        Intent intent = getIntent();
        // Must run before the listener below is attached, since it assigns forgetLayout.
        initViews();
        forgetLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            public void onKeyBoardStateChange(int state) {
                int orienTmp = getResources().getConfiguration().orientation;
                // A show event is acted on only when the orientation matches the previous
                // callback, so keyboard changes caused by a rotation do not scroll.
                if (oldOrientation == orienTmp) {
                    switch (state) {
                        case KeyboardLayout.KEYBOARD_STATE_SHOW:
                            // The scroll runs in MyHandler 100 ms after the show event.
                            mHandler.sendEmptyMessageDelayed(MSG_WAIT_FOR_SOFT_KEYBOARD, 100);
                            break;
                        case KeyboardLayout.KEYBOARD_STATE_HIDE:
                        default:
                            break;
                    }
                }
                oldOrientation = orienTmp;
            }
        }
        );
        String username = intent.getStringExtra("username");
        if (username != null) {
            AccountEdit.setText(username);
            // Places the cursor after the prefilled name.
            AccountEdit.setSelection(username.length());
        }
        isBinding = intent.getBooleanExtra("isBinding", false);
        // Sets the baseline that the keyboard listener compares against.
        oldOrientation = getResources().getConfiguration().orientation;
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_FAILURE) {
            String message = getString(PsLoginActivity.getIdentifier(this, "string", "lenovouser_forget_failure"));
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            dialog = builder.setTitle(PsLoginActivity.getIdentifier(this, "string", "lenovouser_forget_failuret"))
                    .setMessage(message)
                    .setPositiveButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_ok"), null)
                    .create();
        } else {
            // Any other id is left to Activity.onCreateDialog.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    protected void onDestroy() {
        mDeadFlag = true;
        super.onDestroy();
    }

    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }

    protected void onResume() {
        // Runs on every resume, including the first, so returning to this screen always brings a
        // new verification image.
        setProgressBarIndeterminateVisibility(true);
        refreshVerifyImage();
        AnalyticsTracker.getInstance().trackResume(this);
        super.onResume();
    }
}
