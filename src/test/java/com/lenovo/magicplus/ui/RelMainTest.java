package com.lenovo.magicplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lps.sus.SUS;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.host.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** RelMain: the connection tab follows the PC's state; the sliding menu's items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RelMain start() {
        RelMain main = Robolectric.buildActivity(RelMain.class, new Intent("com.lenovo.magicplus.action.MAINUI")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View shown(RelMain main, int id) {
        View v = main.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    @Test
    public void connectionTabFollowsThePc() {
        app.getSharedPreferences("device_status", Context.MODE_PRIVATE).edit()
                .putBoolean("connected", true).putBoolean("usb", true).putString("device_name", "Office PC").commit();
        RelMain main = start();
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals("Office PC", ((TextView) shown(main, R.id.usb_device_name)).getText().toString());

        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_ONLINE").putExtra("usb", false).putExtra("device_name", "Laptop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Laptop", ((TextView) shown(main, R.id.wifi_device_name)).getText().toString());
        main.findViewById(R.id.disconnect_btn).performClick();
        assertNotNull(findBroadcast("com.lenovo.magicplus.action.STOP_WIFI"));

        app.getSharedPreferences("device_status", Context.MODE_PRIVATE).edit().putBoolean("connected", false).commit();
        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_OFFLINE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(main, R.id.usb_connect));
        // the guide takes the page's width, its page dots stand in a row
        assertEquals(main.findViewById(R.id.mainviewpager).getWidth(), main.findViewById(R.id.viewpager).getWidth());
        assertDotsInARow(main);
        main.findViewById(R.id.usb_connect).performClick();
        assertEquals(UsbConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the cable comes in while USB debugging is off: the tab asks to turn it on
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(main, R.id.usb_debug_open));
    }

    /** The device service records that the PC went away: the tab shows the not-connected guide. */
    @Test
    public void storedDisconnectShowsTheGuide() {
        app.getSharedPreferences("device_status", Context.MODE_PRIVATE).edit()
                .putBoolean("connected", true).putBoolean("usb", false).putString("device_name", "Laptop").commit();
        RelMain main = start();
        assertNotNull(shown(main, R.id.wifi_device_name));

        app.getSharedPreferences("device_status", Context.MODE_PRIVATE).edit().putBoolean("connected", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(main, R.id.usb_connect));
    }

    public static void assertDotsInARow(android.app.Activity a) {
        int[] left = new int[2], right = new int[2];
        for (int[] pair : new int[][] { { R.id.conn_page0, R.id.conn_page1 }, { R.id.conn_page1, R.id.conn_page2 } }) {
            a.findViewById(pair[0]).getLocationInWindow(left);
            a.findViewById(pair[1]).getLocationInWindow(right);
            assertTrue(a.findViewById(pair[1]).isShown() && a.findViewById(pair[1]).getWidth() > 0);
            assertEquals(left[1], right[1]);
            assertTrue(left[0] + a.findViewById(pair[0]).getWidth() <= right[0]);
        }
    }

    private Intent findBroadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static void clickMenu(RelMain main, int row) {
        ListView menu = (ListView) main.getMenuFragment().getView().findViewById(android.R.id.list);
        shadowOf(menu).populateItems();
        menu.performItemClick(menu.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidingMenuItems() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        RelMain main = start();
        main.findViewById(R.id.title_btn).performClick();

        clickMenu(main, 1);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        // the fields take the dialog's width
        assertEquals(feedback.findViewById(R.id.content).getWidth(), feedback.findViewById(R.id.feedback_content_et).getWidth());
        assertEquals(feedback.findViewById(R.id.content).getWidth(), feedback.findViewById(R.id.feedback_mail_et).getWidth());
        feedback.findViewById(R.id.positiveButton).performClick();
        assertEquals(main.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("The PC list is slow");
        ((EditText) feedback.findViewById(R.id.feedback_mail_et)).setText("me@example.com");
        feedback.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // offline: the draft is kept for the next try
        assertEquals("The PC list is slow", main.prefs.getString("feedback_msg", ""));

        // no network: the update check asks to turn on Wi-Fi
        clickMenu(main, 2);
        assertEquals(main.getString(R.string.no_wifi_network_1),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        clickMenu(main, 3);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.about_versionname_tv);
        assertTrue(version.getText().toString().startsWith(main.getString(R.string.magic_menu_version)));

        clickMenu(main, 0);
        assertEquals(FileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // on Wi-Fi the update check goes to the update SDK
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        clickMenu(main, 2);
        assertTrue(SUS.isVersionUpdateStarted());
        SUS.finish();
    }

    @Test
    public void feedbackGoesToTheServer() throws Exception {
        try (FeedbackServer server = new FeedbackServer()) {
            System.setProperty("magicplus.feedback.server", server.url().substring(0, server.url().length() - 1));
            RelMain main = start();
            main.findViewById(R.id.title_btn).performClick();
            clickMenu(main, 1);
            Dialog feedback = ShadowDialog.getLatestDialog();
            ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("The PC list is slow");
            ((EditText) feedback.findViewById(R.id.feedback_mail_et)).setText("me@example.com");
            feedback.findViewById(R.id.positiveButton).performClick();
            String done = main.getString(R.string.feedback_upload_done);
            for (int i = 0; i < 200 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(done, ShadowToast.getTextOfLatestToast());
            assertEquals("The PC list is slow", server.forms.get(0).get("feedbackContent"));
            assertEquals("me@example.com", server.forms.get(0).get("linkMan"));
            assertEquals("", main.prefs.getString("feedback_msg", null));
        }
    }
}
