package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.host.AddressServer;
import com.lenovo.lsf.host.SignInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** App feedback: the problem types come from the store server; sending signs in first, refuses an empty text and posts the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackActivityNewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private SignInServer uss;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        Setting.init(app, "preferences"); // as LeApplication does
        ams = new AmsServer();
        uss = new SignInServer().addAccount("13800000000", "secret1");
        lds = new AddressServer().put("rapp002", ams.url()).put("russ001", uss.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("3082") };
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @After
    public void stop() {
        ams.close();
        uss.close();
        lds.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void emptyTextIsRefusedAndTypedFeedbackIsPosted() throws Exception {
        com.lenovo.leos.appstore.Application notes = new com.lenovo.leos.appstore.Application();
        notes.setPackageName("com.example.notes");
        notes.setVersioncode("3");
        Intent open = new Intent(app, FeedbackActivityNew.class).putExtra(LeApp.Constant.AppDetailData.APPDETAILDATA, notes);
        FeedbackActivityNew screen = Robolectric.buildActivity(FeedbackActivityNew.class, open).setup().get();
        assertTrue(screen.findViewById(R.id.header_back).getHeight() > 0); // the back control is seen
        ListView types = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.feedbackContainer)).getChildAt(0);
        idleUntil(() -> types.getAdapter() != null);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("Other", types.getAdapter().getItem(2));

        // "Other" opens the text box; sending it empty signs in and then refuses
        types.performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedbackedit).getVisibility());
        screen.findViewById(R.id.comment_send).performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(com.lenovo.magicplus.R.id.login_edit_account)).setText("13800000000");
        ((EditText) login.findViewById(com.lenovo.magicplus.R.id.login_edit_password)).setText("secret1");
        login.findViewById(com.lenovo.magicplus.R.id.login_button_login).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.please_input_feedback),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(ams.feedback.isEmpty());

        // typed text goes to the server with the app and the chosen type, signed in already
        ((EditText) screen.findViewById(R.id.feed_edit)).setText("It forgets my notes");
        screen.findViewById(R.id.comment_send).performClick();
        idleUntil(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        JSONObject sent = new JSONObject(ams.feedback.get(0));
        assertEquals("com.example.notes", sent.getString("pn"));
        assertEquals("9", sent.getString("pt"));
        assertEquals("It forgets my notes", sent.getString("fc"));
    }

    @Test
    public void storeFeedbackWithQuotesIsPostedAsTyped() throws Exception {
        // the text a feedback without an app sends
        String text = "It says \"done\" and stops";
        com.lenovo.leos.ams.AmsNetworkHandler.storeClientId(app, null, null, new java.util.HashMap<String, String>()); // a new install
        com.lenovo.leos.ams.AmsSession.initAms(app);
        assertTrue(new com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5().storeFeedback5(app, text).getIsSuccess());
        assertEquals(text, new JSONObject(ams.feedback.get(0)).getString("fc"));
    }
}
