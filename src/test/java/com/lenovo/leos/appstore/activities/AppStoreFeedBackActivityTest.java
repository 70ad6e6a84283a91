package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.utils.LeApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's own feedback (side menu): a message typed and sent shows in the list above the box. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreFeedBackActivityTest {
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
    public void aSentMessageShowsInTheListAboveTheBox() throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> feedback = (Class<? extends Activity>) LeApp.getAppStoreFeedBackClass();
        Activity screen = Robolectric.buildActivity(feedback, new Intent(app, feedback)).setup().get();
        Button send = (Button) screen.findViewById(R.id.feedback_send);
        assertEquals(app.getString(R.string.comment_send), send.getText().toString());
        StoreHost.assertInWindow(send);
        StoreHost.assertInWindow(screen.findViewById(R.id.header_back));

        ((EditText) screen.findViewById(R.id.feedback_content)).setText("Downloads stop at night");
        send.performClick();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        StoreHost.idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Downloads stop at night", ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString().trim());
        StoreHost.assertInWindow(row);
        int[] rowAt = new int[2];
        int[] sendAt = new int[2];
        row.getLocationInWindow(rowAt);
        send.getLocationInWindow(sendAt);
        assertTrue(rowAt[1] + row.getHeight() <= sendAt[1]); // above the box
    }
}
