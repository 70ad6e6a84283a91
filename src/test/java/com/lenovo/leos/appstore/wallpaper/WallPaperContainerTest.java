package com.lenovo.leos.appstore.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.AppInterface;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.wallpaper.view.WallPaperListHotAndNewView;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;
import com.viewpagerindicator.TitleProvider;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wallpaper store's deep link opens its tabs, filled from the store server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallPaperContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        Setting.init(app, "preferences"); // as LeApplication does in the wallpaper process
        AppUtil.setApp(DownloadInstallApplication.getInstance());
        LeApp.setContext(app);
        LeApp.setApp(application());
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        AmsNetworkHandler.storeClientId(app, null, null, new java.util.HashMap<String, String>());
        AmsNetworkHandler.loadClientInfo(app);
        AmsSession.initAms(app);
    }

    /** Until LeApplication compiles: what the wallpaper lists ask of it (their loading footer, the image cache size). */
    static AppInterface application() {
        return (AppInterface) Proxy.newProxyInstance(AppInterface.class.getClassLoader(), new Class<?>[] { AppInterface.class },
                (proxy, method, args) -> "getListLoadingView".equals(method.getName())
                        ? ListLoadingView.getLoadingView((Activity) args[0])
                        : method.getReturnType() == int.class ? (Object) 16 : method.getReturnType() == boolean.class ? false : null);
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The i-th wallpaper of a list (its rows hold three each, and a loading footer follows them). */
    static WallPaper paper(ListView list, int i) {
        return (WallPaper) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
    }

    @Test
    public void deepLinkShowsTheTabsWithTheServersWallpapers() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/wallpaper.do"));
        assertEquals(WallPaperContainer.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        WallPaperContainer activity = Robolectric.buildActivity(WallPaperContainer.class, open).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        TitleProvider titles = (TitleProvider) pager.getAdapter();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Categories Hot New Downloaded",
                titles.getTitle(0) + " " + titles.getTitle(1) + " " + titles.getTitle(2) + " " + titles.getTitle(3));
        assertEquals(2, pager.getCurrentItem());

        // the shown tab (new) loads its list: newest first
        final ListView newest = (ListView) activity.mPageList.get(2).findViewById(R.id.list);
        waitFor(() -> newest.getAdapter() != null);
        assertEquals("303", paper(newest, 0).getId());
        assertEquals("301", paper(newest, 1).getId());

        // choosing the hot tab loads it: most downloaded first
        pager.setCurrentItem(1);
        final ListView hot = (ListView) activity.mPageList.get(1).findViewById(R.id.list);
        waitFor(() -> hot.getAdapter() != null);
        assertEquals("302", paper(hot, 0).getId());

        // the category tab lists the server's categories
        pager.setCurrentItem(0);
        final ViewGroup categories = (ViewGroup) activity.mPageList.get(0).findViewById(R.id.category_container);
        waitFor(() -> categories.getChildCount() > 0);
        ListView list = (ListView) categories.getChildAt(0);
        assertEquals("Animals", ((WallPaperType) list.getAdapter().getItem(1)).getName()); // two a row
    }
}
