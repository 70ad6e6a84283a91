package com.lenovo.magicplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.host.HostMediaStore;
import com.lenovo.magicplus.providers.ReceivedContract;
import com.lenovo.magicplus.providers.ReceivedDBProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The guides, the received files, the instructions, the version and no-client screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void usbAndWifiGuides() {
        Activity usb = Robolectric.buildActivity(UsbConnectActivity.class).setup().get();
        usb.findViewById(R.id.open_usb_debug).performClick();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", shadowOf(usb).getNextStartedActivityForResult().intent.getAction());

        Activity wifi = Robolectric.buildActivity(WifiConnectActivity.class).setup().get();
        wifi.findViewById(R.id.scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }

    private static void receive(File file, long time) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        ContentValues row = new ContentValues();
        row.put("name", file.getName());
        row.put("savedPath", file.getPath());
        row.put("receivedTime", time);
        row.put("category", "doc");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ReceivedContract.ReceivedColumns.CONTENT_URI, row);
    }

    @Test
    public void receivedFilesByDateAndDeleteAll() throws Exception {
        Robolectric.setupContentProvider(ReceivedDBProvider.class, "leplus.received");
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        File older = new File(app.getFilesDir(), "plan.txt");
        File newer = new File(app.getFilesDir(), "photo.jpg");
        receive(older, 86400000L * 10);
        receive(newer, 86400000L * 12);
        FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
        // the title bar has its full height, its back button shows whole
        assertEquals(Math.round(48 * files.getResources().getDisplayMetrics().density), files.findViewById(R.id.title_btn).getHeight());
        ExpandableListView list = files.findViewById(R.id.list);
        // two dates, one file each: section, row, section, row
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());

        // the newest row, a .jpg filed as a document, has a Delete button: it asks, then deletes that file
        list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.row_operation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        files.findViewById(R.id.title_qrcode_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.can_delete_file)).setChecked(true);
        confirm.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertFalse(older.exists() || newer.exists());
    }

    @Test
    public void instructionsMoveOnWhenThePcComes() {
        Activity ins = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        // the screen tells both ways to connect
        java.util.ArrayList<View> body = new java.util.ArrayList<>();
        ins.getWindow().getDecorView().findViewsWithText(body, ins.getString(R.string.magicplus_ins_body), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, body.size());
        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_ONLINE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW + " magicplus://ptn/page.do?magicplus_connect=true", nextActivity());
        assertTrue(ins.isFinishing());
    }

    @Test
    public void versionMismatchShowsWhyAndCloses() {
        Activity mismatch = Robolectric.buildActivity(VersionMismatchActivity.class,
                new Intent().putExtra("reason", "version_mismatch_phone_higher")).setup().get();
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals(mismatch.getString(R.string.connect_fail_title), ((TextView) why.findViewById(R.id.title)).getText().toString());
        why.findViewById(R.id.neutralButton).performClick();
        assertTrue(mismatch.isFinishing());
    }

    @Test
    public void noPcClientScreenStopsTheServiceAndRemembersTheChoice() {
        Activity none = Robolectric.buildActivity(PcNoInstallActivity.class).setup().get();
        assertEquals("com.lenovo.magicplus.device.DeviceService.Stop", shadowOf(app).getNextStoppedService().getAction());
        ((CheckBox) none.findViewById(R.id.not_show_next_time_checkbox)).setChecked(true);
        assertFalse(app.getSharedPreferences("AboutDialog", Context.MODE_PRIVATE).getBoolean("bShowPcNoInstallView", true));
    }
}
