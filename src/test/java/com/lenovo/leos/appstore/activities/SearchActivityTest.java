package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.common.mode.HotLabel;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Search (appsearch.do?keywords=): the server's results for the keyword, its hot words and suggestion words; an empty keyword is refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        // behind the store gate, as the store runs once it is on
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        ((LeApplication) app).onCreate();
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        AmsSession.initAms(app); // as the store's start does
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void showsTheServersResultsHotWordsAndSuggestions() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appsearch.do?keywords=chess&mode=input"));
        assertEquals(SearchActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ListView results = (ListView) screen.findViewById(R.id.search_list);
        idleUntil(() -> results.getAdapter() != null && !HotLabel.getHotLabelList().isEmpty()
                && !AbstractLocalManager.getHintList().isEmpty());

        com.lenovo.leos.appstore.Application found = (com.lenovo.leos.appstore.Application) results.getItemAtPosition(
                results.getHeaderViewsCount());
        assertEquals("com.example.chess", found.getPackageName());
        assertEquals("1", ((TextView) screen.findViewById(R.id.searchNum)).getText().toString());
        assertEquals("Chess", HotLabel.getHotLabelList().get(0).getK());
        assertTrue(AbstractLocalManager.getHintList().contains("Weather"));

        ((EditText) screen.findViewById(R.id.search_input)).setText("");
        screen.findViewById(R.id.search).performClick();
        assertEquals(app.getString(R.string.search_null), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
