package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The network check (networkcheck.do) runs its seven checks against the store server stand-in and shows each result. */
@RunWith(RobolectricTestRunner.class)
public class CheckNetworkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        // behind the store gate, as the store runs once it is on
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        ((LeApplication) app).onCreate();
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a phone's mounted card with room for the speed-test files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    @Test
    public void checksTheStoreAndDownloadServersAndShowsEachResult() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/networkcheck.do"));
        assertEquals(CheckNetworkActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        CheckNetworkActivity screen = Robolectric.buildActivity(CheckNetworkActivity.class, open).setup().get();

        screen.findViewById(R.id.network_check_begin_btn).performClick();
        View feedback = screen.findViewById(R.id.network_check_feedback_btn);
        for (int i = 0; i < 500 && feedback.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, feedback.getVisibility());
        ListView rows = (ListView) screen.findViewById(R.id.list);
        assertEquals(10, rows.getAdapter().getCount());
        String fine = app.getString(R.string.appstore_network_check_item_no_problem);
        for (int row = 0; row < 6; row++) {
            TextView status = rows.getAdapter().getView(row, null, rows).findViewById(R.id.appstore_network_check_item_status);
            assertEquals("row " + row, fine, status.getText().toString());
        }
        assertTrue(ams.requests.contains("/ams//api/networkconfig") || ams.requests.contains("/ams/api/networkconfig"));

        // its feedback form: each field says what goes in it, then cancel and submit
        feedback.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog form = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int id : new int[] { R.id.feedback_content, R.id.feedback_phone, R.id.feedback_mail }) {
            TextView field = (TextView) form.findViewById(id);
            assertTrue(field.getHint() != null && field.getHint().length() > 0 && field.getWidth() > 0);
        }
        assertTrue(form.findViewById(R.id.common_dialog_bottom_buttom_right).getWidth() > 0);
    }

    @Test
    public void withoutANetworkTheCheckOffersTheSettings() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CheckNetworkActivity screen = Robolectric.buildActivity(CheckNetworkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/networkcheck.do"))).setup().get();
        screen.findViewById(R.id.network_check_begin_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView settings = (TextView) ask.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) ask.findViewById(R.id.dialog_cancel);
        assertEquals(app.getString(R.string.network_error_dialog_settings), settings.getText().toString());
        assertTrue(cancel.getText().length() > 0 && cancel.getWidth() > 0 && settings.getWidth() > 0);
        settings.performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
