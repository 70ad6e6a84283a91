package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.host.AddressServer;
import com.lenovo.lsf.host.SignInServer;
import com.lenovo.lsf.upgrade.InstallLimite;
import com.lenovo.lsf.upgrade.LsfInstaller;
import com.lenovo.magicplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
/** The store's sign-in calls (com.lenovo.leos.uss.PsAuthenServiceL) through this SDK. */
public class PsAuthenServiceLTest {
    private static final String REALM = "store.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private SignInServer uss;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        uss = new SignInServer().addAccount("13800000000", "secret1");
        lds = new AddressServer().put("russ001", uss.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        // an installed app is signed, as on a phone
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("3082") };
    }

    @After
    public void stop() {
        uss.close();
        lds.close();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The store asks for a token; with none the sign-in screen opens. */
    private PsLoginActivity openSignIn() {
        com.lenovo.leos.uss.PsAuthenServiceL.getStData(app, REALM, (success, data) -> results.add(success + ":" + data));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PsLoginActivity.class, intent).setup().get();
    }

    private static void signIn(PsLoginActivity screen, String name, String password) {
        ((EditText) screen.findViewById(R.id.login_edit_account)).setText(name);
        ((EditText) screen.findViewById(R.id.login_edit_password)).setText(password);
        screen.findViewById(R.id.login_button_login).performClick();
    }

    @Test
    public void signInGivesTheCallerATokenAndStatusFollowsSignInAndExpiry() throws Exception {
        assertFalse(com.lenovo.leos.uss.PsAuthenServiceL.checkLogin(app));
        PsLoginActivity screen = openSignIn();
        signIn(screen, "13800000000", "secret1");
        idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("true:ST-" + REALM));
        assertTrue(screen.isFinishing());
        assertEquals("13800000000", PsAuthenServiceL.getUserName(app));
        assertTrue(com.lenovo.leos.uss.PsAuthenServiceL.checkLogin(app));

        // a second request is answered from the signed-in account, without a screen
        results.clear();
        com.lenovo.leos.uss.PsAuthenServiceL.getStData(app, REALM, (success, data) -> results.add(success + ":" + data));
        idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("true:ST-"));

        assertEquals("", com.lenovo.leos.uss.PsAuthenServiceL.getLastError(app));

        // once the server forgets the sign-in, a token request fails and the SDK signs out
        uss.expireTickets();
        results.clear();
        com.lenovo.leos.uss.PsAuthenServiceL.getStData(app, "other.example", (success, data) -> results.add(success + ":" + data));
        idleUntil(() -> !results.isEmpty());
        assertEquals("false:USS-0120", results.get(0));
        assertEquals("120", com.lenovo.leos.uss.PsAuthenServiceL.getLastError(app));
        assertEquals(app.getString(R.string.com_lenovo_lsf_tgt_error), com.lenovo.leos.uss.PsAuthenServiceL.getLastErrorString(app));
        assertFalse(com.lenovo.leos.uss.PsAuthenServiceL.checkLogin(app));
        assertEquals(null, PsAuthenServiceL.getUserName(app));
    }

    @Test
    public void wrongPasswordShowsTheServersTextAndKeepsTheScreenForAnotherTry() throws Exception {
        uss.addAccount("mia@example.com", "pass-2");
        PsLoginActivity screen = openSignIn();
        signIn(screen, "", "pass-2");
        assertEquals(app.getString(R.string.com_lenovo_lsf_lenovouser_login_error5),
                ((TextView) screen.findViewById(R.id.log_reg_error_text)).getText().toString());

        signIn(screen, "mia@example.com", "wrong-pass");
        idleUntil(() -> ShadowToast.getLatestToast() != null && screen.processDialog == null);
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(results.toString(), results.isEmpty());
        assertEquals("101", com.lenovo.leos.uss.PsAuthenServiceL.getLastError(app));
        assertFalse(com.lenovo.leos.uss.PsAuthenServiceL.checkLogin(app));

        signIn(screen, "mia@example.com", "pass-2");
        idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("true:ST-" + REALM));
        assertTrue(screen.isFinishing());
        assertEquals("", com.lenovo.leos.uss.PsAuthenServiceL.getLastError(app));
    }

    @Test
    public void oneKeySignInTextsTheServerAndSignsInTheSendersNumber() throws Exception {
        PsLoginActivity screen = openSignIn();
        screen.findViewById(R.id.login_phoneloginin_image).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        idleUntil(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals(SignInServer.SMS_NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
        // the SMS network delivers the text from this phone's number, which has no account yet
        uss.receiveSms("13911112222", sms.getLastSentTextMessageParams().getText());
        idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("true:ST-" + REALM));
        assertEquals("13911112222", PsAuthenServiceL.getUserName(app));
    }

    @Test
    public void registerWithTheCaptchaCreatesTheAccountAndSignsIn() throws Exception {
        PsLoginActivity screen = openSignIn();
        View register = screen.findViewById(R.id.login_text_registration);
        assertTrue(register.isShown() && register.getWidth() > 0);
        register.performClick();
        assertEquals(1, screen.viewPager.getCurrentItem());
        idleUntil(() -> screen.VerifyId != null && uss.captchaCode(screen.VerifyId) != null);
        ((EditText) screen.findViewById(R.id.register_edit_account)).setText("newuser@example.com");
        ((EditText) screen.findViewById(R.id.register_edit_setpwd)).setText("secret2");
        ((EditText) screen.findViewById(R.id.register_edit_confirmpwd)).setText("secret2");
        ((EditText) screen.findViewById(R.id.register_edit_verifycode)).setText(uss.captchaCode(screen.VerifyId));
        screen.findViewById(R.id.register_button_register).performClick();
        idleUntil(() -> !results.isEmpty());
        assertTrue(uss.hasAccount("newuser@example.com", "secret2"));
        assertTrue(results.get(0), results.get(0).startsWith("true:ST-" + REALM));
    }

    /** The sign-in app's package goes to the installer from this app's own files, not the shared card. */
    @Test
    public void installingTheSignInAppPutsNoPackageOnTheSharedCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card, 1 << 20, 1 << 20, 1 << 20);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new LsfInstaller(screen).installPassPort((InstallLimite.onInstallFinishLisener) () -> results.add("done"));
        assertEquals("[done]", results.toString());
        assertFalse(new File(card, "lsf.apk").exists());
    }
}
