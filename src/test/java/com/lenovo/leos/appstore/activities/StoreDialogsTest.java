package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.appstore.utils.AppstoreUpdateUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The store's dialog screens: the signature mismatch of a download, the offer a home entry links (initiativeDown.do) and the store's own upgrade. */
@RunWith(RobolectricTestRunner.class)
public class StoreDialogsTest {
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
    public void theSignatureErrorNamesTheAppAndItsButtonClosesTheScreen() {
        // as the download address check starts it
        Intent open = new Intent(app, LeApp.getSignatureErrorActivity()).putExtra("appname", "Weather").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SignatureErrorActivity screen = Robolectric.buildActivity(SignatureErrorActivity.class, open).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.signature_error_dialog_title, "Weathe..."),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewerVersionOfferOpensTheFourCellDialog() {
        String link = "magicplus://ptn/initiativeDown.do?vc=90&title=Version%202&msg=Faster%20search";
        assertTrue(LeAppStoreUtil.checkSchema(link));
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(FourCellDialogActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Robolectric.buildActivity(FourCellDialogActivity.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 2", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Faster search", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void aDownloadOffWifiAsksFirstAndItsButtonsAnswer() {
        final List<Boolean> answers = new ArrayList<Boolean>();
        DownloadUtil.OnDownOn3GCallback callback = new DownloadUtil.OnDownOn3GCallback() {
            public void onResult(boolean isContinue) {
                answers.add(isContinue);
            }
        };
        DownloadInfo task = DownloadInfo.getInstance("com.example.maps", "7");
        DownloadUtil.showDownOn3GDialog(app, task, callback, "detail");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.download_dialog_3g_ok_btn), ((TextView) dialog.findViewById(R.id.dialog_ok)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        DownloadUtil.showDownOn3GDialog(app, task, callback, "detail");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals("[true, false]", answers.toString());
    }

    @Test
    public void theSelfUpdateOfferShowsBothVersionsTheNotesAndItsButtons() throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.setUpdate("1");
        info.setAppVersion("6.1");
        info.setAppVersionCode("610");
        info.setNote("Quicker search#Smaller downloads");
        // as the self-update check offers it: NotifySelfUpdateActivity opens the dialog
        AppstoreUpdateUtil.lanuchSelfUpgradeDialog(app, info, false);
        Robolectric.buildActivity(NotifySelfUpdateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(shown(dialog, R.id.upgrade_main_title).length() > 0);
        assertEquals(app.getString(R.string.self_upgrade_curversion, current), shown(dialog, R.id.upgrade_subtitle));
        String message = shown(dialog, R.id.upgrade_message);
        assertTrue(message, message.startsWith(app.getString(R.string.self_upgrade_newversion_name, "6.1")));
        assertTrue(message, message.endsWith("Quicker search\nSmaller downloads"));
        assertEquals(app.getString(R.string.option_upgrade_now), shown(dialog, R.id.upgrade_confirm));
        assertEquals(app.getString(R.string.btn_cancel), shown(dialog, R.id.dialog_cancele));
        dialog.findViewById(R.id.dialog_cancele).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The text of a dialog's view that has size and lies inside the dialog's window. */
    private static String shown(Dialog dialog, int id) {
        View window = dialog.getWindow().getDecorView();
        TextView view = (TextView) dialog.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        return view.getText().toString();
    }
}
