package com.lenovo.leos.appstore.activities.localmanage;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lenovo.leos.ams.LocalManageUninstallFeedbackItemlistRequest.LocalManageUninstallFeedbackItemlistResponse;
import com.lenovo.leos.ams.LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The uninstall feedback dialog shows the server's reasons, keeps the chosen ones and the text, then its commit broadcast makes the receiver send them to the store server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the rows measured as drawn
public class UninstallFeedbackDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreHost store;

    @Before
    public void servers() throws Exception {
        store = new StoreHost();
        com.lenovo.leos.appstore.utils.LeApp.setContext(app); // each case a new process: the dialog keeps feedback in this app's files
    }

    @After
    public void stop() {
        store.close();
    }

    @Test
    public void chosenReasonsReachTheServer() throws Exception {
        // the reasons as the app manager fetches and keeps them, opened as the installed-apps list opens the dialog
        new LocalManageContainer.RequestUninstallFeedbacklistRunnable(app).run();
        LocalManageUninstallFeedbackItemlistResponse reasons = new LocalManageUninstallFeedbackItemlistResponse();
        reasons.parseFrom(app.getSharedPreferences("feedbackItemlist", 0).getString("feedbackItemlist", "").getBytes());
        assertTrue(reasons.mIsSuccess);
        Intent open = new Intent(app, UninstallFeedbackDialog.class).putExtra("packageName", "com.example.notes")
                .putExtra("appName", "Notes").putExtra("versionCode", "3").putExtra("versionName", "1.2")
                .putExtra("FeedbackItems", reasons.uninstallFeedbackItemSet.toArray(new UninstallFeedbackItem[0]));
        UninstallFeedbackDialog dialog = Robolectric.buildActivity(UninstallFeedbackDialog.class, open).setup().get();
        // the question, in its two colours, is readable
        android.widget.TextView title = (android.widget.TextView) dialog.findViewById(R.id.tv_uninstall_feedback_title);
        int spanColour = ((android.text.Spanned) title.getText()).getSpans(0, title.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor();
        assertTrue(StoreHost.readable(title) && StoreHost.readable(title, spanColour));
        // each reason is its own row: a box clear of the next row's box, its words shown in the window and readable
        int[] rows = { R.id.cb_uninstall_feedback_item_check0, R.id.cb_uninstall_feedback_item_check1, R.id.cb_uninstall_feedback_item_check2 };
        for (int i = 0; i < 2; i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) dialog.findViewById(rows[i]);
            android.view.View box = row.getChildAt(0), next = ((android.view.ViewGroup) dialog.findViewById(rows[i + 1])).getChildAt(0);
            android.widget.TextView words = (android.widget.TextView) row.getChildAt(1);
            int[] a = new int[2], b = new int[2];
            box.getLocationInWindow(a);
            next.getLocationInWindow(b);
            assertTrue(box.getHeight() > 0 && a[1] + box.getHeight() < b[1] && words.isShown() && words.length() > 0
                    && b[1] + words.getHeight() <= words.getRootView().getHeight() && StoreHost.readable(words));
        }
        dialog.findViewById(R.id.cb_uninstall_feedback_item_check1).performClick();
        ((EditText) dialog.findViewById(R.id.et_uninstall_feedback_input)).setText("Shows ads at night");
        dialog.findViewById(R.id.dialog_uninstall).performClick();
        assertTrue(dialog.isFinishing());

        idleUntil(() -> !store.ams.feedback.isEmpty());
        JSONObject sent = new JSONObject(store.ams.feedback.get(0));
        assertEquals("com.example.notes", sent.getString("pn"));
        assertEquals("5", sent.getString("fc"));
        assertEquals("Shows ads at night", sent.getString("pt"));
    }

    @Test
    public void withNoReasonsTheUninstallStillGoesAhead() throws Exception {
        Intent open = new Intent(app, UninstallFeedbackDialog.class).putExtra("packageName", "com.example.notes")
                .putExtra("appName", "Notes").putExtra("versionCode", "3").putExtra("versionName", "1.2")
                .putExtra("FeedbackItems", new UninstallFeedbackItem[0]);
        UninstallFeedbackDialog dialog = Robolectric.buildActivity(UninstallFeedbackDialog.class, open).setup().get();
        ((EditText) dialog.findViewById(R.id.et_uninstall_feedback_input)).setText("Too big");
        dialog.findViewById(R.id.dialog_uninstall).performClick();
        assertTrue(dialog.isFinishing());
        idleUntil(() -> !store.ams.feedback.isEmpty());
        assertEquals("Too big", new JSONObject(store.ams.feedback.get(0)).getString("pt"));
    }

    @Test
    public void onAMobileNetworkAFreshFeedbackWaitsSevenDays() throws Exception {
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        long now = System.currentTimeMillis();
        // a feedback the dialog just kept
        app.getSharedPreferences("AppUninstallFeedbackCache", 0).edit().putString("feedbackCommitRequest", "[{\"fc\":\"5\",\"pt\":\"Too big\",\"time\":"
                + now + ",\"pn\":\"com.example.notes\",\"vc\":\"3\",\"appname\":\"Notes\",\"vername\":\"1.2\",\"rominfo\":\"en,35\"}]").commit();
        new com.lenovo.leos.appstore.UninstallFeedbackCommitReceiver().onReceive(app, new Intent());
        org.robolectric.shadows.ShadowAlarmManager alarms = org.robolectric.Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
        // the alarm comes when the feedback is seven days old, not at once
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= now + 7L * 24 * 60 * 60 * 1000);
    }
}
