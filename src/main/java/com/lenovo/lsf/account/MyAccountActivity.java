/*
 * Shows the signed-in account's settings screen. It reads the account name from the launching
 * intent and loads the user's verification and alias state on a background task each time the
 * screen resumes, then chooses which status rows to show from the result. Row clicks either build
 * a ticket-bearing request URL and open it in WebViewActivity, or open password change or system
 * settings. Logout runs through a confirmation dialog, a worker thread and a MyHandler timeout
 * message, which share the static isLogoutTimeout flag and the service's isLogoutting flag;
 * mDeadFlag lets the worker stop once the screen is destroyed.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.BindAccountInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.address.ServerAddressManager;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;

public class MyAccountActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener{

    private final static String TAG = "AccountSettingActivity";
    /**
     * Read from the "isFinish" intent extra; when true, each resume schedules MSG_FINISH_ACT so
     * the screen closes itself after 1500 ms.
     */
    private boolean isFinish;
    /**
     * Dialog id handled by onCreateDialog; it lives in the dialog id space, apart from the handler
     * message codes below.
     */
    private final static int DIALOG_LOGOUT = 1;
    /**
     * Relative paths that startShowInWeb appends to urlServer; the bind and delete-alias paths
     * also get one extra query parameter there.
     */
    private final static String VERIFY_ACCOUNT_URL = "wsdk/verifyaccount.jhtml";
    private final static String BIND_THIRD_ACCOUNTS_URL = "wsdk/ssostatus.jhtml";
    private final static String BIND_USERNAME_URL = "wsdk/addalias.jhtml";
    private final static String DELETE_BIND_USERNAME_URL = "wsdk/todelalias.jhtml";

    private LinearLayout mBottomLayout;
    private TextView mBottomText;
    private TextView mBottomNetSettingText;
    private ImageButton mTitleBack;
    private TextView mTitleText;
    private Button mLogout;
    private TextView mMenu;
    ImageView mAccountImageView;
    TextView mAccountStatusGetting;
    RelativeLayout mAccountStatusGetingLayout;
    ImageView mAccountStatusGetitngIcon;
    TextView mAccountStatus;
    private TextView mBindAccountDescription;
    TextView mDeleteBindAccount;
    RelativeLayout mAccountStatusLayout;
    RelativeLayout mBindNameLayout;
    private RelativeLayout mBindThirdLayout;
    private ImageView mBindImageView;
    RelativeLayout mDeleteBindLayout;
    private RelativeLayout mMoreLayout;
    private TextView mAccountText;

    String mAccountName;
    /**
     * Replaced by the "uss" server address on each getUserInfo background run, so startShowInWeb
     * uses this default until the first lookup has finished.
     */
    String urlServer = "https://uss.account.example/";
    /**
     * Posted with a two-minute delay when a logout starts; handling it forces the service's
     * isLogoutting flag off so the worker thread's wait ends.
     */
    private static final int MSG_LOGOUT_TIMEOUT = 1;

    /**
     * Static, so the value is shared by every instance of this screen. It is set by the
     * timeout message and cleared when a logout starts, and the logout worker reads it.
     */
    static boolean isLogoutTimeout = false;

    /**
     * Refreshes the status rows: shows the offline bar when isConnect finds no connected network,
     * then fetches UserInfo for mAccountName off the main thread and lays out one of three states
     * from it. The network check only toggles the bar and does not stop the request.
     */
    private void getUserInfo() {
        if(!isConnect(MyAccountActivity.this)){
            mBottomLayout.setVisibility(View.VISIBLE);
        }else{
            mBottomLayout.setVisibility(View.GONE);
        }
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                Log.i("AccountTrace","onPreExecute");
                // Show the "getting" row and hide the result rows until onPostExecute decides
                // which ones apply.
                mAccountStatusGetingLayout.setVisibility(View.VISIBLE);
                mAccountStatusGetting.setText(PsLoginActivity.getIdentifier(
                        MyAccountActivity.this, "string", "account_info_getting"));
                mAccountStatusGetitngIcon.setImageResource(PsLoginActivity.getIdentifier(
                        MyAccountActivity.this, "drawable", "account_setting_verified"));
                mAccountStatusLayout.setVisibility(View.GONE);
                mBindNameLayout.setVisibility(View.GONE);
                mDeleteBindLayout.setVisibility(View.GONE);
            }

            @Override
            protected Object doInBackground(Object... params) {
                Log.i("AccountTrace", "doInBackground");
                // Runs on the worker thread, so urlServer is written here and read later on the
                // main thread by startShowInWeb.
                urlServer = ServerAddressManager.getServerAddress(MyAccountActivity.this, "uss");
                Log.i("AccountTrace","LenovoIDSdkInnerService.getUserInfoByTgt");
                return LenovoIDSdkInnerService.getUserInfoByTgt(MyAccountActivity.this, mAccountName);
            }

            @Override
            protected void onPostExecute(Object result){
                Log.i("AccountTrace","onPostExecute");
                // A null result keeps the "getting" row visible but turns it into an error message
                // with the not-verified icon.
                if (result != null) {
                    Log.i("AccountTrace","onPostExecute userInfo != null");
                    UserInfo userInfo = (UserInfo)result;
                    boolean isVerify = userInfo.isVerified();

                    Log.d(TAG, " getUserInfo ====== " + userInfo);
                    // Verified accounts hide the status row and offer either the delete-alias row
                    // (when a bind name exists) or the add-alias row; unverified accounts show the
                    // not-verified status row and neither alias row.
                    if (isVerify) {
                        Log.d(TAG, " getUserInfo : case 1");
                        mAccountStatusGetingLayout.setVisibility(View.GONE);
                        mAccountImageView.setImageResource(PsLoginActivity.getIdentifier(MyAccountActivity.this, "drawable", "account_setting_verified"));
                        mAccountStatusLayout.setVisibility(View.GONE);

                        BindAccountInfo bindAccountInfo = userInfo.getBindAccount();
                        Log.d(TAG, " bindAccountInfo == " + bindAccountInfo);
                        if (bindAccountInfo != null) {
                            mBindNameLayout.setClickable(true);
                            String bindName = bindAccountInfo.getBindName();
                            Log.d(TAG, " bindName == " + bindName);
                            if (bindName != null) {
                                // The alias shown here is the text startShowInWeb later sends as
                                // the aliasname parameter.
                                mDeleteBindAccount.setText(bindName);
                                mBindNameLayout.setVisibility(View.GONE);
                                mDeleteBindLayout.setVisibility(View.VISIBLE);

                            } else {
                                mBindNameLayout.setVisibility(View.VISIBLE);
                                mDeleteBindLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mBindNameLayout.setVisibility(View.VISIBLE);
                            mDeleteBindLayout.setVisibility(View.GONE);
                            Log.d(TAG, " getUserInfo : case 2");
                        }
                    }else{
                        Log.d(TAG, " getUserInfo : case 3");
                        mAccountImageView.setImageResource(PsLoginActivity.getIdentifier(MyAccountActivity.this, "drawable", "account_setting_not_verified"));
                        mAccountStatus.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "account_not_verified"));
                        mAccountStatus.setTextColor(0xffee3124);
                        mAccountStatusLayout.setVisibility(View.VISIBLE);
                        mAccountStatusGetingLayout.setVisibility(View.GONE);
                        mBindNameLayout.setVisibility(View.GONE);
                    }
                } else {
                    Log.i("AccountTrace","onPostExecute userInfo == null");
                    mAccountStatusGetting.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "account_info_getting_error"));
                    mAccountStatusGetitngIcon.setImageResource(PsLoginActivity.getIdentifier(MyAccountActivity.this, "drawable", "account_setting_not_verified"));
                }
            }
        }.execute();
    }
    
    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is in CONNECTED state; a
     * missing service, a null array or any exception gives false.
     */
    public static boolean isConnect(Context context) {  
        try {  
            ConnectivityManager cm = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            if (cm != null) {  
                NetworkInfo[] info = cm.getAllNetworkInfo();  
                if (info != null) {  
                    for (int i = 0; i < info.length; i++) {  
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                            return true;  
                        }  
                    }  
                }  
            }  
        } catch (Exception e) {  
            Log.v("error", e.toString());  
        }  
        return false;  
	}  
    
    /**
     * Builds the logout confirmation for DIALOG_LOGOUT; other ids fall through to the platform
     * default. The cancel button has no listener, so it only dismisses the dialog.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOGOUT) {
            return new AlertDialogBuilder(MyAccountActivity.this)
            .setCancelable(true)
            .setTitle(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_userinfo_text16"))
            .setMessage(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_userinfo_text17"))
            .setPositiveButton(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_btn_ok"),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsDataHelper.trackEvent("lenovoid_logout",
                            "clk_logout", null,
                            0, new ParamMap());

                    // The progress dialog and toast are created here on the main thread and used
                    // later from the worker thread.
                    String waitStr = MyAccountActivity.this.getResources()
                            .getString(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_userinfo_logouting"));
                    ProgressDialog waitDiag = new ProgressDialog(MyAccountActivity.this);
                    PsLoginActivity.showDialog(MyAccountActivity.this, waitDiag, waitStr);

                    final Toast toast = Toast.makeText(MyAccountActivity.this, "", Toast.LENGTH_LONG);

                    final MyHandler  myhanlder = new MyHandler ();
                    // Clear the shared timeout flag before arming the timeout message (2*60*1000 =
                    // 120000 ms), so a flag left by an earlier logout does not affect this one.
                    isLogoutTimeout = false;
                    myhanlder.sendEmptyMessageDelayed(MSG_LOGOUT_TIMEOUT, 2*60*1000);

                    // The logout call and the wait run off the main thread; myhanlder was created
                    // on the main thread, so the timeout message is handled there.
                    new Thread() {
                        @SuppressWarnings("static-access")
                        @Override
                        public void run() {
                            Log.d(TAG, "HHHHHHHH Logount mAccountName == " + mAccountName);
                            LenovoIDSdkInnerService.logout(MyAccountActivity.this, mAccountName);

                            // Return without touching views or finishing if the screen was
                            // destroyed while the logout call ran.
                            if (mDeadFlag) {
                                return;
                            }

                            // wait until the logout has finished or timed out
                            while (LenovoIDSdkInnerService.isLogoutting) {
                            }

                            // Cancel the pending timeout only when it has not fired; once it has
                            // fired, the flag is true and the message is already consumed.
                            if(!isLogoutTimeout)myhanlder.removeMessages(MSG_LOGOUT_TIMEOUT);

                            // Checked again because the wait can last long enough for the screen
                            // to be destroyed.
                            if (mDeadFlag) {
                                return;
                            }

                            waitDiag.dismiss();


                            // Tracked with value 1 after the logout finished or timed out; the
                            // timeout path also logs its own event in MyHandler.
                            AnalyticsDataHelper.trackEvent("lenovoid_logout"
                                    ,"clk_logout_r_s"
                                    , null
                                    , 1
                                    , new ParamMap());


                            toast.setText(MyAccountActivity.this.getResources()
                                    .getString(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_userinfo_logouts")));
                            toast.show();

                            // Closing the screen ends the logout flow for this instance.
                            finish();
                        };
                    }.start();
                };
            })
            .setNegativeButton(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_btn_cancel"), null)
            .create();
        }

        return super.onCreateDialog(id);
    };

    /**
     * Reads the visibility of mMenu, treating a null view as hidden; the menu key, back, pause and
     * touch handling all use it as the toggle state.
     */
    private boolean isLogoutButtonShow() {
        return ((mMenu != null) && (mMenu.getVisibility() == View.VISIBLE));
    }

    /**
     * Each menu key press flips mMenu between visible and gone.
     */
    private void processLogoutMenu() {
        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        } else {
            showLogout(View.VISIBLE);
        }
    }

    private void showLogout(int visibility) {
        if (mMenu != null) {
            mMenu.setVisibility(visibility);
        }
    }

    /**
     * Builds the request from urlServer, the path, the stored TgtData ticket for mAccountName, and
     * the device language, id, source and app version, then opens it in WebViewActivity under the
     * "url" extra. Only the username and aliasname values are URL-encoded. For example,
     * BIND_USERNAME_URL with account a@b ends in &username=a%40b.
     */
    private void startShowInWeb(String url) {
        String tgtCookies = LenovoIDSdkInnerDataCatche.getUserData(this, "TgtData", mAccountName);

        String requestUrl = urlServer + url + "?ticket=" + tgtCookies
                + "&lenovoid.lang=" + PsDeviceInfo.getLanguage(MyAccountActivity.this)
                + "&lenovoid.deviceid=" + PsDeviceInfo.getDeviceId(MyAccountActivity.this)
                + "&lenovoid.source=" + PsDeviceInfo.getSource(MyAccountActivity.this)
                + "&lenovoid.version=" + PsDeviceInfo.getAppVersion(this);
        if (BIND_USERNAME_URL.equals(url)) {
            requestUrl += "&username=" + encodeParam(mAccountName);
        } else if (DELETE_BIND_USERNAME_URL.equals(url)) {
            requestUrl += "&aliasname=" + encodeParam(mDeleteBindAccount.getText().toString());
        }
        // Logs base and path only, so the ticket and device values stay out of the log.
        Log.i(TAG, " Request URL = " + urlServer + url);
        final Intent intent = new Intent(MyAccountActivity.this, WebViewActivity.class);
        intent.putExtra("url", requestUrl);
        startActivity(intent);
    }

    /**
     * URL-encodes with UTF-8, so a space becomes + and @ becomes %40; if the encoding is reported
     * as unsupported, the raw value is returned instead.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Resolves every view by resource name through PsLoginActivity.getIdentifier and registers
     * this activity as click listener. It must run after setContentView and after mAccountName is
     * read, because it shows the account name and builds the alias description from it.
     */
    void initViews() {
        mTitleBack = (ImageButton) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "title_back"));
        mTitleBack.setOnClickListener(this);
        mTitleText = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "title_text")));
        mTitleText.setOnClickListener(this);

        mAccountImageView = ((ImageView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account_icon")));
        mAccountText = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account")));
        mAccountText.setText(mAccountName);
        mLogout = ((Button) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "logout_button")));
        mLogout.setOnClickListener(this);

        mAccountStatusGetingLayout = ((RelativeLayout) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account_status_layout_getting")));
        mAccountStatusGetting = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account_status_getting")));
        mAccountStatusGetitngIcon = ((ImageView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account_status_geting_icon")));

        mAccountStatusLayout = ((RelativeLayout) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account_status_layout")));
        mAccountStatusLayout.setOnClickListener(this);
        mAccountStatus = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account_status")));

        mBindNameLayout = ((RelativeLayout) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bind_account_layout")));
        mBindNameLayout.setOnClickListener(this);
        mBindAccountDescription = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bind_account_description")));
        // An account name containing @ gets the phone-number wording, and any other name, null
        // included, gets the mail wording; the chosen text fills the placeholder in the
        // description string.
        String loginStyle = mAccountName != null && mAccountName.contains("@") ?
                getString(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "add_another_login_name_phonenum"))
                : getString(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "add_another_login_name_mail"));
        mBindAccountDescription.setText(this.getResources()
                .getString(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "add_another_login_name_description"), loginStyle));


        mBindImageView = ((ImageView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bind_icon")));

        mDeleteBindLayout = ((RelativeLayout) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "delete_account_layout")));
        mDeleteBindLayout.setOnClickListener(this);
        mDeleteBindAccount = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "delete_account_text")));

        mBindThirdLayout = ((RelativeLayout) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bind_third_layout")));
        // The third-party binding row starts hidden, and no code in this class makes it visible
        // again.
        mBindThirdLayout.setVisibility(View.GONE);
        mBindThirdLayout.setOnClickListener(this);
        mMoreLayout = ((RelativeLayout) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "more_layout")));
        mMoreLayout.setOnClickListener(this);


        mBottomLayout = ((LinearLayout) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bottom_layout")));
        mBottomText = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bottom_text")));
        mBottomNetSettingText = ((TextView) this.findViewById(PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bottom_network_setting")));
        mBottomNetSettingText.setOnClickListener(this);
    }

    /**
     * Back first hides the logout menu if it is shown, and only leaves the screen on a further
     * press.
     */
    @Override
    public void onBackPressed() {
        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the clicked view's id by comparing it with ids resolved by name on each click;
     * the title back button and the title text both act as back.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "logout_button")) {
            showDialog(DIALOG_LOGOUT);
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bind_account_layout")) {
            startShowInWeb(BIND_USERNAME_URL);
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "delete_account_layout")) {
            startShowInWeb(DELETE_BIND_USERNAME_URL);
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bind_third_layout")) {
            startShowInWeb(BIND_THIRD_ACCOUNTS_URL);
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "account_status_layout")) {
            startShowInWeb(VERIFY_ACCOUNT_URL);
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "more_layout")) {
            Intent intent = new Intent(MyAccountActivity.this,
                    ChangePasswordActivity.class);
            intent.putExtra("account", mAccountName);
            startActivity(intent);
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "bottom_network_setting")) {
            // Opens the system settings screen from the offline bar so the user can turn on a
            // network.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "title_back")) {
            onBackPressed();
        } else if (viewId == PsLoginActivity.getIdentifier(MyAccountActivity.this, "id", "title_text")) {
            onBackPressed();
        }  
    }

    /**
     * Order matters: the custom title feature must be requested before setContentView,
     * setFeatureInt applies the title layout after it, and initViews needs mAccountName already
     * read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(PsLoginActivity.getIdentifier(MyAccountActivity.this,
                "layout", "account_setting"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                PsLoginActivity.getIdentifier(MyAccountActivity.this, "layout", "title"));

        Intent intent = getIntent();
        // May be null; onResume then finishes the screen without loading anything.
        mAccountName = intent.getStringExtra("account");
        isFinish = intent.getBooleanExtra("isFinish", false);
        
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Tells a running logout thread to return without touching views or calling finish.
        mDeadFlag = true;
        super.onDestroy();
    }

    /**
     * Set only in onDestroy and read by the logout worker thread.
     */
    private boolean mDeadFlag = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The menu key is consumed (returns true) and toggles the logout menu; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            processLogoutMenu();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        // Hide the logout menu when leaving the foreground so it is not still open on return.
        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so user info is fetched again each time.
        super.onResume();
        if (mAccountName == null) {
            finish();
        } else {
            AnalyticsTracker.getInstance().trackResume(this);

            // Each resume with isFinish set posts a fresh finish message 1500 ms out, using a new
            // handler.
            if(isFinish){
                final MyHandler  myhanlder = new MyHandler ();
                myhanlder.sendEmptyMessageDelayed(MSG_FINISH_ACT, 1500);
            }


            getUserInfo();
        }
    }

    /**
     * Any touch on a view other than mMenu hides the logout menu; returning false lets the touched
     * view still handle the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!v.equals(mMenu)) {
            if (isLogoutButtonShow()) {
                showLogout(View.GONE);
            }
        }
        return false;
    }

    /**
     * Message code that makes MyHandler close the screen; its value 2 keeps it apart from
     * MSG_LOGOUT_TIMEOUT (1).
     */
    private  final  int  MSG_FINISH_ACT = 2;

    /**
     * Handles messages on the looper of the thread that created it; both instances in this class
     * are created on the main thread, so finish and the flag writes happen there.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // After two minutes without the logout finishing, clear the service's isLogoutting
                // flag to end the worker's wait, and set isLogoutTimeout so the worker does not
                // try to remove this already-handled message.
                case MSG_LOGOUT_TIMEOUT:
                    Log.w(TAG,"  logout time out ");
                    LenovoIDSdkInnerService.isLogoutting=false;
                    isLogoutTimeout=true;

                    AnalyticsDataHelper.trackEvent("lenovoid_logout"
                            ,"clk_logout_r_timeout"
                            , null
                            , 1
                            , null);


                    break;
                // Posted from onResume when isFinish is set.
                case MSG_FINISH_ACT:
                    finish();
                    break;
            }
        }
    }
}
