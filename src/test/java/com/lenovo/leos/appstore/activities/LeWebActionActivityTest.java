package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.AppDetailBoonView;
import com.lenovo.leos.appstore.activities.view.FeaturedWebView;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.download.Downloads;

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

/** A store web page (LeWebActionActivity) loads its address with the store's JS bridge; the page's download call adds the download. A page on another site gets neither the bridge nor the sign-in cookies, here and in the app detail and featured web views. */
@RunWith(RobolectricTestRunner.class)
public class LeWebActionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        // behind the store gate, as the store runs once it is on
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        // the store's server, as the address service gave it, is on this machine
        app.getSharedPreferences("Ams", 0).edit().putString("rapp002.ServerAddresses", "http://127.0.0.1:9/").commit();
        ((LeApplication) app).onCreate();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
    }

    @Test
    public void loadsThePageAndItsDownloadCallReachesTheStore() throws Exception {
        String page = "http://127.0.0.1:9/boon.html?title=Boon";
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(page), app, LeWebActionActivity.class);
        LeWebActionActivity screen = Robolectric.buildActivity(LeWebActionActivity.class, open).setup().get();
        ListScreensTest.assertNotUnderActionBar(screen);
        WebView web = (WebView) screen.findViewById(R.id.webview_content);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("Boon", ((TextView) screen.findViewById(R.id.header_road)).getText().toString());

        // the page's script: lestore.download(packageName, versionCode)
        Object bridge = shadowOf(web).getJavascriptInterface("lestore");
        bridge.getClass().getMethod("download", String.class, String.class).invoke(bridge, "com.example.notes", "3");
        for (int i = 0; i < 100 && downloads() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, downloads());
    }

    @Test
    public void aLinkToAnotherSiteLeavesTheStoresBridgedPage() throws Exception {
        String page = "http://127.0.0.1:9/boon.html?title=Boon";
        LeWebActionActivity screen = Robolectric.buildActivity(LeWebActionActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page), app, LeWebActionActivity.class)).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webview_content);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/other.html");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageOnAnotherSiteGetsNeitherTheBridgeNorTheSignInCookies() throws Exception {
        String page = "http://example.org/offer.html";
        LeWebActionActivity screen = Robolectric.buildActivity(LeWebActionActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page), app, LeWebActionActivity.class)).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webview_content);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("lestore"));
        assertNull(CookieManager.getInstance().getCookie(page));
    }

    @Test
    public void theAppDetailBoonViewGivesAPageOnAnotherSiteNeitherBridgeNorCookies() throws Exception {
        String page = "http://example.org/offer.html";
        AppDetailBoonView boon = new AppDetailBoonView(Robolectric.buildActivity(Activity.class).setup().get());
        boon.setIntent(new Intent().putExtra("web.uri.key", page));
        boon.initForLoad();
        WebView web = (WebView) boon.findViewById(R.id.webview_content);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("lestore"));
        assertNull(CookieManager.getInstance().getCookie(page));
    }

    @Test
    public void theFeaturedWebViewGivesAPageOnAnotherSiteNeitherBridgeNorCookies() throws Exception {
        String page = "http://example.org/offer.html";
        WebView web = featuredPage(Robolectric.buildActivity(Activity.class).setup().get(), page);
        assertNull(shadowOf(web).getJavascriptInterface("lestore"));
        assertNull(CookieManager.getInstance().getCookie(page));
    }

    @Test
    public void aLinkToAnotherSiteLeavesTheStoresFeaturedPage() throws Exception {
        String page = "http://127.0.0.1:9/featured.html";
        WebView web = featuredPage(Robolectric.buildActivity(Activity.class).setup().get(), page);
        assertNotNull(shadowOf(web).getJavascriptInterface("lestore"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/other.html");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backOnAFeaturedPageWithoutABackHandlerDoesNotWait() throws Exception {
        FeaturedWebView featured = new FeaturedWebView(Robolectric.buildActivity(Activity.class).setup().get());
        featured.loadUrl("http://127.0.0.1:9/featured.html");
        long start = System.currentTimeMillis();
        featured.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(System.currentTimeMillis() - start < 450);
    }

    private WebView featuredPage(Activity host, String page) throws InterruptedException {
        FeaturedWebView featured = new FeaturedWebView(host);
        featured.loadUrl(page);
        WebView web = (WebView) featured.findViewById(R.id.webView);
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    private int downloads() {
        try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] {"pkgname"},
                "pkgname=?", new String[] {"com.example.notes"}, null)) {
            return c.getCount();
        }
    }
}
