package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.download.DownloadHelpers;

import java.util.ArrayList;

import com.lenovo.leos.appstore.StoreHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store's settings (settings.do): a switch changes its setting, kept when the screen is left and shown when it opens
 * again; the download size slider, under its title, shows the stored step.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchesChangeTheStoresSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // behind the store gate, as the store runs once it is on
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        ((LeApplication) app).onCreate();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/settings.do"));
        assertEquals(SettingActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        DownloadHelpers.setDownloadLimitSite(-1); // what the slider's last step (any size) stores
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        SeekBar size = (SeekBar) screen.findViewById(R.id.downloadSeekBar);
        size.requestRectangleOnScreen(new Rect(0, 0, size.getWidth(), size.getHeight()), true);
        assertEquals(size.getMax(), size.getProgress());
        ArrayList<View> title = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(title, "Download size on mobile data", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertTrue(StoreHost.inWindow(size) && StoreHost.inWindow(title.get(0)));

        ToggleButton updateNotice = (ToggleButton) screen.findViewById(R.id.updateSetting01).findViewById(R.id.tbtnRigth);
        boolean before = updateNotice.isChecked();
        updateNotice.performClick();
        ToggleButton onlyWlan = (ToggleButton) screen.findViewById(R.id.browseMode02).findViewById(R.id.tbtnRigth);
        onlyWlan.performClick();
        screen.findViewById(R.id.header_back).performClick();

        assertTrue(screen.isFinishing());

        // the screen opened again shows what was kept
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals(!before, ((ToggleButton) again.findViewById(R.id.updateSetting01).findViewById(R.id.tbtnRigth)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.browseMode02).findViewById(R.id.tbtnRigth)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.browseMode01).findViewById(R.id.tbtnRigth)).isChecked());
    }

    @Test
    public void autoInstallSwitchedOnIsKeptAndShowsAutoUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        ((LeApplication) app).onCreate();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/settings.do"));
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // the store's default installer is preferred, so auto install may be on without the install permission
        ToggleButton autoInstall = (ToggleButton) screen.findViewById(R.id.downloadSetting02).findViewById(R.id.tbtnRigth);
        autoInstall.performClick();
        StoreHost.idleUntil(autoInstall::isEnabled);
        assertTrue(autoInstall.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloadSetting03).getVisibility());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.downloadSetting02).findViewById(R.id.tbtnRigth)).isChecked());
    }

}
