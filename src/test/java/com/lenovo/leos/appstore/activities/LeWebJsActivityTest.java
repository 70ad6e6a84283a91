package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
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

/** An editor's article (LeWebJsActivity, from its notification) loads its address with the store's JS bridge; the page's download call adds the download. */
@RunWith(RobolectricTestRunner.class)
public class LeWebJsActivityTest {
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
    public void loadsTheArticleAndItsDownloadCallReachesTheStore() throws Exception {
        String page = "http://127.0.0.1:9/pick.html?title=Pick";
        // as the editor's article notification opens it (its link, the page in web.uri.key)
        java.util.Map<String, String> pushed = new java.util.HashMap<String, String>();
        pushed.put("Title", "Pick");
        pushed.put("Content", "An article");
        pushed.put("Url", page);
        pushed.put("MsgId", "4711");
        com.lenovo.leos.appstore.utils.NotificationUtil.getInstance(app).sendXiaobianPushNotify(app, pushed);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(4711).contentIntent).getSavedIntent();
        assertEquals(LeWebJsActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        LeWebJsActivity screen = Robolectric.buildActivity(LeWebJsActivity.class, open).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView_content);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("Pick", ((TextView) screen.findViewById(R.id.header_road)).getText().toString());
        // no title bar over the page's own header; the page takes the screen below it (Robolectric's WebView gets
        // no frame of its own, so its measured size is the room the layout gives it)
        assertNull(screen.getActionBar());
        int[] at = new int[2];
        web.getLocationInWindow(at);
        int window = screen.getWindow().getDecorView().getHeight();
        assertTrue(at[1] > 0 && web.getMeasuredHeight() > window / 2);
        assertEquals(window, at[1] + web.getMeasuredHeight());

        // the page's script: App5.startDownload(packageName, versionCode, page, name, icon)
        Object bridge = shadowOf(web).getJavascriptInterface("App5");
        bridge.getClass().getMethod("startDownload", String.class, String.class, String.class, String.class, String.class)
                .invoke(bridge, "com.example.notes", "3", "pick", "Notes", "");
        for (int i = 0; i < 100 && downloads() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, downloads());
    }

    @Test
    public void aSecureLinkOnThePageOpensInTheView() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/xiaobianinfo.do?targetUrl="
                + Uri.encode("http://127.0.0.1:9/pick.html")));
        LeWebJsActivity screen = Robolectric.buildActivity(LeWebJsActivity.class, open).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView_content);
        String link = "https://127.0.0.1:9/more.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anArticleOnAnotherSiteGetsNeitherTheBridgeNorTheSignInCookies() throws Exception {
        String page = "http://example.org/pick.html";
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/xiaobianinfo.do?targetUrl=" + Uri.encode(page)));
        LeWebJsActivity screen = Robolectric.buildActivity(LeWebJsActivity.class, open).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView_content);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("App5"));
        assertNull(CookieManager.getInstance().getCookie(page));
    }

    @Test
    public void aLinkToAnotherSiteLeavesTheStoresBridgedArticle() throws Exception {
        String page = "http://127.0.0.1:9/pick.html";
        LeWebJsActivity screen = Robolectric.buildActivity(LeWebJsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("magicplus://ptn/xiaobianinfo.do?targetUrl=" + Uri.encode(page)))).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView_content);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/other.html");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    private int downloads() {
        try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] {"pkgname"},
                "pkgname=?", new String[] {"com.example.notes"}, null)) {
            return c.getCount();
        }
    }
}
