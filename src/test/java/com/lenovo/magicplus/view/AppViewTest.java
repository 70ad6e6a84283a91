package com.lenovo.magicplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lenovo.magicplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The store tab without the store offers to download it, and offline asks for Wi-Fi first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppViewTest {

    @Test
    public void storeTabOffersTheStoreAndAsksForWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppView tab = new AppView(host);
        tab.refreshAppStoreState();
        assertEquals(host.getString(R.string.download_appstore), tab.appButton.getText().toString());

        tab.appButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
