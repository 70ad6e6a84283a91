package com.lenovo.leos.appstore.activities;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.leos.appstore.StoreHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** App detail (appinfo.do?packagename=&versioncode=) shows the app the store server holds. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailAcitivityTest {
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

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void showsTheAppFromTheServer() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.notes&versioncode=3"));
        assertEquals(AppDetailAcitivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        AppDetailAcitivity screen = Robolectric.buildActivity(AppDetailAcitivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> texts(root, new ArrayList<String>()).contains("Notes"));
        assertTrue(store.ams.requests.toString(), store.ams.requests.contains("/ams/api/appinfo"));
        List<String> shown = texts(root, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Notes"));
        assertTrue(shown.toString(), shown.contains("1.1M"));
    }
}
