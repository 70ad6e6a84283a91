package com.lenovo.leos.appstore.activities;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.utils.LeApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Comments of an app (CommentActivityNew, from the app detail) lists the comments the store server holds on it. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityNewTest {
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
    public void listsTheServersCommentsOnTheApp() throws Exception {
        // opened with the app and no grade yet (the grade then reads as none)
        com.lenovo.leos.appstore.Application notes = new com.lenovo.leos.appstore.Application();
        notes.setPackageName("com.example.notes");
        notes.setVersioncode("3");
        Intent open = new Intent(app, CommentActivityNew.class).putExtra(LeApp.Constant.AppDetailData.APPDETAILDATA, notes);
        CommentActivityNew screen = Robolectric.buildActivity(CommentActivityNew.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> texts(root, new ArrayList<String>()).contains("Syncs fast"));
        List<String> shown = texts(root, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Syncs fast"));
        assertTrue(store.ams.requests.contains("/comment/api/commentlist"));
    }
}
