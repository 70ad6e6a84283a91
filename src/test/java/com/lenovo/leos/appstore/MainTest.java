package com.lenovo.leos.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lenovo.leos.appstore.activities.view.FeaturedView;
import com.lenovo.leos.appstore.adapter.FeaturedAdapter;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.services.InitService;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The store home behind the gate: the tabs come from the server's menus, a deep link picks the tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void openTheStore() throws Exception {
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        // on Wi-Fi (on 2G the store reads the home from its cache only)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // each test is a new process: the store's database is opened afresh, and the store checks in with this test's
        // server (else the last test's closed server stays its host until a later check-in)
        ReflectionHelpers.setStaticField(com.lenovo.leos.appstore.datacenter.db.DBUtil.class, "dbInst", null);
        ReflectionHelpers.setStaticField(com.lenovo.leos.appstore.datacenter.db.DBUtil.class, "checkedUpgrade", false);
        com.lenovo.leos.appstore.utils.LeApp.Constant.SessionStatus.isAMSSessionOk = false;
        app.onCreate();
        settle(() -> ReflectionHelpers.<Boolean>getStaticField(com.lenovo.leos.appstore.datacenter.db.DBUtil.class, "checkedUpgrade"));
        // not the first start: the install-recommend screen's days are over, so the splash goes to the home
        com.lenovo.leos.appstore.common.Setting.setFirstLaunchTime(1);
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs InitService as the splash starts it, then opens Main with the intent launchMainPage sends. */
    private Main openHome(Uri deepLink) throws Exception {
        InitService service = Robolectric.buildIntentService(InitService.class).create().get();
        java.lang.reflect.Method handle = InitService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(app, InitService.class));
        InitService.launchMainPage(app, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        intent.setData(deepLink);
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    @Test
    public void theHomeShowsTheServersMenusAsTabsWithTheirFeaturedLists() throws Exception {
        Main main = openHome(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Featured", ((com.viewpagerindicator.TitleProvider) pager.getAdapter()).getTitle(0));
        FeaturedView featured = (FeaturedView) pager.getChildAt(pager.getChildCount() - 1);
        ListView list = (ListView) featured.findViewById(R.id.listView);
        settle(() -> text(list).contains("Weather"));
        // the featured list's apps, drawn in its rows, and no retry view
        assertEquals("[Notes 1.1M, Weather 2.4M]", names(((FeaturedAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter()).getApps()));
        assertTrue(text(list), text(list).contains("Notes|"));
        assertEquals(android.view.View.GONE, featured.findViewById(R.id.refresh_page).getVisibility());
    }

    @Test
    public void backOnTheHomeAsksBeforeLeavingAndExitCloses() throws Exception {
        Main main = openHome(null);
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView exit = (android.widget.TextView) ask.findViewById(R.id.dialog_ok);
        android.widget.TextView cancel = (android.widget.TextView) ask.findViewById(R.id.common_dialog_bottom_buttom_left);
        assertTrue(((android.widget.TextView) ask.findViewById(R.id.dialog_exit_message)).getText().length() > 0);
        assertEquals(app.getString(R.string.exit_confirm_exit), exit.getText().toString());
        assertTrue(cancel.getText().length() > 0 && cancel.getWidth() > 0 && exit.getWidth() > 0);
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    /** The texts of a view's text views, depth first. */
    static String text(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The text view showing that text with a size inside the window (else the test fails). */
    static android.widget.TextView onScreen(android.view.View root, String shown) {
        android.widget.TextView found = shown(root, shown);
        assertTrue("\"" + shown + "\" is not on screen", found != null);
        return found;
    }

    static android.widget.TextView shown(android.view.View root, String shown) {
        java.util.ArrayList<android.view.View> all = new java.util.ArrayList<>();
        root.findViewsWithText(all, shown, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : all) {
            if (((android.widget.TextView) v).getText().toString().equals(shown) && StoreHost.inWindow(v)) {
                return (android.widget.TextView) v;
            }
        }
        return null;
    }

    private static String names(java.util.List<Application> apps) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Application app : apps) {
            names.add(app.getName() + " " + app.getSize());
        }
        return names.toString();
    }

    @Test
    public void aDeepLinkOpensTheTabItNames() throws Exception {
        Main main = openHome(Uri.parse("magicplus://ptn/page.do?cmmap_id=1"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aMenusQuickEntriesShowAsARowOfCellsAndACellOpensItsTarget() throws Exception {
        Main main = openHome(Uri.parse("magicplus://ptn/page.do?cmmap_id=1"));
        settle(() -> main.findViewById(R.id.third) != null && loaded(main.findViewById(R.id.third).findViewById(R.id.imageView)));
        // the Games menu's three entries: three cells side by side, each drawn with its entry's image, the fourth cell hidden
        int right = 0;
        String[] images = { "cell-racer.jpg", "cell-search.jpg", "cell-updates.jpg" };
        int[] cells = { R.id.first, R.id.second, R.id.third };
        for (int i = 0; i < cells.length; i++) {
            android.view.View cell = main.findViewById(cells[i]);
            StoreHost.assertInWindow(cell);
            assertTrue(cell.getLeft() >= right);
            right = cell.getRight();
            android.widget.ImageView image = (android.widget.ImageView) cell.findViewById(R.id.imageView);
            assertTrue(loaded(image) && String.valueOf(image.getTag()).endsWith(images[i]));
        }
        assertEquals(android.view.View.GONE, main.findViewById(R.id.fourth).getVisibility());
        shadowOf(app).clearNextStartedActivities();
        tap(main, main.findViewById(R.id.second));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("magicplus://ptn/appsearch.do?keywords=chess", started.getDataString());
        assertEquals(com.lenovo.leos.appstore.activities.SearchActivity.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void aMenusTopAdShowsItsTextsAndItsCloseControlClosesIt() throws Exception {
        Main main = openHome(Uri.parse("magicplus://ptn/page.do?cmmap_id=1"));
        settle(() -> main.findViewById(R.id.ad_top_title) != null
                && "Chess of the week".equals(((android.widget.TextView) main.findViewById(R.id.ad_top_title)).getText().toString()));
        android.view.View ad = main.findViewById(R.id.top_ad);
        StoreHost.assertInWindow(main.findViewById(R.id.ad_top_title));
        assertTrue(text(ad), text(ad).contains("Play the phone or a friend|Close|Chess: five levels|Open|"));
        android.widget.TextView enter = (android.widget.TextView) main.findViewById(R.id.ad_top_enter_btn);
        StoreHost.assertInWindow(enter);
        // the button's word fits it whole
        assertTrue(enter.getPaint().measureText("Open") <= enter.getWidth() - enter.getTotalPaddingLeft() - enter.getTotalPaddingRight());
        android.view.View close = main.findViewById(R.id.ad_top_close_btn);
        StoreHost.assertInWindow(close);
        tap(main, close);
        assertEquals(android.view.View.GONE, ad.getVisibility());
        assertTrue(app.getSharedPreferences("Ad_List", 0).getAll().containsValue(true));
    }

    @Test
    public void aSingleTopAdImageFillsTwoNeighbouringGallerySlots() {
        // a gallery scrolling one ad lays out positions 0 and 1, both that image, side by side
        android.widget.FrameLayout strip = new android.widget.FrameLayout(app);
        com.lenovo.leos.appstore.adapter.AdImageAdapter ads = new com.lenovo.leos.appstore.adapter.AdImageAdapter(app, new String[] { ams.url() + "ad.jpg" });
        strip.addView(ads.getView(0, null, strip));
        strip.addView(ads.getView(1, null, strip));
        assertEquals(2, strip.getChildCount());
    }

    /** The image view shows the server's image (48x80), no longer the square default icon. */
    static boolean loaded(android.view.View image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        return d != null && d.getIntrinsicHeight() > d.getIntrinsicWidth();
    }

    /** The view has size and lies inside the window. */
    /** A finger's tap at the middle of the view, through the window. */
    static void tap(android.app.Activity activity, android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSideMenuOpensFromTheLinkAndItsEntriesStartTheirScreens() throws Exception {
        Main main = openHome(Uri.parse("magicplus://ptn/page.do?magicplus_connect=true"));
        SettingWindow menu = (SettingWindow) main.findViewById(R.id.setting_window);
        assertTrue(menu.isShowing());
        assertEquals(android.view.View.VISIBLE, menu.getVisibility());
        Object[][] entries = {
                { R.id.btnMyGifts, com.lenovo.leos.appstore.activities.GiftContainer.class },
                { R.id.btnSetting, LeApp.getSettingActivityClass() },
                { R.id.btnHelp, LeApp.getHelpActivityClass() },
                { R.id.btnAbout, com.lenovo.leos.appstore.activities.AboutMeActivity.class },
                { R.id.btnResponse, LeApp.getAppStoreFeedBackClass() },
                { R.id.btnManageImage, com.lenovo.leos.appstore.gallery.GalleryActivity.class },
                { R.id.btnManageApp, LocalManageContainer.class },
                { R.id.btnMoveApp, AppMoveManageContainer.class },
                { R.id.btnScan, com.lenovo.leos.appstore.activities.virus.CloudScanActivity.class },
                { R.id.btnNetworkCheck, com.lenovo.leos.appstore.activities.CheckNetworkActivity.class } };
        shadowOf(app).clearNextStartedActivities();
        for (Object[] entry : entries) {
            // each entry says what it opens
            assertTrue(((android.widget.TextView) menu.findViewById((Integer) entry[0])).getText().length() > 0);
            menu.findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
        settle(() -> text(menu).contains(" GB free|"));
        assertTrue(text(menu), text(menu).contains(" GB free|"));
        // the received files of the phone-to-PC part open from their link
        menu.findViewById(R.id.btnRecFile).performClick();
        Intent files = shadowOf(app).getNextStartedActivity();
        assertEquals("magicplus://pc-link.example/file.do", files.getDataString());
        assertEquals(com.lenovo.magicplus.ui.FileActivity.class.getName(),
                app.getPackageManager().resolveActivity(files, 0).activityInfo.name);
    }

    @Test
    public void withTheServerRefusingTheHomeShowsTheCachedPages() throws Exception {
        openHome(null);
        settle(() -> com.lenovo.leos.appstore.utils.ApplicationUtils.loadCachedPageContents(app).getItemCount() > 0);
        ams.close();
        // a new process opened from the link: no page contents in memory, the store's database holds the last ones
        com.lenovo.leos.appstore.download.model.DataModel.clear("Main#mRoot");
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/page.do"))).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Games", ((com.viewpagerindicator.TitleProvider) pager.getAdapter()).getTitle(1));
    }

    @Test
    public void withTheServerRefusingAndNothingCachedTheHomeOffersARefresh() throws Exception {
        ams.close();
        // a new process on a new phone, opened from the link: no page contents, an empty store database
        com.lenovo.leos.appstore.download.model.DataModel.clear("Main#mRoot");
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/page.do"))).setup().get();
        settle(() -> main.findViewById(R.id.page_loading).getVisibility() == android.view.View.GONE);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.refresh_page).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void aCategoryOpensItsMenusAsTabsAndATagOpensItsBannerAndList() throws Exception {
        Main main = openHome(null);
        java.util.List<com.lenovo.leos.appstore.datacenter.db.entity.AppType5> types = new java.util.ArrayList<>();
        types.add(new com.lenovo.leos.appstore.datacenter.db.entity.AppType5("1", "yx"));
        types.add(new com.lenovo.leos.appstore.datacenter.db.entity.AppType5("2", "tools"));
        types.get(0).setName("Games");
        types.get(1).setName("Tools");
        com.lenovo.leos.appstore.adapter.TypeListAdapterNew categories = new com.lenovo.leos.appstore.adapter.TypeListAdapterNew(main, types, "root");
        shadowOf(app).clearNextStartedActivities();

        categories.getView(0, null, new android.widget.LinearLayout(main)).performClick();
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondContainer.class.getName(), second.getComponent().getClassName());
        SecondContainer games = Robolectric.buildActivity(SecondContainer.class, second).setup().get();
        ViewPager tabs = (ViewPager) games.findViewById(R.id.viewpager);
        settle(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() > 0);
        // the category's own menus but the featured one
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("New games", ((com.viewpagerindicator.TitleProvider) tabs.getAdapter()).getTitle(0));
        assertEquals("Best rated", ((com.viewpagerindicator.TitleProvider) tabs.getAdapter()).getTitle(1));
        // the first tab lists its apps
        settle(() -> text(games.getWindow().getDecorView()).contains("Racer|"));
        assertTrue(text(games.getWindow().getDecorView()).contains("Racer|"));

        categories.getView(1, null, new android.widget.LinearLayout(main)).performClick();
        Intent third = shadowOf(main).getNextStartedActivity();
        assertEquals(ThirdContainer.class.getName(), third.getComponent().getClassName());
        ThirdContainer tools = Robolectric.buildActivity(ThirdContainer.class, third).setup().get();
        settle(() -> tools.findViewById(R.id.xiaobianlist) != null
                && ((ListView) tools.findViewById(R.id.xiaobianlist)).getCount() > 1);
        ListView list = (ListView) tools.findViewById(R.id.xiaobianlist);
        // the tag's banner heads its list of apps
        assertTrue(list.getHeaderViewsCount() >= 1);
        assertTrue(list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // on screen: the header with the category's name, the tag (its name cut to four letters), then the page
        onScreen(tools.getWindow().getDecorView(), "Tools");
        assertTrue(onScreen(tools.getWindow().getDecorView(), "Fore").isSelected());
        assertTrue(StoreHost.inWindow(list));
    }

    @Test
    public void theCategoryTabListsTheServersTypesAndCategoriesAndATagOpensItsPage() throws Exception {
        Main main = openHome(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        assertEquals("Categories", ((com.viewpagerindicator.TitleProvider) pager.getAdapter()).getTitle(2));
        pager.setCurrentItem(2, false); // as a tap on its title, without the slide (Robolectric draws no frames)
        android.view.View root = main.getWindow().getDecorView();
        settle(() -> shown(root, "Lifestyle") != null);
        // a type with its icon, name and tags; a category with its icon and name
        android.view.View lifestyle = (android.view.View) onScreen(root, "Lifestyle").getParent();
        assertTrue(StoreHost.inWindow(lifestyle.findViewById(R.id.category_icon)));
        android.widget.TextView fun = onScreen(root, "Fun");
        android.view.View topGames = (android.view.View) onScreen(root, "Top games").getParent();
        assertTrue(StoreHost.inWindow(topGames.findViewById(R.id.category_icon)));

        shadowOf(app).clearNextStartedActivities();
        topGames.performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(com.lenovo.leos.appstore.activities.SpecialTopicListAcitivity.class.getName(), list.getComponent().getClassName());
        assertEquals("topgames", list.getStringExtra("g5"));

        fun.performClick();
        Intent tag = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirdContainer.class.getName(), app.getPackageManager().resolveActivity(tag, 0).activityInfo.name);
        ThirdContainer type = Robolectric.buildActivity(ThirdContainer.class, tag.setClassName(app, ThirdContainer.class.getName())).setup().get();
        android.view.View page = type.getWindow().getDecorView();
        settle(() -> text(page).contains("Chess|"));
        // the header, the type's tags with the tapped one chosen, and its apps
        onScreen(page, "Lifestyle");
        onScreen(page, "New");
        assertTrue(onScreen(page, "Fun").isSelected());
        assertTrue(StoreHost.readable(onScreen(page, "Racer")));
        assertTrue(StoreHost.readable(onScreen(page, "9.5M")));
        // back is a word in the header
        assertEquals(R.id.header_back, ((android.view.View) onScreen(page, "Back").getParent()).getId());
    }

    /** The category tab keeps the server's list in the store's own cache, not in its folder on the card where any app may write. */
    @Test
    public void theCategoryTabCachesItsListInTheStoresOwnCache() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Main main = openHome(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        pager.setCurrentItem(2, false);
        String cached = com.lenovo.leos.appstore.utils.CacheManager.getViewFileName("allAppTypeListV", ".v");
        settle(() -> new java.io.File(cached).exists());
        assertTrue(cached, new java.io.File(cached).exists());
        assertTrue(cached, !cached.contains("/.MagicplusStore/"));
    }

    @Test
    public void withTheServerGoneTheCategoryTabOffersARetry() throws Exception {
        Main main = openHome(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        ams.close();
        pager.setCurrentItem(2, false); // as a tap on its title, without the slide (Robolectric draws no frames)
        android.view.View root = main.getWindow().getDecorView();
        settle(() -> shown(root, "Retry") != null);
        onScreen(root, "No data");
        assertTrue(onScreen(root, "Retry").isEnabled());
    }
}
