/*
 * Lets a user either change an existing password or set one for the first time; the
 * "isPasswordSet" intent extra selects the mode and is kept in a static flag. onCreate inflates
 * views looked up by name via PsLoginActivity.getIdentifier. In set mode it removes the
 * old-password row and loads a stored "onkey" value to use as the old password. On confirm, the
 * matching validator shows at most one error; startChangeProgress then shows a progress dialog and
 * starts the worker, which answers with dialog 0 or 1. A keyboard listener scrolls the first field
 * into view.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.util.AnalyticsDataHelper;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
    /**
     * These ids match the literal 0 and 1 that the worker passes to showDialog and that
     * onCreateDialog tests.
     */
    private static final int DIALOG_SUCCESS = 0;
    private static final int DIALOG_FAILURE = 1;
    EditText OldPasswordEdit;
    String OldPassword;
    String NewPassword;
    String mAccountName;
    /**
     * onDestroy sets this, and the worker thread reads it to skip UI work on a finished screen.
     */
    boolean mDeadFlag = false;
    private LinearLayout ErrorLinearLayout;
    private TextView mError;
    private ImageButton mTitleBack;
    private TextView mTitleText;
    private final String TAG = "ChangePasswordActivity";
    private Button ChangeButton;
    private EditText NewPasswordEdit;
    private EditText NewPasswordAgainEdit;

    private RelativeLayout OldPasswordLayout;
    private LinearLayout PasswordLinearLayout;
    private TextView Title;
    private KeyboardLayout changeLayout;
    private ScrollView chageScrollView;
    private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 1;

    MyHandler mHandler;
    /**
     * Static so the worker thread and MyHandler can read it. true (also the default when the extra
     * is missing) means change mode; false means set mode.
     */
    static boolean isPasswordSet;
    /**
     * Only loaded in set mode, where it is sent as the old password.
     */
    private static String OnekeyPassword;

    /**
     * Stays -1 until the end of onCreate. It lets the keyboard listener ignore state changes that
     * come with a rotation.
     */
    int oldOrientation = -1;
    /**
     * The application context, assigned in onCreate and used for resource lookups here and in the
     * worker thread.
     */
    static Context con;

    /**
     * Created in onCreate on the UI thread, so its messages are handled on the main looper where
     * view access is allowed.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_WAIT_FOR_SOFT_KEYBOARD:
                // topHeight is measured once and cached; 0 means it has not been measured yet.
                if (topHeight <= 0) {
                    topHeight = getTopHeight();
                }
                // Scroll the first password field to just below the error area
                int[] location = new int[]{-1, -1};
                if (isPasswordSet) {
                    OldPasswordEdit.getLocationOnScreen(location);
                } else {
                    NewPasswordEdit.getLocationOnScreen(location);
                }
                // Example: field at screen y 600, content top 75, error area 40 tall gives
                // scrollBy(0, 600-75-40-10) = 475. The field then sits at y 125, 10 px below the
                // error area.
                chageScrollView.scrollBy(
                        0,
                        location[1] - topHeight
                                - ErrorLinearLayout.getHeight() - 10);
                break;
            }
        }
    }

    private int topHeight = 0;

    /**
     * Stores and returns View.getTop of the window's content view, which is its offset within its
     * parent.
     */
    private int getTopHeight() {
        View view = getWindow().findViewById(android.R.id.content);
        topHeight = view.getTop();
        return topHeight;
    }

    /**
     * The error text is removed from its container rather than hidden; showErrorMessage adds it
     * back.
     */
    private void hideErrorMessage() {
        ErrorLinearLayout.removeView(mError);
    }

    private void initViews(boolean isPasswordSet) {
        mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
        mTitleBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
        mTitleText.setOnClickListener(this);

        changeLayout = (KeyboardLayout) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_keyboardLayout"));

        chageScrollView = (ScrollView) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_scrollview"));
        ErrorLinearLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_layout_error"));
        mError = (TextView) findViewById(PsLoginActivity.getIdentifier(con, "id", "change_text_error"));
        // The screen starts with no error shown.
        hideErrorMessage();
        PasswordLinearLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_layout_password"));
        OldPasswordLayout = (RelativeLayout) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_layout_oldpassword"));
        Title = (TextView) findViewById(PsLoginActivity.getIdentifier(con, "id", "change_text_changepassword"));
        OldPasswordEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_edit_oldpassword"));
        NewPasswordEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_edit_newpassword"));
        NewPasswordAgainEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(con,
                "id", "change_edit_confirmpassword"));
        ChangeButton = (Button) findViewById(PsLoginActivity.getIdentifier(con, "id",
                "change_button_confirm"));
        ChangeButton.setOnClickListener(this);
        // Set mode: the old-password row is removed and the button and title text change.
        // OnekeyPassword is read from cached user data, which needs mAccountName to be assigned
        // already, as onCreate does before calling this.
        if (!isPasswordSet) {
            PasswordLinearLayout.removeView(OldPasswordLayout);
            ChangeButton.setText(PsLoginActivity.getIdentifier(con, "string",
                    "change_string_confirmset"));
            Title.setText(PsLoginActivity.getIdentifier(con, "string",
                    "change_string_setpassword"));
            OnekeyPassword = LenovoIDSdkInnerDataCatche.getUserData(this, "onkey", mAccountName);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. As a side effect it stores
     * OldPassword and NewPassword, which onClick and the retry button send. Example: old password
     * "abc" passes the blank checks but fails the 4–20 length rule, so that field is cleared.
     */
    private boolean isChangePasswordValid() {
        boolean isValid = false;
        hideErrorMessage();
        OldPassword = OldPasswordEdit.getText().toString();
        NewPassword = NewPasswordEdit.getText().toString();
        String NewPasswordAgain = NewPasswordAgainEdit.getText().toString();
        // An empty field and a whitespace-only field give different messages.
        if (OldPassword.length() == 0) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "change_string_please_input_oldpassword"));
            OldPasswordEdit.requestFocus();
        } else if (OldPassword.trim().length() == 0) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "password_cannot_be_blank"));
            OldPasswordEdit.requestFocus();
        } else if (NewPassword.length() == 0) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "change_string_please_input_newpassword"));
            NewPasswordEdit.requestFocus();
        } else if (NewPassword.trim().length() == 0) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "password_cannot_be_blank"));
            NewPasswordEdit.requestFocus();
        } else if (NewPasswordAgain.trim().length() == 0) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "change_string_please_input_newpassword_senced"));
            NewPasswordAgainEdit.requestFocus();
        } else if (OldPassword.length() < 4 || OldPassword.length() > 20) {
            OldPasswordEdit.setText("");
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "lenovouser_change_error3"));
            OldPasswordEdit.requestFocus();
        } else if (NewPassword.length() < 4 || NewPassword.length() > 20) {
            NewPasswordEdit.setText("");
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "lenovouser_change_error3"));
            NewPasswordEdit.requestFocus();
        } else if (!NewPassword.equals(NewPasswordAgain)) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "lenovouser_change_error2"));
            NewPasswordAgainEdit.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Has no old-password checks; OldPassword is taken from OnekeyPassword instead of a text
     * field.
     */
    private boolean isSetPasswordValid() {
        boolean isValid = false;
        hideErrorMessage();
        NewPassword = NewPasswordEdit.getText().toString();
        OldPassword = OnekeyPassword;
        String NewPasswordAgain = NewPasswordAgainEdit.getText().toString();
        // Here empty and whitespace-only input share one message.
        if (NewPassword.trim().length() == 0) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "change_string_please_input_newpassword"));
            NewPasswordEdit.requestFocus();
        } else if (NewPasswordAgain.trim().length() == 0) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "change_string_please_input_newpassword_senced"));
            NewPasswordAgainEdit.requestFocus();
        } else if (NewPassword.length() < 4 || NewPassword.length() > 20) {
            NewPasswordEdit.setText("");
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "lenovouser_change_error3"));
            NewPasswordEdit.requestFocus();
        } else if (!NewPassword.equals(NewPasswordAgain)) {
            showErrorMessage(PsLoginActivity.getIdentifier(con, "string",
                    "lenovouser_change_error2"));
            NewPasswordAgainEdit.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Removing the view before adding it keeps it from being added twice. ViewGroup.addView throws
     * IllegalStateException for a child that already has a parent.
     */
    final void showErrorMessage(final int messageId) {
        ErrorLinearLayout.removeView(mError);
        mError.setText(messageId);
        ErrorLinearLayout.addView(mError);
    }

    /**
     * The same ProgressDialog goes to the worker, which dismisses it. This is called from onClick
     * and from the retry button.
     */
    final void startChangeProgress(final String oldpwd, final String newpwd) {
        final ProgressDialog dialog = new ProgressDialog(this);
        PsLoginActivity.showDialog(
                this,
                dialog,
                this.getResources().getString(
                        PsLoginActivity.getIdentifier(con, "string", "lenovouser_forget_progess")));
        new ChangePasswordActivity$4(this, oldpwd, newpwd, dialog).start();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == PsLoginActivity.getIdentifier(con, "id", "change_button_confirm")) {
            // Short-circuiting means only the validator for the current mode runs. Failed
            // validation sends nothing, and the click event is logged before the request starts.
            if (isPasswordSet && isChangePasswordValid()) {
                AnalyticsDataHelper.trackEvent("lenovoid_changePwd",
                        "clk_change_pwd", mAccountName, 0, new ParamMap());
                startChangeProgress(OldPassword, NewPassword);
            } else if (!isPasswordSet && isSetPasswordValid()) {
                AnalyticsDataHelper.trackEvent("lenovoid_setPwd",
                        "clk_set_pwd", mAccountName, 0, new ParamMap());
                startChangeProgress(OldPassword, NewPassword);
            }
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "title_back")
                || id == PsLoginActivity.getIdentifier(this, "id", "title_text")) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // con must be set first, because every resource lookup below, including those in
        // initViews, uses it.
        con = getApplicationContext();
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(PsLoginActivity.getIdentifier(con, "layout", "change"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                PsLoginActivity.getIdentifier(con, "layout", "title"));
        mHandler = new MyHandler();

        Intent intent = getIntent();
        mAccountName = intent.getStringExtra("account");
        isPasswordSet = intent.getBooleanExtra("isPasswordSet", true);
        Log.d(TAG, "is PasswordSet " + isPasswordSet);
        initViews(isPasswordSet);
        // Scrolls only when the orientation is unchanged since the last callback. When the
        // keyboard shows, the scroll runs 100 ms later through MyHandler.
        changeLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            public void onKeyBoardStateChange(int state) {
                int orientation = getResources().getConfiguration().orientation;
                if (oldOrientation == orientation) {
                    switch (state) {

                    case KeyboardLayout.KEYBOARD_STATE_SHOW:
                        mHandler.sendEmptyMessageDelayed(
                                MSG_WAIT_FOR_SOFT_KEYBOARD, 100);
                        break;
                    }
                }
                oldOrientation = orientation;
            }
        });
        // Sets the baseline orientation, so the first keyboard callback compares against the
        // orientation at creation.
        oldOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * Id 0 is the success dialog; its OK opens MyAccountActivity for the account and finishes this
     * screen. Id 1 is the failure dialog, which uses the same text as title and message.
     * Activity.showDialog caches managed dialogs, so this runs once per id.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == 0) {
            dialog = new AlertDialogBuilder(this).setMessage(
                    PsLoginActivity.getIdentifier(con, "string", "lenovouser_change_success"))
                    .setPositiveButton(PsLoginActivity.getIdentifier(con, "string", "lenovouser_btn_ok"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent agreeIntent = new Intent(ChangePasswordActivity.this,
                                            MyAccountActivity.class);
                                    agreeIntent.putExtra("account",
                                            mAccountName);
                                    startActivity(agreeIntent);
                                    finish();
                                }
                            }).create();
        } else if (id == 1) {
            String message = getString(PsLoginActivity.getIdentifier(con, "string", "lenovouser_change_failure"));
            dialog = new AlertDialogBuilder(this).setTitle(message)
                    .setMessage(message)
                    .setPositiveButton(PsLoginActivity.getIdentifier(con, "string", "lenovouser_btn_retry"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry sends the request again with the values from the
                                    // last accepted attempt.
                                    startChangeProgress(OldPassword, NewPassword);
                                }
                            })
                    .setNegativeButton(PsLoginActivity.getIdentifier(con, "string", "lenovouser_btn_cancel"), null)
                    .create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    protected void onDestroy() {
        // Set before super.onDestroy so the worker thread sees it as early as possible.
        mDeadFlag = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // These pause and resume tracker calls are paired.
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AnalyticsTracker.getInstance().trackResume(this);
        super.onResume();
    }

}
