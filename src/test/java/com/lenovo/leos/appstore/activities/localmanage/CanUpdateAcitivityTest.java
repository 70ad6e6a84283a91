package com.lenovo.leos.appstore.activities.localmanage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The updates page on Wi-Fi offers automatic updates in a popup that its close control closes. */
@RunWith(RobolectricTestRunner.class)
public class CanUpdateAcitivityTest {

    @Test
    public void onWifiTheUpdatesPageOffersAutoUpdateWithAClose() throws Exception {
        try (StoreHost store = new StoreHost()) {
            Application app = RuntimeEnvironment.getApplication();
            InstallHelper.setAutoInstallEnable(true); // as the settings' auto install switch sets it
            LocalManageContainer container = Robolectric.buildActivity(LocalManageContainer.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appmanager.do?page=1"))).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            PopupWindow offer = shadowOf(app).getLatestPopupWindow();
            assertTrue(offer.isShowing());
            View close = offer.getContentView().findViewById(R.id.close_image);
            assertTrue(close.getWidth() > 0 && close.getHeight() > 0);
            close.performClick();
            assertFalse(offer.isShowing());
            assertTrue(LeAppStoreUtil.isAutoUpdateSet());
        }
    }
}
