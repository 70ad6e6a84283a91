package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The list screens, each opened from its deep link, list what the store server holds for the link (the apps of its code, the editor's picks, the gift bags). */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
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

    /** The apps the screen's list holds, or else the texts it shows. */
    private static String shown(View root) {
        List<String> apps = apps(list(root));
        return apps.isEmpty() ? texts(root, new ArrayList<String>()).toString() : apps.toString();
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The screen's own views (its header, its tabs) are not under the platform's action bar. */
    public static void assertNotUnderActionBar(android.app.Activity screen) {
        int[] at = new int[2];
        screen.findViewById(android.R.id.content).getLocationInWindow(at);
        android.app.ActionBar bar = screen.getActionBar();
        assertTrue(screen.getClass().getSimpleName() + " at " + at[1], bar == null || !bar.isShowing() || at[1] >= bar.getHeight());
    }

    @Test
    public void eachListScreenListsTheServersAppsOfItsLink() throws Exception {
        String[][] screens = {
            { "magicplus://ptn/speciallist.do?code=topgames", SpecialTopicListAcitivity.class.getName(), "[Chess, Racer]" },
            { "magicplus://ptn/appspecial.do?code=topgames", SpecialTopicAcitivity.class.getName(), "[Chess, Racer]" },
            { "magicplus://ptn/applist.do?type=recommend&packagename=com.example.notes&versioncode=3", RecommendActivity.class.getName(), "[Weather]" },
            { "", GuessLikeActivity.class.getName(), "[Notes, Weather, Chess, Racer]", "class" },
            { "magicplus://ptn/speciallist.do?typecode=ztzq&subcode=topgames", GroupSingleListActivity.class.getName(), "Racer", "class" },
            { "magicplus://ptn/page.do?param=gift", GiftContainer.class.getName(), "Chess", "class" },
            { "", SubscribeContainer.class.getName(), "Storm warnings", "class" },
            { "magicplus://ptn/xiaobian.do", XiaoBianActivity.class.getName(), "Openings for beginners" },
            { "magicplus://ptn/gamegift.do", GiftBagActivity.class.getName(), "[Chess]" },
        };
        for (String[] s : screens) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(s[0]));
            if (s.length > 3) { // started by its class, as the code starts it (the link is only its data)
                open.setClassName(app, s[1]);
            } else {
                assertEquals(s[1], app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
            }
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(s[1]);
            android.app.Activity screen = Robolectric.buildActivity(type, open).setup().get();
            assertNotUnderActionBar(screen);
            View root = screen.getWindow().getDecorView();
            for (int i = 0; i < 300 && !shown(root).contains(s[2]); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // pages load a moment after they show
                Thread.sleep(20);
            }
            assertTrue(s[0] + " " + shown(root), shown(root).contains(s[2]));
            if (screen instanceof XiaoBianActivity) { // the editor, date and views read as separate items
                int[] ids = { com.lenovo.leos.appstore.R.id.author, com.lenovo.leos.appstore.R.id.day, com.lenovo.leos.appstore.R.id.number1, com.lenovo.leos.appstore.R.id.number2 };
                for (int i = 1; i < ids.length; i++) {
                    assertTrue(root.findViewById(ids[i]).getLeft() > root.findViewById(ids[i - 1]).getRight());
                }
            }
        }
    }

    @Test
    public void checkingAnAppOfAGroupListEnablesItsSelectedDownload() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/speciallist.do?typecode=ztzq&subcode=topgames"));
        open.setClassName(app, GroupSingleListActivity.class.getName());
        android.app.Activity screen = Robolectric.buildActivity(GroupSingleListActivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < 300 && !shown(root).contains("Racer"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        ListView rows = list(root);
        View box = null;
        for (int i = 0; box == null && i < rows.getAdapter().getCount(); i++) {
            View check = rows.getAdapter().getView(i, null, rows).findViewById(com.lenovo.leos.appstore.R.id.checkBox1);
            box = check != null && check.getVisibility() == View.VISIBLE ? check : null;
        }
        box.performClick();
        assertTrue(root.findViewById(com.lenovo.leos.appstore.R.id.bt_download_selected_all).isEnabled());
    }

    @Test
    public void anUnsubscribeTheServerRefusesCanBeAskedAgain() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("")).setClassName(app, SubscribeContainer.class.getName());
        View root = Robolectric.buildActivity(SubscribeContainer.class, open).setup().get().getWindow().getDecorView();
        for (int i = 0; i < 300 && root.findViewById(com.lenovo.leos.appstore.R.id.subscribe_action) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View cancel = root.findViewById(com.lenovo.leos.appstore.R.id.subscribe_action);
        cancel.performClick();
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(com.lenovo.leos.appstore.R.id.dialog_ok).performClick();
        // the server takes no unsubscribe: once it has answered, a tap asks again
        android.app.Dialog again = first;
        for (int i = 0; i < 300 && again == first; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
            cancel.performClick();
            again = ShadowDialog.getLatestDialog();
        }
        assertTrue(again != first && again.isShowing());
    }
}
