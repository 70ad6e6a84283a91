package com.lenovo.leos.appstore.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.wallpaper.activities.WallPaperBrowseActivity;
import com.lenovo.leos.appstore.wallpaper.activities.WallPaperDetailActivity;
import com.lenovo.leos.appstore.wallpaper.adapter.WallPaperCategoryListAdapter;
import com.lenovo.leos.appstore.wallpaper.data.ImageCenter;
import com.lenovo.leos.appstore.wallpaper.view.WpIconView;
import com.lenovo.magicplus.host.ShadowWallpaper;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;
import com.viewpagerindicator.TitleProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The wallpaper store (its deep link opens the tabs, filled from the store server) and its browse and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class WallPaperContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;
    private File card;

    @Before
    public void servers() throws Exception {
        ShadowWallpaper.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card with room for wallpapers
        card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit(); // behind the store gate
        app.onCreate();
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
        com.lenovo.leos.appstore.activities.ListScreensTest.assertNotUnderActionBar(activity);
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

        // a category's tap opens its own store: hot and new of that category only
        list.getAdapter().getView(0, null, list).findViewById(R.id.rightIcon).performClick();
        WallPaperContainer animals = Robolectric.buildActivity(WallPaperContainer.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(2, animals.mPageList.size());
        final ListView animalsNew = (ListView) animals.mPageList.get(1).findViewById(R.id.list);
        waitFor(() -> animalsNew.getAdapter() != null);
        assertEquals("302", paper(animalsNew, 0).getId()); // the oldest, but the only animal
    }

    @Test
    public void aNumericCmmapIdOpensThatTab() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/wallpaper.do?cmmap_id=1"));
        WallPaperContainer activity = Robolectric.buildActivity(WallPaperContainer.class, open).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem()); // hot, not the default new
    }

    @Test
    public void aLocalImageOfTheIconsSizeStaysDrawable() throws Exception {
        File file = new File(card, "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ImageView icon = new ImageView(app);
        ImageCenter.setDrawable(icon, file.getPath(), null, new Rect(0, 0, 20, 20)); // already the icon's size
        waitFor(() -> icon.getDrawable() != null);
        assertTrue(!((BitmapDrawable) icon.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void categoriesAddedLaterShowInTheirRows() {
        WallPaperType first = new WallPaperType();
        first.setName("Sky");
        WallPaperCategoryListAdapter adapter = new WallPaperCategoryListAdapter(app, java.util.Arrays.asList(first));
        WallPaperType second = new WallPaperType();
        second.setName("Sea");
        WallPaperType third = new WallPaperType();
        third.setName("Hills");
        adapter.addData(java.util.Arrays.asList(second, third));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, null); // the third category, alone in its row
        assertEquals("Hills", ((TextView) row.findViewById(R.id.leftName)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.right).getVisibility());
    }

    @Test
    public void anIconSetAfterAnEmptyDrawIsDrawn() {
        WpIconView icon = new WpIconView(app);
        icon.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))); // no image yet
        icon.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertTrue(!icon.willNotDraw());
    }

    @Test
    public void browseSetsAsWallpaperDownloadsDeletesAndShares() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/wallpaper.do"));
        ActivityController<WallPaperContainer> store = Robolectric.buildActivity(WallPaperContainer.class, open).setup();
        final ListView newest = (ListView) store.get().mPageList.get(2).findViewById(R.id.list);
        waitFor(() -> newest.getAdapter() != null);
        // a tap on the second wallpaper of the first row
        newest.getAdapter().getView(0, null, newest).findViewById(R.id.first_row_second).performClick();
        Intent browse = shadowOf(store.get()).getNextStartedActivity();
        final WallPaperBrowseActivity activity = Robolectric.buildActivity(WallPaperBrowseActivity.class, browse).setup().get();
        com.lenovo.leos.appstore.activities.ListScreensTest.assertNotUnderActionBar(activity);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.gallery_view);
        assertEquals(1, pages.getCurrentItem());
        final View download = activity.findViewById(R.id.txt_action_download);
        waitFor(() -> download.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.txt_action_set_wallpaper).performClick(); // 301, fetched from the server first
        waitFor(() -> ShadowWallpaper.getWallpaper() != null);
        File set = new File(card, ".MagicplusStore/WallPaper/301.jpg");
        assertTrue(set.exists());

        pages.setCurrentItem(0); // 303
        download.performClick();
        final File saved = new File(card, ".MagicplusStore/WallPaper/303.jpg");
        waitFor(saved::exists);

        // the local tab shows both
        ((ViewPager) store.get().findViewById(R.id.viewpager)).setCurrentItem(3);
        final ViewGroup local = (ViewGroup) store.get().mPageList.get(3).findViewById(R.id.category_container);
        waitFor(() -> local.getChildCount() > 0);
        assertEquals(2, ((ListView) local.getChildAt(0)).getAdapter().getCount() * 2); // two a row

        activity.findViewById(R.id.txt_action_delete).performClick();
        waitFor(() -> !saved.exists());
        assertTrue(set.exists());

        pages.setCurrentItem(1); // 301 shares its file
        activity.findViewById(R.id.txt_action_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(set), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailDeepLinkSetsAsWallpaperAndDownloads() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/wpdetail.do?id=302&url=" + ams.url() + "wallpaper/302.jpg"));
        assertEquals(WallPaperDetailActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        WallPaperDetailActivity activity = Robolectric.buildActivity(WallPaperDetailActivity.class, open).setup().get();
        activity.findViewById(R.id.txt_action_set_wallpaper).performClick();
        waitFor(() -> ShadowWallpaper.getWallpaper() != null);
        assertTrue(new File(card, ".MagicplusStore/WallPaper/302.jpg").exists());

        activity.findViewById(R.id.txt_action_delete).performClick();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals("", ((WallPaper) shadowOf(activity).getResultIntent().getParcelableExtra("wallPaper")).getLocalUrl());
        assertTrue(!new File(card, ".MagicplusStore/WallPaper/302.jpg").exists());
    }
}
