package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ToggleButton;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.application.LeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's settings (settings.do): a switch changes its setting, kept when the screen is left and shown when it opens again. */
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
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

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
}
