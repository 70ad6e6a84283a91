package com.lenovo.leos.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity;
import com.lenovo.leos.appstore.application.LeApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The app manager opens on the page its link names and holds its four pages: downloads, updates, installed, favourites. */
@RunWith(RobolectricTestRunner.class)
public class LocalManageContainerTest {

    @Test
    public void opensOnTheLinkedPageWithItsFourPages() throws Exception {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appmanager.do?page=1"));
        ActivityController<LocalManageContainer> controller = Robolectric.buildActivity(LocalManageContainer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LocalManageContainer container = controller.get();

        Class<?>[] pages = { DownloadManageAcitivity.class, CanUpdateAcitivity.class, HasInstalledAcitivity.class, CollectionAcitivity.class };
        int i = 0;
        for (String id : new String[] { app.getString(R.string.download_manage), app.getString(R.string.can_update),
                app.getString(R.string.is_installed), app.getString(R.string.app_collection) }) {
            Activity page = container.getLocalActivityManager().getActivity(id);
            assertNotNull(id, page);
            assertEquals(pages[i++], page.getClass());
        }
        assertEquals(1, ((com.lenovo.leos.appstore.activities.view.LeViewPager) container.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void onWifiTheUpdatesPageOffersAutoUpdateWithAClose() throws Exception {
        try (com.lenovo.leos.appstore.StoreHost store = new com.lenovo.leos.appstore.StoreHost()) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            com.lenovo.leos.appstore.utils.InstallHelper.setAutoInstallEnable(true); // as the settings' auto install switch sets it
            LocalManageContainer container = Robolectric.buildActivity(LocalManageContainer.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appmanager.do?page=1"))).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            android.widget.PopupWindow offer = shadowOf(app).getLatestPopupWindow();
            assertTrue(offer.isShowing());
            android.view.View close = offer.getContentView().findViewById(R.id.close_image);
            assertTrue(close.getWidth() > 0 && close.getHeight() > 0);
            close.performClick();
            assertFalse(offer.isShowing());
            assertTrue(com.lenovo.leos.appstore.utils.LeAppStoreUtil.isAutoUpdateSet());
        }
    }
}
