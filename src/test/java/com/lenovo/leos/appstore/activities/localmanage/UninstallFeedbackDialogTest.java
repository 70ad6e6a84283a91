package com.lenovo.leos.appstore.activities.localmanage;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lenovo.leos.ams.LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem;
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

/** The uninstall feedback dialog keeps the chosen reasons and text; its commit broadcast makes the receiver send them to the store server. */
@RunWith(RobolectricTestRunner.class)
public class UninstallFeedbackDialogTest {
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

    private static UninstallFeedbackItem item(int typeid, String describe) {
        UninstallFeedbackItem item = new UninstallFeedbackItem();
        item.typeid = typeid;
        item.describe = describe;
        item.order = typeid;
        return item;
    }

    @Test
    public void chosenReasonsReachTheServer() throws Exception {
        // opened as the installed-apps list opens it before an uninstall
        Intent open = new Intent(app, UninstallFeedbackDialog.class).putExtra("packageName", "com.example.notes")
                .putExtra("appName", "Notes").putExtra("versionCode", "3").putExtra("versionName", "1.2")
                .putExtra("FeedbackItems", new UninstallFeedbackItem[] { item(1, "Too many ads"), item(2, "Too slow") });
        UninstallFeedbackDialog dialog = Robolectric.buildActivity(UninstallFeedbackDialog.class, open).setup().get();
        dialog.findViewById(R.id.cb_uninstall_feedback_item_check1).performClick();
        ((EditText) dialog.findViewById(R.id.et_uninstall_feedback_input)).setText("Drains the battery");
        dialog.findViewById(R.id.dialog_uninstall).performClick();
        assertTrue(dialog.isFinishing());

        // the dialog's thread keeps the feedback; the commit broadcast (sent again, as the receiver's retry does) sends it
        idleUntil(() -> app.getSharedPreferences("AppUninstallFeedbackCache", 0).getString("feedbackCommitRequest", "[]").contains("com.example.notes")
                || !store.ams.feedback.isEmpty());
        app.sendBroadcast(new Intent(UninstallFeedbackDialog.INTENT_FEEDBACK_COMMIT_ACTION));
        idleUntil(() -> !store.ams.feedback.isEmpty());
        JSONObject sent = new JSONObject(store.ams.feedback.get(0));
        assertEquals("com.example.notes", sent.getString("pn"));
        assertEquals("2", sent.getString("fc"));
        assertEquals("Drains the battery", sent.getString("pt"));
    }
}
