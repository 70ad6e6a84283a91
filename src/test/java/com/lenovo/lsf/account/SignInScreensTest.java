package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.PsAuthenServiceLTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.host.AddressServer;
import com.lenovo.lsf.host.SignInServer;
import com.lenovo.magicplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The sign-in SDK's other screens, each opened as the code opens it, doing its request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInScreensTest {
    private static final String NAME = "13800000000";
    private final Application app = RuntimeEnvironment.getApplication();
    private SignInServer uss;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        uss = new SignInServer().addAccount(NAME, "secret1");
        lds = new AddressServer().put("russ001", uss.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("3082") };
    }

    @After
    public void stop() {
        uss.close();
        lds.close();
    }

    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void accountPageChangesThePasswordOpensItsWebPagesAndLogsOut() throws Exception {
        LenovoIDSdkInnerService.loginUser(app, NAME, "secret1", true, false, null);
        Activity storeScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PsAuthenServiceL.showAccountPage(storeScreen, "store.example");
        MyAccountActivity account = open(MyAccountActivity.class);
        assertEquals(NAME, ((TextView) account.findViewById(R.id.account)).getText().toString());
        idleUntil(() -> account.findViewById(R.id.account_status_layout_getting).getVisibility() == View.GONE);

        account.findViewById(R.id.account_status_layout).performClick();
        WebViewActivity web = open(WebViewActivity.class);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(uss.url()));

        account.findViewById(R.id.more_layout).performClick();
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.change_edit_oldpassword, "secret1");
        type(change, R.id.change_edit_newpassword, "secret9");
        type(change, R.id.change_edit_confirmpassword, "secret9");
        change.findViewById(R.id.change_button_confirm).performClick();
        idleUntil(() -> uss.hasAccount(NAME, "secret9"));
        assertTrue(uss.hasAccount(NAME, "secret9"));

        account.findViewById(R.id.logout_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> PsAuthenServiceL.getUserName(app) == null);
        assertFalse(com.lenovo.leos.uss.PsAuthenServiceL.checkLogin(app));
    }

    @Test
    public void retryAfterAFailedPasswordChangeSendsItAgain() throws Exception {
        LenovoIDSdkInnerService.loginUser(app, NAME, "secret1", true, false, null);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(app, ChangePasswordActivity.class).putExtra("account", NAME)).setup().get();
        type(change, R.id.change_edit_oldpassword, "secret1");
        type(change, R.id.change_edit_newpassword, "secret9");
        type(change, R.id.change_edit_confirmpassword, "secret9");
        uss.addAccount(NAME, "secret2"); // the server refuses the first try
        change.findViewById(R.id.change_button_confirm).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        uss.addAccount(NAME, "secret1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> uss.hasAccount(NAME, "secret9"));
        assertTrue(uss.hasAccount(NAME, "secret9"));
    }

    @Test
    public void passwordChangeSendsAnOldPasswordWithFormCharactersAsTyped() {
        uss.addAccount(NAME, "a&b+c%1");
        assertEquals(0, PsUserServerRequestL.setPasswdInfo_CN(app, "a&b+c%1", "secret9", NAME));
        assertTrue(uss.hasAccount(NAME, "secret9"));
    }

    @Test
    public void forgottenPasswordSendsTheResetAndShowsTheResult() throws Exception {
        com.lenovo.leos.uss.PsAuthenServiceL.getStData(app, "store.example", (ok, data) -> { });
        PsLoginActivity login = open(PsLoginActivity.class);
        login.findViewById(R.id.login_text_forgetpwd).performClick();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        idleUntil(() -> forget.VerifyId != null && uss.captchaCode(forget.VerifyId) != null);
        type(forget, R.id.forget_edit_account, NAME);
        type(forget, R.id.forget_edit_verifycode, uss.captchaCode(forget.VerifyId));
        forget.findViewById(R.id.forget_button_reset).performClick();
        idleUntil(() -> forget.isFinishing());
        ForgetResultActivity result = open(ForgetResultActivity.class);
        assertEquals(NAME, ((TextView) result.findViewById(R.id.forgetsuccess_text_account)).getText().toString());
    }

    @Test
    public void bindingScreenBindsTheThirdPartyAccountAndReturnsAToken() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Intent intent = new Intent(app, AccountBindingActivity.class).putExtra("appkey", "k").putExtra("accesstoken", "a")
                .putExtra("name", "sina").putExtra("email", NAME).putExtra("existed", "1").putExtra("rid", "store.example");
        AccountBindingActivity binding = Robolectric.buildActivity(AccountBindingActivity.class, intent).setup().get();
        assertTrue(binding.findViewById(R.id.account_binging_edit_password).isShown());
        type(binding, R.id.account_binging_edit_account, NAME);
        type(binding, R.id.account_binging_edit_password, "secret1");
        binding.findViewById(R.id.account_binding_ok).performClick();
        idleUntil(() -> binding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        assertTrue(shadowOf(binding).getResultIntent().getStringExtra("st").startsWith("ST-store.example"));
    }

    @Test
    public void keyLoginNamesTheAccountAndClosesAfterFiveSeconds() {
        final boolean[] finished = { false };
        KeyLoginActivity.setLisener(activity -> finished[0] = true);
        KeyLoginActivity screen = Robolectric.buildActivity(KeyLoginActivity.class,
                new Intent(app, KeyLoginActivity.class).putExtra("uname", NAME)).setup().get();
        assertEquals(NAME, ((TextView) screen.findViewById(R.id.keylogin_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
    }
}
