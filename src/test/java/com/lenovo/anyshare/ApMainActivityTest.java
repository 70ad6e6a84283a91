package com.lenovo.anyshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.anyshare.activity.AccountDialogActivity;
import com.lenovo.anyshare.history.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen, started as the store's side menu starts it: account and history entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApMainActivityTest {

    @Test
    public void showsAccountAndOpensAccountAndHistory() throws Exception {
        ShareHost.serveShareService();
        Application app = RuntimeEnvironment.getApplication();
        AccountStore.setAccount(app, "Bob", 2);
        Intent intent = new Intent(app, Class.forName("com.lenovo.anyshare.ApMainActivity"))
                .setAction("com.lenovo.anyshare.action.MAIN").putExtra("type", "app");
        final ApMainActivity activity = Robolectric.buildActivity(ApMainActivity.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(ResourceHelper.getId(activity, "id", "name"));
        ShareHost.waitFor(() -> "Bob".equals(name.getText().toString()));

        name.performClick();
        assertEquals(AccountDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(ResourceHelper.getId(activity, "id", "interactive_history")).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
