package com.lenovo.leos.appstore.services;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.activities.InstallRecommendActivityA;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first start of the store shows the server's install recommendation before the home. */
@RunWith(RobolectricTestRunner.class)
public class RecommendLauncherTest {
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
    public void theFirstStartOpensTheRecommendationWithTheServersApps() throws Exception {
        // a phone: an undeclared screen cannot be started
        shadowOf(app).checkActivities(true);
        // the splash screen starts the store's set-up (it reads the installed apps), then the launch
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        InitService init = Robolectric.buildIntentService(InitService.class).create().get();
        init.onHandleIntent(new Intent(splash, InitService.class));
        idleUntil(() -> AbstractLocalManager.getAllLocalAppMap() != null);
        InitService.launchMainPage(splash, 0, 0);
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(InstallRecommendActivityA.class.getName(), started.getComponent().getClassName());

        InstallRecommendActivityA screen = Robolectric.buildActivity(InstallRecommendActivityA.class, started).setup().get();
        assertEquals("Everyday", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        GridView apps = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("Notes", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.name)).getText().toString());
        assertEquals(app.getString(R.string.install_all, 2), ((Button) screen.findViewById(R.id.btn_install_all)).getText().toString());
    }
}
