package com.lenovo.leos.appstore.activities.localmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.host.AddressServer;
import com.lenovo.lsf.host.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The app manager's favourites page: signed in, it lists the favourites the store server keeps for that user; removing one removes it there, adding one from an app's detail adds it. */
@RunWith(RobolectricTestRunner.class)
public class CollectionAcitivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private SignInServer uss;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        ((LeApplication) app).onCreate();
        ams = new AmsServer();
        uss = new SignInServer().addAccount("13800000000", "secret1");
        lds = new AddressServer().put("rapp002", ams.url()).put("russ001", uss.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        AmsSession.initAms(app);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("3082") };
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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

    private static View find(View v, int id, CharSequence text) {
        if (v.getId() == id && v.isShown() && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void signIn(Intent signIn, String account, String password) throws Exception {
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(com.lenovo.magicplus.R.id.login_edit_account)).setText(account);
        ((EditText) login.findViewById(com.lenovo.magicplus.R.id.login_edit_password)).setText(password);
        login.findViewById(com.lenovo.magicplus.R.id.login_button_login).performClick();
        idleUntil(() -> login.isFinishing());
    }

    @Test
    public void listsTheSignedInUsersFavouritesAndRemovesOne() throws Exception {
        ActivityController<CollectionAcitivity> page = Robolectric.buildActivity(CollectionAcitivity.class).setup();
        View root = page.get().getWindow().getDecorView();
        // signed out: the page asks to sign in first, over the list page (whose loading text it covers)
        View signInFirst = find(root, R.id.guess, app.getString(R.string.login_first));
        android.graphics.drawable.Drawable cover = ((View) signInFirst.getParent()).getBackground();
        assertTrue(cover != null && cover.getOpacity() == android.graphics.PixelFormat.OPAQUE);
        signInFirst.performClick();
        signIn(shadowOf(app).getNextStartedActivity(), "13800000000", "secret1");

        page.pause().resume(); // back on the page
        idleUntil(() -> LocalManageData.getCollectionAdapter() != null && LocalManageData.getCollectionAdapter().getCount() == 2);
        ListAdapter list = LocalManageData.getCollectionAdapter();
        assertEquals(2, list.getCount());
        View chess = list.getView(0, null, (ViewGroup) root);
        assertEquals("Chess", ((TextView) chess.findViewById(R.id.app_name)).getText().toString());

        chess.findViewById(R.id.popbtn_cancelcollect).performClick();
        idleUntil(() -> ams.favourites.size() == 1 && list.getCount() == 1);
        assertEquals(Arrays.asList("com.example.weather"), ams.favourites);
        assertEquals(1, list.getCount());
    }

    @Test
    public void anAppAddedFromItsDetailIsOnTheSignedInUsersPage() throws Exception {
        uss.addAccount("13900000000", "secret2");
        ams.users(uss::accountOf);
        ActivityController<CollectionAcitivity> page = Robolectric.buildActivity(CollectionAcitivity.class).setup();
        find(page.get().getWindow().getDecorView(), R.id.guess, app.getString(R.string.login_first)).performClick();
        signIn(shadowOf(app).getNextStartedActivity(), "13900000000", "secret2");

        AppDetailAcitivity detail = Robolectric.buildActivity(AppDetailAcitivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.notes&versioncode=3"))).setup().get();
        View collect = detail.findViewById(R.id.collectApp);
        idleUntil(collect::isClickable); // once the detail has asked whether it is a favourite
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the screen's click guard
        collect.performClick();
        idleUntil(() -> ams.favourites("13900000000").contains("com.example.notes"));
        assertEquals(Arrays.asList("com.example.chess", "com.example.weather", "com.example.notes"), ams.favourites("13900000000"));
        assertEquals(Arrays.asList("com.example.chess", "com.example.weather"), ams.favourites("13800000000"));

        page.pause().resume(); // back on the page
        idleUntil(() -> LocalManageData.getCollectionAdapter() != null && LocalManageData.getCollectionAdapter().getCount() == 3);
        View notes = LocalManageData.getCollectionAdapter().getView(2, null, (ViewGroup) page.get().getWindow().getDecorView());
        assertEquals("Notes", ((TextView) notes.findViewById(R.id.app_name)).getText().toString());
    }
}
