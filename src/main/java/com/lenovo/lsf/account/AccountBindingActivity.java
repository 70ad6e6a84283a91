/*
 * Links a third-party sign-in to an account. There are three routes: typing an account and
 * password, binding a name the caller passed in with a generated password, or a one-key phone
 * route. onCreate reads the intent extras, initDisplayMode picks one of four display modes, and
 * initViews shows the matching layouts. onClick validates the input and calls startBinding, which
 * sends the bind request on a worker thread and finishes the activity with a result. The one-key
 * route starts OneKeyBindingThread, MyHandler reacts to its timeout and start-binding messages,
 * and SmsReceiver handles the SMS send result. displayMode, username and password are fields
 * shared between the UI thread and the worker thread.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.util.AnalyticsDataHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

/**
 * Serves as the click listener for its own views; onClick tells them apart by ids looked up at run
 * time through PsLoginActivity.getIdentifier.
 */
public class AccountBindingActivity extends Activity implements View.OnClickListener
{
  private static final String TAG = "AccountBindingActivity";
  String accesstoken;
  String appkey;
  private LinearLayout mAccountInputLinearLayout;
  private LinearLayout mAccountLinearLayout;
  EditText mAccountEdit;
  private TextView mBindingAnother;
  private LinearLayout mBindingAnotherLayout;
  private TextView mBindingForgetpwd;
  private TextView mBinging_account_description;
  private TextView mBinging_account_input_description;
  private TextView mBinging_account_name;
  private TextView mError;
  private LinearLayout mErrorLinearLayout;
  EditText mPasswordEdit;
  private ImageView mPhoto;
  /**
   * The worker thread in startBinding dismisses progressDialog only while this flag is false.
   */
  boolean mDeadFlag = false;
  MyHandler myHandler;
  /**
   * SmsReceiver passes this to ToolUtil.sendMSimSms when it resends after a failed send.
   */
  ToolUtil.OneKeyInfo oneKeyInfo;
  String oauthversion;
  String password;
  String refreshtoken;
  String thirdDes;
  String thirdName;
  String username;
  /**
   * Set to true when MyHandler receives MSG_TIMEOUT.
   */
  boolean isTimeout = false;
  /**
   * When false, a successful bind caches the password through
   * LenovoIDSdkInnerDataCatche.setUserData under the "onkey" tag.
   */
  boolean isPasswordSet = true;
  private boolean ssoLogin = false;
  /**
   * Message codes for MyHandler; the value 1 is also used by DIALOG_LOGIN_FAILURE and
   * DISPLAY_ONEKEY_MODE, but each set is compared in its own place.
   */
  private final int MSG_TIMEOUT = 1;

  private final int MSG_STARTBINDING = 2;
  /**
   * Read from the "rid" extra. When it is non-null, a successful bind goes on to fetch st data and
   * returns that; when it is null the activity returns the username instead.
   */
  String rid = null;
  private SmsReceiver receiver;
  private boolean isBindAnother = false;

  /**
   * Dialog ids handled by onCreateDialog.
   */
  private static final int DIALOG_LOGIN_FAILURE = 1;
  private static final int DIALOG_LOGIN_ONEKEYRESENDS = 11;
  /**
   * Display modes chosen by initDisplayMode and read by initViews, onClick and startBinding.
   */
  private static final int DISPLAY_ONEKEY_MODE = 1;
  private static final int DISPLAY__IS_LENOOVOID_MODE = 2;
  private static final int DISPLAY__NOT_LENOOVOID_MODE = 3;
  private static final int DISPLAY__NO_USERNAME_MODE = 4;
  ProgressDialog progressDialog = null;
  private TextView accountBindingWelcome;
  private String existed;
  private String profileimageurl;
  /**
   * Stays -1 until binding_another saves the current mode here; onBackPressed restores it.
   */
  private int PreDisplayMode = -1;
  private String revealScreenname;
  private String screenname;
  int displayMode = -1;

  /**
   * Downloads and decodes an image from a URL on the calling thread, so it is only called from
   * GetPhotoTask.doInBackground. It returns null on any failure.
   */
  private static Bitmap getImage(String path)
  {
    Bitmap bm = null;
    InputStream is = null;
    URLConnection conn = null;
    try {
      URL url = new URL(path);
      conn = url.openConnection();
      // For an HTTP connection, header field 0 is the status line. A line without "200" is only
      // logged, and the download still goes ahead.
      String contentType = conn.getHeaderField(0);
      if ((contentType != null) && (contentType.indexOf("200") < 0))
      {
        Log.d("AccountBindingActivity", "getPhoto error：" + contentType);
      }
      is = url.openStream();

      // decodeStream returns null when the bytes are not a decodable image, and GetPhotoTask then
      // leaves the photo unchanged.
      bm = BitmapFactory.decodeStream(is);
    }
    catch (Exception e) {
      // Any exception (bad URL, I/O error) ends in a null bitmap rather than an error.
      bm = null;
    }
    finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
      // disconnect exists only on HttpURLConnection, so other connection types are left alone.
      if (conn instanceof HttpURLConnection) {
        ((HttpURLConnection)conn).disconnect();
      }
    }
    return bm;
  }

  /**
   * Builds a 16-character password from the 62 letters and digits, picking each character with
   * SecureRandom. For example, nextInt(62) returning 26 appends 'A'. A length of 16 falls inside
   * the 4–20 range that onClick checks.
   */
  private static String generateBindingPassword()
  {
    String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    SecureRandom random = new SecureRandom();
    StringBuilder sb = new StringBuilder(16);
    for (int i = 0; i < 16; i++) {
      sb.append(chars.charAt(random.nextInt(chars.length())));
    }
    return sb.toString();
  }

  private void hideErrorMessage()
  {
    // Hides the error by detaching mError from its parent; showErrorMessage attaches it again.
    this.mErrorLinearLayout.removeView(this.mError);
  }

  /**
   * With sso set, a missing username gives one-key mode if the SIM is ready, otherwise no-username
   * mode. Without sso, a ready SIM gives one-key mode even when a username is present. Example:
   * with no sso, a ready SIM and username "a@b", the mode is 1; with sso it becomes 2, because
   * existed is not "0".
   */
  private void initDisplayMode()
  {
    if (this.ssoLogin)
    {
      if (this.username == null)
      {
        if (PsLoginActivity.isSimReady(this))
          this.displayMode = DISPLAY_ONEKEY_MODE;
        else
          this.displayMode = DISPLAY__NO_USERNAME_MODE;
      }
      else if ((this.existed != null) && (this.existed.equals("0")))
        this.displayMode = DISPLAY__NOT_LENOOVOID_MODE;
      else
        this.displayMode = DISPLAY__IS_LENOOVOID_MODE;
    }
    else if (PsLoginActivity.isSimReady(this))
      this.displayMode = DISPLAY_ONEKEY_MODE;
    else if (this.username == null)
      this.displayMode = DISPLAY__NO_USERNAME_MODE;
    else if ((this.existed != null) && (this.existed.equals("0")))
      this.displayMode = DISPLAY__NOT_LENOOVOID_MODE;
    else
      this.displayMode = DISPLAY__IS_LENOOVOID_MODE;
  }

  /**
   * Must run after initDisplayMode, because it shows or hides the layouts according to
   * displayMode.
   */
  private void initViews()
  {
    this.mAccountLinearLayout = ((LinearLayout)findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_layout")));

    this.mAccountInputLinearLayout = ((LinearLayout)findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binging_input_layout")));

    this.mBindingAnotherLayout = ((LinearLayout)findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_another_layout")));

    this.mBindingAnotherLayout.setOnClickListener(this);

    this.accountBindingWelcome = ((TextView)findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_welcome")));

    this.mBinging_account_name = ((TextView)findViewById(PsLoginActivity.getIdentifier(this, "id", "binging_account_name")));

    this.mBinging_account_description = ((TextView)findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_description")));

    this.mBinging_account_input_description = ((TextView)findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_input_textview")));

    this.mBindingAnother = ((TextView)findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_another")));

    this.mBindingAnother.setOnClickListener(this);

    this.mBindingForgetpwd = ((TextView)findViewById(PsLoginActivity.getIdentifier(this, "id", "binding_text_forgetpwd")));

    this.mBindingForgetpwd.setOnClickListener(this);

    this.mAccountEdit = ((EditText)findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binging_edit_account")));

    this.mPasswordEdit = ((EditText)findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binging_edit_password")));

    // Shows the reveal_ScreenName extra when present, otherwise screenname.
    this.accountBindingWelcome.setText(this.revealScreenname == null ? this.screenname : this.revealScreenname);

    this.accountBindingWelcome.requestFocus();
    this.mPhoto = ((ImageView)findViewById(PsLoginActivity.getIdentifier(this, "id", "photo")));
    String stringid;
    if (this.displayMode == DISPLAY_ONEKEY_MODE)
    {
      this.mBindingAnotherLayout.setVisibility(View.VISIBLE);
      this.mAccountLinearLayout.setVisibility(View.VISIBLE);
      this.mAccountInputLinearLayout.setVisibility(View.GONE);
      // setText with a resource id shows that string resource, not the username.
      this.mBinging_account_name.setText(PsLoginActivity.getIdentifier(this, "string", "binding_account_phone_num"));

      // A thirdName of "qqsns" picks the first label; any other value, null included, picks the
      // second.
      if ((this.thirdName != null) && (this.thirdName.equals("qqsns")))
      {
        stringid = getString(PsLoginActivity.getIdentifier(this, "string", "binding_account_name_qq"));
      }
      else
      {
        stringid = getString(PsLoginActivity.getIdentifier(this, "string", "binding_account_name_sina"));
      }

      this.mBinging_account_description.setText(getResources().getString(
        PsLoginActivity.getIdentifier(this, "string", "account_binding_description"), new Object[] { stringid }));
    }
    else
    {
      if ((this.thirdName != null) && (this.thirdName.equals("qqsns")))
      {
        stringid = getString(PsLoginActivity.getIdentifier(this, "string", "binding_account_name_qq"));
      }
      else
      {
        stringid = getString(PsLoginActivity.getIdentifier(this, "string", "binding_account_name_sina"));
      }

      this.mBinging_account_description.setText(getResources().getString(
        PsLoginActivity.getIdentifier(this, "string", "account_binding_description"), new Object[] { stringid }));

      if (this.displayMode == DISPLAY__NOT_LENOOVOID_MODE)
      {
        // Mode 3 shows the passed username as fixed text. onClick later reads the name back from
        // this view and pairs it with a generated password.
        this.mAccountLinearLayout.setVisibility(View.VISIBLE);
        this.mBindingAnotherLayout.setVisibility(View.VISIBLE);
        this.mAccountInputLinearLayout.setVisibility(View.GONE);
        this.mBinging_account_name.setText(this.username);

      }
      else if (this.displayMode == DISPLAY__IS_LENOOVOID_MODE)
      {
        this.mAccountLinearLayout.setVisibility(View.GONE);
        this.mBindingAnotherLayout.setVisibility(View.GONE);
        // Mode 2 pre-fills the account field so the user only has to type the password.
        this.mAccountEdit.setText(this.username);
        this.mBinging_account_input_description.setText(getResources().getString(
          PsLoginActivity.getIdentifier(this, "string", "account_binding_exists_account_description"), new Object[] { stringid }));

      }
      else if (this.displayMode == DISPLAY__NO_USERNAME_MODE)
      {
        this.mAccountInputLinearLayout.setVisibility(View.VISIBLE);
        this.mAccountLinearLayout.setVisibility(View.GONE);
        this.mBindingAnotherLayout.setVisibility(View.GONE);
      }
    }

    this.mErrorLinearLayout = ((LinearLayout)findViewById(PsLoginActivity.getIdentifier(this, "id", "layout_error")));
    this.mError = ((TextView)findViewById(PsLoginActivity.getIdentifier(this, "id", "text_error")));
    // The error view starts detached; showErrorMessage attaches it when there is something to
    // show.
    this.mErrorLinearLayout.removeView(this.mError);

    Button okBtn = (Button)findViewById(PsLoginActivity.getIdentifier(this, "id", "account_binding_ok"));
    okBtn.setOnClickListener(this);
  }

  /**
   * Listens for the custom SMS send action. The receiver unregisters itself after it handles one
   * such broadcast.
   */
  final void registSMSReceiver() {
    this.receiver = new SmsReceiver();
    IntentFilter sendFilter = new IntentFilter("SMS_SEND_ACTIOIN");
    registerReceiver(this.receiver, sendFilter);
  }

  private void showErrorMessage(int message)
  {
    // Removing first matters because adding a view that already has a parent throws
    // IllegalStateException, so repeated calls would otherwise fail.
    this.mErrorLinearLayout.removeView(this.mError);
    this.mError.setText(message);
    this.mErrorLinearLayout.addView(this.mError);
  }

  private void showErrorMessage(String message)
  {
    this.mErrorLinearLayout.removeView(this.mError);
    this.mError.setText(message);
    this.mErrorLinearLayout.addView(this.mError);
  }

  /**
   * Shows a progress dialog and calls LenovoIDSdkInnerService.bindingThirdPartyAccount on a new
   * thread. Each outcome then shows an error, or sets a result and finishes. The fast flag is true
   * only for the one-key route from MyHandler, and click analytics are sent only when it is false.
   */
  final void startBinding(final boolean isFastBinging)
  {
    Log.i("bindtrace", "startBinding==============================================================================================================");
    if (!isFastBinging) {
      if ((this.thirdName != null) && (this.thirdName.equals("qqsns"))) {
        if (PsLoginActivity.isEmaiName(this.username))
          AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_bind_email", this.username, 0, null);
        else
          AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_bind_phone", this.username, 0, null);
      }
      else if ((this.thirdName != null) && (this.thirdName.equals("sina")))
        if (PsLoginActivity.isEmaiName(this.username))
          AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_bind_email", this.username, 0, null);
        else
          AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_bind_phone", this.username, 0, null);
    }
    Log.d("AccountBindingActivity", "thirdName ============== " + this.thirdName);
    String message = getResources().getString(
      PsLoginActivity.getIdentifier(this, "string", "account_binding_progress_description"));

    this.progressDialog = new ProgressDialog(this);
    PsLoginActivity.showDialog(this, this.progressDialog, message);
    // The toast is built here on the UI thread so the worker thread below can reuse it through
    // setText and show.
    final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

    new Thread()
    {
      public void run()
      {
        int bindType = 0;
        // bindType is 1 only in mode 3, where the name was passed in and the password generated;
        // every other mode sends 0.
        if (AccountBindingActivity.this.displayMode == AccountBindingActivity.DISPLAY__NOT_LENOOVOID_MODE) {
          bindType = 1;
        }
        Log.i("bindtrace", "bindingThirdPartyAccount ");
        Log.i("bindtrace", "name pram :" + AccountBindingActivity.this.username);
        String result = LenovoIDSdkInnerService.bindingThirdPartyAccount(AccountBindingActivity.this, AccountBindingActivity.this.username, AccountBindingActivity.this.password, AccountBindingActivity.this.appkey, AccountBindingActivity.this.accesstoken, AccountBindingActivity.this.refreshtoken, AccountBindingActivity.this.oauthversion, AccountBindingActivity.this.thirdName, AccountBindingActivity.this.thirdDes, isFastBinging, bindType);

        // The service returns colon-separated text. The first segment is the status, and on
        // success the second segment is later passed to getStData.
        String[] parts = result.split(":");
        final String resultstring = parts[0];

        Log.d("AccountBindingActivity", "HHHHHHHHHHHHH startBinding  result = " + resultstring);
        Log.d("bindtrace", "HHHHHHHHHHHHH startBinding  result = " + resultstring);

        // A status whose first three characters are "USS", compared without case, is an error.
        // Analytics record which third party and route failed before the message is shown.
        if (resultstring.substring(0, 3).equalsIgnoreCase("USS"))
        {
          if (isFastBinging)
          {
            if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("qqsns"))) {
              AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_bind_phone_onekey_r_f", null, 0, null);
              AnalyticsDataHelper.trackEvent("lenovoid_clk_login_qq_bind_phone_onekey_r_f", "error_" + resultstring, AccountBindingActivity.this.username, 0, null);
            }
            else if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("sina")))
            {
              AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_bind_phone_onekey_r_f", null, 0, null);

              AnalyticsDataHelper.trackEvent("lenovoid_clk_login_sina_bind_phone_onekey_r_f", "error_" + resultstring, AccountBindingActivity.this.username, 0, null);
            }
          }
          else if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("qqsns")))
          {
            AnalyticsDataHelper.trackEvent("lenovoid_login", PsLoginActivity.isEmaiName(AccountBindingActivity.this.username) ? "clk_login_qq_bind_email_r_f" : "clk_login_qq_bind_phone_r_f", AccountBindingActivity.this.username, 0, null);
            AnalyticsDataHelper.trackEvent("lenovoid_" + (PsLoginActivity.isEmaiName(AccountBindingActivity.this.username) ? "clk_login_qq_bind_email_r_f" : "clk_login_qq_bind_phone_r_f"), "error_" + resultstring, AccountBindingActivity.this.username, 0, null);
          }
          else if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("sina")))
          {
            AnalyticsDataHelper.trackEvent("lenovoid_login", PsLoginActivity.isEmaiName(AccountBindingActivity.this.username) ? "clk_login_sina_bind_email_r_f" : "clk_login_sina_bind_phone_r_f", AccountBindingActivity.this.username, 0, null);
            AnalyticsDataHelper.trackEvent("lenovoid_" + (PsLoginActivity.isEmaiName(AccountBindingActivity.this.username) ? "clk_login_sina_bind_email_r_f" : "clk_login_sina_bind_phone_r_f"), "error_" + resultstring, AccountBindingActivity.this.username, 0, null);
          }

          AccountBindingActivity.this.runOnUiThread(new Runnable()
          {
            public void run() {
              // The error code handed to PsErrorInfo.getErrorString is the status from its sixth
              // character on. The message is shown through runOnUiThread because this code runs on
              // the worker thread.
              AccountBindingActivity.this.showErrorMessage(PsErrorInfo.getErrorString(AccountBindingActivity.this, resultstring.substring(5)));
            }
          });
          if (!AccountBindingActivity.this.mDeadFlag)
            AccountBindingActivity.this.progressDialog.dismiss();
        }
        else
        {
          if (isFastBinging) {
            if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("qqsns"))) {
              AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_bind_phone_onekey_r_s", AccountBindingActivity.this.username, 0, null);
            }
            else if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("sina"))) {
              AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_bind_phone_onekey_r_s", AccountBindingActivity.this.username, 0, null);
            }
          }
          else if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("qqsns"))) {
            AnalyticsDataHelper.trackEvent("lenovoid_login", PsLoginActivity.isEmaiName(AccountBindingActivity.this.username) ? "clk_login_qq_bind_email_r_s" : "clk_login_qq_bind_phone_r_s", AccountBindingActivity.this.username, 0, null);
          }
          else if ((AccountBindingActivity.this.thirdName != null) && (AccountBindingActivity.this.thirdName.equals("sina"))) {
            AnalyticsDataHelper.trackEvent("lenovoid_login", PsLoginActivity.isEmaiName(AccountBindingActivity.this.username) ? "clk_login_sina_bind_email_r_s" : "clk_login_sina_bind_phone_r_s", AccountBindingActivity.this.username, 0, null);
          }

          if (!AccountBindingActivity.this.isPasswordSet) {
            // Caches the bound username and password under the "onkey" tag.
            LenovoIDSdkInnerDataCatche.setUserData(AccountBindingActivity.this, "onkey", AccountBindingActivity.this.password, AccountBindingActivity.this.username);
          }
          if (AccountBindingActivity.this.rid != null)
          {
            Log.i("bindtrace", "get st begin");
            // Makes a second blocking service call for st data, using rid and the second segment
            // of the bind result.
            String st = LenovoIDSdkInnerService.getStData(AccountBindingActivity.this, AccountBindingActivity.this.rid, parts[1]);
            if (!AccountBindingActivity.this.mDeadFlag)
              AccountBindingActivity.this.progressDialog.dismiss();
            // The st data uses the same "USS" prefix test; on failure the activity stays open and
            // only a toast is shown.
            if (st.substring(0, 3).equalsIgnoreCase("USS"))
            {
              String errorString = PsErrorInfo.getErrorString(AccountBindingActivity.this, st.substring(5));
              toast.setText(errorString);
              toast.show();
            }
            else {
              Log.i("bindtrace", "all over and username+" + AccountBindingActivity.this.username);
              // On full success the username is stored as common data, and st is returned to the
              // caller with RESULT_OK.
              LenovoIDSdkInnerDataCatche.setCommenData(AccountBindingActivity.this, "UserName", AccountBindingActivity.this.username);

              Intent intent = new Intent();
              intent.putExtra("st", st);
              AccountBindingActivity.this.setResult(Activity.RESULT_OK, intent);
              AccountBindingActivity.this.finish();
            }
          }
          else {
            if (!AccountBindingActivity.this.mDeadFlag) {
              AccountBindingActivity.this.progressDialog.dismiss();
            }

            // With no rid the bind still counts as success: a message is toasted, and the username
            // is returned instead of st.
            int errorcode = PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "lenovouser_login_text7");
            toast.setText(errorcode);
            toast.show();

            LenovoIDSdkInnerDataCatche.setCommenData(AccountBindingActivity.this, "UserName", AccountBindingActivity.this.username);

            Intent intent = new Intent();
            intent.putExtra("username", AccountBindingActivity.this.username);
            AccountBindingActivity.this.setResult(Activity.RESULT_OK, intent);
            AccountBindingActivity.this.finish();
          }
        }
      }
    }
    .start();
  }

  /**
   * Checks airplane mode again before the progress dialog appears, then hands the one-key work to
   * OneKeyBindingThread.
   */
  final void startOneKeyAccountBindingProgress()
  {
    if (PsLoginActivity.isAirplaneModeOn(this))
    {
      Toast.makeText(this, PsLoginActivity.getIdentifier(this, "string", "onekey_airplanemode"), Toast.LENGTH_LONG).show();
    }
    else
    {
      String message = getString(PsLoginActivity.getIdentifier(this, "string", "login_string_sendrequest"));

      this.progressDialog = new ProgressDialog(this);
      PsLoginActivity.showDialog(this, this.progressDialog, message);
      new OneKeyBindingThread(this).start();
    }
  }

  /**
   * Clearing the field makes a second call do nothing, so both SmsReceiver and onDestroy can call
   * it without unregistering twice.
   */
  private void unRegistSMSReceiver() {
    if (this.receiver != null) {
      unregisterReceiver(this.receiver);
      this.receiver = null;
    }
  }

  /**
   * requestCode is not checked, so any RESULT_OK result carrying a username, such as one from
   * ForgetPasswordActivity, refills the form.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A returned username replaces the account field, clears the
    // password and puts the cursor at the end.
    if (resultCode == Activity.RESULT_OK) {
      String username = data.getStringExtra("username");
      if (username != null) {
        this.mPasswordEdit.setText("");
        this.mAccountEdit.setText(username);
        this.mAccountEdit.setSelection(username.length());
        hideErrorMessage();
      }
    }
  }

  /**
   * While in the binding-another state, Back returns to the account view and the saved mode
   * instead of closing the activity.
   */
  public void onBackPressed()
  {
    if (this.isBindAnother)
    {
      hideErrorMessage();
      this.mAccountInputLinearLayout.setVisibility(View.GONE);
      this.mAccountLinearLayout.setVisibility(View.VISIBLE);
      this.mBindingAnotherLayout.setVisibility(View.VISIBLE);
      this.displayMode = this.PreDisplayMode;
      this.isBindAnother = false;
    }
    else
    {
      super.onBackPressed();
    }
  }

  /**
   * In one-key mode the OK button starts the SMS flow. Every other mode validates the username and
   * password first and then calls startBinding(false).
   */
  public void onClick(View view) {
    if (view.getId() == PsLoginActivity.getIdentifier(this, "id", "account_binding_ok"))
    {
      if (this.displayMode == DISPLAY_ONEKEY_MODE)
      {
        if (PsLoginActivity.isAirplaneModeOn(this))
        {
          Toast.makeText(this, PsLoginActivity.getIdentifier(this, "string", "onekey_airplanemode"), Toast.LENGTH_LONG).show();
          return;
        }

        if ((this.thirdName != null) && (this.thirdName.equals("qqsns"))) {
          AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_qq_bind_phone_onekey", null, 0, null);
        }
        else if ((this.thirdName != null) && (this.thirdName.equals("sina"))) {
          AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_sina_bind_phone_onekey", null, 0, null);
        }

        startOneKeyAccountBindingProgress();
      }
      else
      {
        if (this.displayMode == DISPLAY__NOT_LENOOVOID_MODE)
        {
          // Mode 3 takes the name from the displayed text and a fresh generated password, so the
          // two length checks on the password always pass.
          this.username = this.mBinging_account_name.getText().toString();
          this.password = generateBindingPassword();
        }
        else
        {
          this.username = this.mAccountEdit.getText().toString();
          this.password = this.mPasswordEdit.getText().toString();
        }

        if (this.username.length() == 0)
        {
          showErrorMessage(PsLoginActivity.getIdentifier(this, "string", "lenovouser_login_error5"));

          this.mAccountEdit.requestFocus();
          return;
        }

        if (this.password.length() == 0)
        {
          showErrorMessage(PsLoginActivity.getIdentifier(this, "string", "lenovouser_login_error4"));

          this.mPasswordEdit.requestFocus();
          return;
        }

        boolean emailFormat = this.username.contains("@");
        // A name without "@" must be exactly 11 characters. For example, "12345678901" passes,
        // "user@x" passes because of the "@", and "1234" fails with error7.
        if ((!emailFormat) && (this.username.length() != 11))
        {
          showErrorMessage(PsLoginActivity.getIdentifier(this, "string", "lenovouser_login_error7"));

          this.mAccountEdit.requestFocus();
          return;
        }

        // Accepts 4 to 20 characters; "abc" (3) is rejected and focus moves to the password field.
        if ((this.password.length() < 4) || (this.password.length() > 20))
        {
          showErrorMessage(PsLoginActivity.getIdentifier(this, "string", "lenovouser_register_error3"));

          this.mPasswordEdit.requestFocus();
        }
        else
        {
          startBinding(false);
        }
      }
    }
    else if (view.getId() == PsLoginActivity.getIdentifier(this, "id", "binding_text_forgetpwd")) {
      // Opens ForgetPasswordActivity with request code 0, carrying the typed account; its result
      // returns through onActivityResult.
      Intent forgetpwdIn = new Intent(this, ForgetPasswordActivity.class);
      forgetpwdIn.putExtra("username", this.mAccountEdit.getText().toString());
      forgetpwdIn.putExtra("isBinding", true);
      startActivityForResult(forgetpwdIn, 0);
    }
    // This is a separate if rather than an else-if, but the view ids differ, so only one branch
    // runs per click.
    if (view.getId() == PsLoginActivity.getIdentifier(this, "id", "binding_another"))
    {
      hideErrorMessage();
      this.mAccountInputLinearLayout.setVisibility(View.VISIBLE);
      this.mAccountLinearLayout.setVisibility(View.GONE);
      this.mBindingAnotherLayout.setVisibility(View.GONE);
      this.mAccountEdit.setText("");
      this.mPasswordEdit.setText("");
      // Saves the current mode for onBackPressed, then switches to mode 4 so onClick reads the
      // typed account and password.
      this.PreDisplayMode = this.displayMode;
      this.displayMode = DISPLAY__NO_USERNAME_MODE;
      this.isBindAnother = true;
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The custom title must be requested before setContentView, and
    // setFeatureInt must come after it.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(PsLoginActivity.getIdentifier(this, "layout", "account_binding"));
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
    Log.d("AccountBindingActivity", "onCreate");

    Intent intent = getIntent();
    this.appkey = intent.getStringExtra("appkey");
    this.accesstoken = intent.getStringExtra("accesstoken");
    this.refreshtoken = intent.getStringExtra("refreshtoken");
    this.oauthversion = intent.getStringExtra("oauthversion");
    this.screenname = intent.getStringExtra("screenname");
    // The account name comes from the "email" extra and may be null, which drives the mode choice.
    this.username = intent.getStringExtra("email");
    this.thirdName = intent.getStringExtra("name");
    this.thirdDes = intent.getStringExtra("thirddesc");
    this.existed = intent.getStringExtra("existed");
    this.profileimageurl = intent.getStringExtra("profileimageurl");
    this.revealScreenname = intent.getStringExtra("reveal_ScreenName");
    this.ssoLogin = intent.getBooleanExtra("sso", false);
    this.rid = intent.getStringExtra("rid");

    this.myHandler = new MyHandler();

    // initDisplayMode must run before initViews, which reads displayMode.
    initDisplayMode();
    initViews();
    if (this.profileimageurl != null) {
      // The profile photo is fetched off the UI thread; the placeholder stays if the download
      // fails.
      new GetPhotoTask().execute(new String[] { this.profileimageurl });
    }
    hideErrorMessage();
  }

  /**
   * Builds the network-failure dialog (id 1) and the one-key resend-failure dialog (id 11). Each
   * has a retry listener and a cancel button, and any other id goes to the default.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;

    if (id == DIALOG_LOGIN_FAILURE) {
      String errorMessage = getString(PsLoginActivity.getIdentifier(this, "string", "lenovouser_login_networkfailure"));

      dialog = new AlertDialogBuilder(this).setTitle(PsLoginActivity.getIdentifier(this, "string", "lenovouser_login_failure")).setMessage(errorMessage).setPositiveButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_retry"), new LoginFailureRetryListener(this)).setNegativeButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_cancel"), null).create();
    }
    else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
      String errorMessage = getString(PsLoginActivity.getIdentifier(this, "string", "lenovouser_register_sendfailure1"));

      dialog = new AlertDialogBuilder(this).setTitle(PsLoginActivity.getIdentifier(this, "string", "lenovouser_onekey_error_titlt")).setMessage(errorMessage).setPositiveButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_retry"), new OneKeyFailureRetryListener(this)).setNegativeButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_cancel"), null).create();
    }
    else
    {
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  protected void onDestroy()
  {
    Log.d("RK_PUSHSDK", "AccountBindingActivity onDestroy");
    // Dismissing a dialog that is still showing before the activity is destroyed avoids leaking
    // its window.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
      this.progressDialog.dismiss();
    }
    unRegistSMSReceiver();

    super.onDestroy();
  }

  protected void onPause() {
    // The analytics tracker is told about pause and resume so it can pair them per activity.
    AnalyticsTracker.getInstance().trackPause(this);
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    AnalyticsTracker.getInstance().trackResume(this);
  }

  /**
   * Loads the profile image through getImage on a background thread and sets it on the UI thread
   * only when decoding succeeded.
   */
  private class GetPhotoTask extends AsyncTask<String, Void, Bitmap>
  {
    private GetPhotoTask()
    {
    }

    protected Bitmap doInBackground(String[] params)
    {
      Log.d("AccountBindingActivity", "doInBackground");

      return AccountBindingActivity.getImage(params[0]);
    }

    protected void onPostExecute(Bitmap result) {
      Log.d("AccountBindingActivity", "onPostExecute : result === " + result);
      if (result != null)
        AccountBindingActivity.this.mPhoto.setImageBitmap(result);
    }
  }

  /**
   * Runs one-key events on the UI thread: a timeout shows an error, and a start-binding message
   * carries the username and password and starts a fast bind.
   */
  class MyHandler extends Handler
  {
    private MyHandler()
    {
    }

    public void handleMessage(Message msg)
    {
      switch (msg.what) {
      case MSG_TIMEOUT:
        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_query_sms_timeout", null, 0, null);

        // Marks the timeout and shows the register_time_out message in the error area.
        AccountBindingActivity.this.isTimeout = true;
        AccountBindingActivity.this.showErrorMessage(AccountBindingActivity.this.getResources().getString(PsLoginActivity.getIdentifier(AccountBindingActivity.this, "string", "register_time_out")));

        break;
      case MSG_STARTBINDING:
        Bundle data = msg.getData();
        // The bundle replaces the username and password fields. isPasswordSet is only logged, and
        // the password is masked in both logs.
        AccountBindingActivity.this.username = data.getString("username");
        AccountBindingActivity.this.password = data.getString("password");
        String isPasswordSetStr = data.getString("isPasswordSet");
        Log.d("AccountBindingActivity", "username " + AccountBindingActivity.this.username + " password " + (AccountBindingActivity.this.password == null ? "null" : "***") + " isPasswordSet " + isPasswordSetStr);

        // Writes the bound username into a system settings string before binding.
        Settings.System.putString(AccountBindingActivity.this.getContentResolver(), "lenovo_phone_number_tag", AccountBindingActivity.this.username);
        Log.i("bindtrace", "before startBindingusername :" + AccountBindingActivity.this.username + " password :" + (AccountBindingActivity.this.password == null ? "null" : "***"));

        // startBinding(true) skips the click analytics and records the one-key result events
        // instead.
        AccountBindingActivity.this.startBinding(true);

        break;
      default:
        break;
      }
      super.handleMessage(msg);
    }
  }

  public class SmsReceiver extends BroadcastReceiver
  {
    public SmsReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
      // Ignores deliveries that are missing a context or intent.
      if ((context == null) || (intent == null)) {
        return;
      }
      // This reads the result code attached to the broadcast, which reports whether the SMS send
      // succeeded.
      int retCode = getResultCode();

      Log.d("AccountBindingActivity", "send msg to SmsService retCode = " + retCode);

      if ("SMS_SEND_ACTIOIN".equals(intent.getAction())) {
        // Any code but RESULT_OK triggers one resend through
        // ToolUtil.sendMSimSms.
        if (retCode != Activity.RESULT_OK) {
          Log.d("AccountBindingActivity", "send msg to SmsService failed(error is !" + retCode + ")");

          ToolUtil.sendMSimSms(AccountBindingActivity.this, AccountBindingActivity.this.oneKeyInfo);
        } else {
          Log.d("AccountBindingActivity", "send msg to SmsService success!");
        }

        // The receiver unregisters after handling one broadcast of this action, whatever the
        // result, so a resend is not followed by another resend here.
        AccountBindingActivity.this.unRegistSMSReceiver();
      }
    }
  }
}
