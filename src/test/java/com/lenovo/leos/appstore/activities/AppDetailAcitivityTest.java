package com.lenovo.leos.appstore.activities;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.download.Downloads;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.host.PayServer;
import com.lenovo.lsf.host.SignInServer;
import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.PaymentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** App detail (appinfo.do?packagename=&versioncode=) shows the app the store server holds; a paid app is paid for before its download. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailAcitivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreHost store;

    @Before
    public void servers() throws Exception {
        store = new StoreHost();
    }

    @After
    public void stop() {
        store.close();
    }

    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void showsTheAppFromTheServer() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.notes&versioncode=3"));
        assertEquals(AppDetailAcitivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        AppDetailAcitivity screen = Robolectric.buildActivity(AppDetailAcitivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> texts(root, new ArrayList<String>()).contains("Notes"));
        assertTrue(store.ams.requests.toString(), store.ams.requests.contains("/ams/api/appinfo"));
        List<String> shown = texts(root, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Notes"));
        assertTrue(shown.toString(), shown.contains("1.1M"));
        // the detail tab shows the server's description
        settle(() -> texts(root, new ArrayList<String>()).contains("Quick notes with lists and reminders"));
        assertTrue(texts(root, new ArrayList<String>()).toString(), texts(root, new ArrayList<String>()).contains("Quick notes with lists and reminders"));
    }

    private static int recommended(View root) {
        View grid = ((ViewGroup) root.findViewById(R.id.app_detail_body_recommand_view).findViewById(R.id.content)).getChildAt(0);
        android.widget.Adapter rows = ((android.widget.AdapterView<?>) grid).getAdapter();
        return rows == null ? 0 : rows.getCount();
    }

    @Test
    public void moreRecommendationsAskForTheNextPage() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.notes&versioncode=3"));
        View root = Robolectric.buildActivity(AppDetailAcitivity.class, open).setup().get().getWindow().getDecorView();
        settle(() -> recommended(root) > 0);
        assertEquals(1, recommended(root)); // Weather, the one app sharing a list with Notes
        int asked = java.util.Collections.frequency(store.ams.requests, "/ams/api/recommender");
        ((com.lenovo.leos.appstore.activities.view.AppDetailRecommandView) root.findViewById(R.id.app_detail_body_recommand_view)).runAsyncTask();
        settle(() -> java.util.Collections.frequency(store.ams.requests, "/ams/api/recommender") > asked);
        settle(() -> recommended(root) > 1);
        assertEquals(1, recommended(root)); // the next page is empty: nothing is added twice
    }

    @Test
    public void aGameShowsItsScreenshotsGiftsAndStrategiesInItsTabs() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.chess&versioncode=7"));
        AppDetailAcitivity screen = Robolectric.buildActivity(AppDetailAcitivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        // a tab loads 100 ms after it is shown
        settle(() -> root.findViewById(R.id.appdetail_gallery) != null
                && ((GridView) root.findViewById(R.id.appdetail_gallery)).getAdapter() != null);
        // the detail, gift, strategy and comment tabs
        ViewPager tabs = (ViewPager) root.findViewById(R.id.detail_viewpager);
        assertEquals(4, tabs.getAdapter().getCount());
        GridView shots = (GridView) root.findViewById(R.id.appdetail_gallery);
        assertEquals(2, shots.getAdapter().getCount());
        shots.performItemClick(shots.getAdapter().getView(1, null, shots), 1, 1);
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(SnapShotFullScreenActivity.class.getName(), full.getComponent().getClassName());
        SnapShotFullScreenActivity shown = Robolectric.buildActivity(SnapShotFullScreenActivity.class, full).setup().get();
        ViewPager pictures = (ViewPager) ((ViewGroup) shown.findViewById(R.id.full_screen_gallery_root)).getChildAt(0);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(1, pictures.getCurrentItem());

        tabs.setCurrentItem(1);
        settle(() -> texts(root, new ArrayList<String>()).toString().contains("Ten free hints"));
        assertTrue(store.ams.requests.contains("/ams/api/gamekeycardinfo"));
        tabs.setCurrentItem(2);
        settle(() -> texts(root, new ArrayList<String>()).contains("Win with the Italian opening"));
        assertTrue(texts(root, new ArrayList<String>()).contains("Win with the Italian opening"));
    }

    @Test
    public void aCancelledTouchOnATabTitleLeavesThePage() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.chess&versioncode=7"));
        AppDetailAcitivity screen = Robolectric.buildActivity(AppDetailAcitivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        settle(() -> root.findViewById(R.id.detail_viewpager) != null
                && ((ViewPager) root.findViewById(R.id.detail_viewpager)).getAdapter() != null);
        ViewPager tabs = (ViewPager) root.findViewById(R.id.detail_viewpager);
        View titles = root.findViewById(R.id.appdetail_tab_titles);
        float x = titles.getWidth() - 10, y = titles.getHeight() / 2f; // the next tab's title, partly shown
        titles.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        titles.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
        assertEquals(0, tabs.getCurrentItem());
        // the same touch lifted opens that tab
        titles.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        titles.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(tabs.getCurrentItem() > 0);
    }

    private int downloadRows(String packageName) {
        try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] {"pkgname"}, "pkgname=?",
                new String[] {packageName}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aPaidAppSignsInAndGoesToTheCashierAndDownloadsOnlyOncePaid() throws Exception {
        try (SignInServer uss = new SignInServer().addAccount("13700000000", "secret3"); PayServer pay = new PayServer()) {
            store.lds.put("russ001", uss.url()).put("rpay001", pay.url());
            app.getSharedPreferences("ldsCache", 0).edit().putString("lds", store.lds.url()).commit();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] { new Signature("3082") };
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card with room for the file
            File card = Environment.getExternalStorageDirectory();
            card.mkdirs();
            ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
            Intent bind = new Intent("com.lenovo.lsf.payment.PaymentService").setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PaymentService.class),
                    Robolectric.buildService(PaymentService.class, bind).create().get().onBind(bind));

            AppDetailAcitivity screen = Robolectric.buildActivity(AppDetailAcitivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.racer&versioncode=1"))).setup().get();
            View download = screen.findViewById(R.id.leTextProgressBar);
            idleUntil(screen.findViewById(R.id.collectApp)::isClickable); // loaded
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the screen's click guard
            download.performClick();
            // signed out: sign in first, then the server's pay body goes to the cashier
            PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(com.lenovo.magicplus.R.id.login_edit_account)).setText("13700000000");
            ((EditText) login.findViewById(com.lenovo.magicplus.R.id.login_edit_password)).setText("secret3");
            login.findViewById(com.lenovo.magicplus.R.id.login_button_login).performClick();
            idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent cashier = shadowOf(app).getNextStartedActivity();
            assertEquals(Payment.class.getName(), cashier.getComponent().getClassName());
            assertEquals("service=pay&pn=com.example.racer&price=6.00", cashier.getStringExtra("pay"));
            assertEquals(0, downloadRows("com.example.racer")); // unpaid: no download

            store.ams.setPaid("com.example.racer");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            download.performClick();
            idleUntil(() -> downloadRows("com.example.racer") == 1);
            assertEquals(1, downloadRows("com.example.racer"));
        }
    }
}
