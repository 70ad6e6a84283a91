package com.lenovo.magicplus.preloadui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.magicplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The preload variant's main screen, its About screen and USB guide, opened by their actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreLoadMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the manifest declares for an implicit intent, as the phone would. */
    private Activity open(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void stateTipsAndMenu() {
        app.getSharedPreferences("device_status", Context.MODE_PRIVATE).edit()
                .putBoolean("connected", true).putBoolean("usb", true).putString("device_name", "Office PC").commit();
        PreLoadMain main = Robolectric.buildActivity(PreLoadMain.class, new Intent(app, PreLoadMain.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        ((CheckBox) tips.findViewById(R.id.can_network_tips)).setChecked(true);
        tips.findViewById(R.id.positiveButton).performClick();
        assertFalse(main.aboutPrefs.getBoolean("CAN_NETWORK_TIPS", true));

        assertEquals("Office PC", ((TextView) main.findViewById(R.id.usb_device_name)).getText().toString());
        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_OFFLINE"));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.usb_connect).performClick();
        Activity usb = open(shadowOf(app).getNextStartedActivity());
        assertTrue(usb instanceof UsbConnectActivity);
        assertNotNull(usb.findViewById(R.id.open_usb_debug));
        // the guide closes once the PC comes online
        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_ONLINE").putExtra("usb", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(usb.isFinishing());

        shadowOf(main).clickMenuItem(1);
        Activity more = open(shadowOf(app).getNextStartedActivity());
        assertTrue(more instanceof MoreActivity);
        assertTrue(((TextView) more.findViewById(R.id.about_versionname_tv)).getText().toString()
                .startsWith(more.getString(R.string.magic_version)));
        more.findViewById(R.id.title_btn_press).performClick();
        assertTrue(more.isFinishing());
    }

    private void setAdb(int enabled) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, enabled);
    }

    private void usbCable(boolean plugged) {
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unplugged main screen: a cable without USB debugging shows the debug hint, which opens developer settings. */
    @Test
    public void usbCableDebugHintAndBackPress() {
        setAdb(0);
        PreLoadMain main = Robolectric.buildActivity(PreLoadMain.class, new Intent(app, PreLoadMain.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.usb_connect));
        // the guide takes the page's width, its page dots stand in a row
        assertEquals(main.findViewById(R.id.origview_layout).getWidth(), main.findViewById(R.id.viewpager).getWidth());
        com.lenovo.magicplus.ui.RelMainTest.assertDotsInARow(main);

        usbCable(true);
        assertNull(main.findViewById(R.id.usb_connect));
        main.findViewById(R.id.usb_debug_open).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        usbCable(false);
        assertNull(main.findViewById(R.id.usb_debug_open));
        setAdb(1);
        usbCable(true);
        assertNotNull(main.findViewById(R.id.usb_connect));

        // first back press while unconnected only warns; the pending exit lapses after two seconds
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(main.exitPending);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(main.exitPending);
        assertFalse(main.isFinishing());

        // the device service records a USB connection while the screen is up
        app.getSharedPreferences("device_status", Context.MODE_PRIVATE).edit()
                .putBoolean("usb", true).putString("device_name", "Lab PC").putBoolean("connected", true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lab PC", ((TextView) main.findViewById(R.id.usb_device_name)).getText().toString());
    }

    /** The USB guide's debug button opens developer settings, and shows itself done once debugging is on. */
    @Test
    public void usbGuideDebugButton() {
        setAdb(0);
        Activity usb = open(new Intent("com.lenovo.magicplus.action.UsbConnectActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = (TextView) usb.findViewById(R.id.open_usb_debug);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        setAdb(1);
        usbCable(true);
        assertFalse(button.isEnabled());
        assertEquals(usb.getString(R.string.usb_debug_opened), button.getText().toString());
        assertFalse(usb.isFinishing());
    }

    /** Debugging turned off in developer settings while the USB guide is up: back on the guide, its button opens them again. */
    @Test
    public void usbGuideButtonReturnsWhenDebuggingIsTurnedOff() {
        setAdb(1);
        org.robolectric.android.controller.ActivityController<UsbConnectActivity> guide =
                Robolectric.buildActivity(UsbConnectActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = (TextView) guide.get().findViewById(R.id.open_usb_debug);
        assertFalse(button.isEnabled());

        setAdb(0);
        guide.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.usb_debug_open), button.getText().toString());
        button.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
