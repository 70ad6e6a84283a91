/*
 * Shows the outcome of a password-recovery request. initViews reads the "find", "username" and
 * "isBinding" extras and replaces the initial content with a success or failure layout. For
 * success, the detail text and check button are filled according to whether the account contains
 * "@". Clicks open a mail site or the messaging app, return the username to the caller in binding
 * mode, or start PsLoginActivity.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class ForgetResultActivity extends Activity implements android.view.View.OnClickListener {

    /**
     * Username from the intent; the "@" test on it picks mail or SMS wording and actions.
     */
    private String account;
    private ImageButton mTitleBack;
    private TextView mTitleText;
    /**
     * Copied from the launching intent; chooses between returning a result and opening the login
     * screen.
     */
    private boolean isBinding;

    public ForgetResultActivity() {
        isBinding = false;
    }

    private void createFailView() {
    }

    private void createSuccessView() {
        TextView detail = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_string_detail"));
        TextView accountText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_text_account"));
        Button checkButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_button_check"));
        Button loginButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_button_login"));
        // The same detail template is filled with either the mailbox fragment or the phone
        // fragment.
        if (account.contains("@")) {
            detail.setText(getResources().getString(PsLoginActivity.getIdentifier(this, "string", "forgetsuccess_string_detail"), getString(PsLoginActivity.getIdentifier(this, "string", "forgetsuccess_string_mailbox"))));
        } else {
            detail.setText(getResources().getString(PsLoginActivity.getIdentifier(this, "string", "forgetsuccess_string_detail"), getString(PsLoginActivity.getIdentifier(this, "string", "forgetsuccess_string_phone"))));
        }
        accountText.setText(account);
        if (account.contains("@")) {
            checkButton.setText(PsLoginActivity.getIdentifier(this, "string", "forgetsuccess_string_checkmail"));
        } else {
            checkButton.setText(PsLoginActivity.getIdentifier(this, "string", "forgetsuccess_string_checksms"));
        }
        checkButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    private void initViews() {
        mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
        mTitleBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
        mTitleText.setOnClickListener(this);
        Intent intent = getIntent();
        // A missing "find" extra counts as failure; only true shows the success layout.
        if (!intent.getBooleanExtra("find", false)) {
            account = intent.getStringExtra("username");
            setContentView(PsLoginActivity.getIdentifier(this, "layout", "forgetfail"));
            createFailView();
        } else {
            account = intent.getStringExtra("username");
            setContentView(PsLoginActivity.getIdentifier(this, "layout", "forgetsuccess"));
            createSuccessView();
        }
        isBinding = intent.getBooleanExtra("isBinding", false);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_button_check")) {
            if (account.contains("@")) {
                try {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse((new StringBuilder("http://mail.")).append(account.split("@")[1]).toString()));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this, PsLoginActivity.getIdentifier(this, "string", "open_browser_error"), Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    // Accounts without "@" open the messaging app through the mms-sms content URI;
                    // if no activity can handle it, startActivity throws and a toast is shown
                    // instead.
                    Intent i = new Intent("android.intent.action.MAIN");
                    i.setData(Uri.parse("content://mms-sms/"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this, PsLoginActivity.getIdentifier(this, "string", "open_sms_error"), Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_button_login")) {
            // In binding mode the username goes back as RESULT_OK to
            // ForgetPasswordActivity.onActivityResult, which forwards it and finishes; otherwise
            // PsLoginActivity is started with the name and a fromFindPassword flag.
            if (isBinding) {
                Intent intent = new Intent();
                intent.putExtra("username", (new StringBuilder()).append(account).toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Intent i = new Intent(this, PsLoginActivity.class);
                i.putExtra("username", (new StringBuilder()).append(account).toString());
                i.putExtra("fromFindPassword", true);
                startActivity(i);
            }
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "title_back")
                || id == PsLoginActivity.getIdentifier(this, "id", "title_text")) {
            onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // initViews replaces this layout with the success or failure layout.
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "change"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
        initViews();
    }

    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }

    protected void onResume() {
        AnalyticsTracker.getInstance().trackResume(this);
        super.onResume();
    }
}
