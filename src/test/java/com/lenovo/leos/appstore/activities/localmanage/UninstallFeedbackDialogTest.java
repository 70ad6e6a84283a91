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
}
