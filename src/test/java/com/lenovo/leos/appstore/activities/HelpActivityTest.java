package com.lenovo.leos.appstore.activities;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.activities.fragment.AboutMeFragment;
import com.lenovo.leos.appstore.utils.Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The side menu's help and about screens: help lists its answers, about shows the version and the store's contacts. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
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

    @Test
    public void helpListsItsAnswersAndBackOpensTheStoreHome() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class)).setup().get();
        assertEquals(app.getString(R.string.setting_windown_help), ((TextView) help.findViewById(R.id.header_road)).getText().toString());
        ListView answers = (ListView) help.findViewById(R.id.listview);
        // the list's title and the eleven questions
        assertEquals(12, answers.getAdapter().getCount());
        help.findViewById(R.id.header_back).performClick();
        assertEquals(Main.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndTheContactsTheStoreSends() throws Exception {
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, new Intent(app, AboutMeActivity.class)).setup().get();
        ListView rows = ((AboutMeFragment) about.getSupportFragmentManager().findFragmentById(R.id.aboutme_fragment)).getListView();
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        assertTrue(store.ams.requests.toString(), store.ams.requests.contains("/ams/api/introduction"));
        String version = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvBlack)).getText().toString();
        assertEquals(app.getString(R.string.about_version) + Tool.getAppStoreVersion(app), version);
        String mail = ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.tvBlue)).getText().toString();
        assertEquals("help@store.test", mail);
    }
}
