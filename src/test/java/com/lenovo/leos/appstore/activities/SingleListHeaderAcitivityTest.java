package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

/** A list page (apprelevant.do?code=) lists the apps the store server holds under that code. */
@RunWith(RobolectricTestRunner.class)
public class SingleListHeaderAcitivityTest {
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

    private static ListView list(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> apps(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.lenovo.leos.appstore.Application) {
                names.add(((com.lenovo.leos.appstore.Application) item).getName());
            }
        }
        return names;
    }

    @Test
    public void listsTheServersAppsOfTheCode() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/apprelevant.do?code=topgames"));
        assertEquals(SingleListHeaderAcitivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        SingleListHeaderAcitivity screen = Robolectric.buildActivity(SingleListHeaderAcitivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < 300 && apps(list(root)).size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[Chess, Racer]", apps(list(root)).toString());
    }
}
