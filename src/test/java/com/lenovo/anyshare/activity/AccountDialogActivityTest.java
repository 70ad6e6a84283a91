package com.lenovo.anyshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.lenovo.anyshare.AccountStore;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.ShareHost;
import com.lenovo.magicplus.host.HostMediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The account dialog: name and avatar are kept, blank and over-long names are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountDialogActivityTest {
    private AccountDialogActivity activity;

    @Before
    public void open() {
        ShareHost.serveShareService();
        activity = Robolectric.buildActivity(AccountDialogActivity.class).setup().get();
    }

    private <T> T view(String id) {
        return (T) activity.findViewById(ResourceHelper.getId(activity, "id", id));
    }

    @Test
    public void savesNameAndChosenIcon() {
        EditText input = view("account");
        input.setText("Alice");
        ((android.view.View) view("avatar_list")).findViewWithTag("icon3").performClick();
        ((android.view.View) view("ok")).performClick();

        assertEquals("Alice", AccountStore.getAccountName(activity));
        assertEquals(3, AccountStore.getAvatarIndex(activity));
        assertTrue(activity.isFinishing());
        // shown again next time
        AccountDialogActivity again = Robolectric.buildActivity(AccountDialogActivity.class).setup().get();
        assertEquals("Alice", ((EditText) again.findViewById(ResourceHelper.getId(again, "id", "account"))).getText().toString());
    }

    @Test
    public void refusesBlankAndOverLongNames() {
        EditText input = view("account");
        input.setText("   ");
        assertFalse(((android.view.View) view("ok")).isEnabled());
        ((android.view.View) view("ok")).performClick();
        assertFalse(activity.isFinishing());

        input.setText("");
        input.append("\u4e2d\u6587\u540d\u5b57\u592a\u957f\u4e86\u5427"); // 9 chars, 27 UTF-8 bytes
        assertEquals("\u4e2d\u6587\u540d\u5b57\u592a\u957f", input.getText().toString()); // 18 bytes
        input.setText("\u4e2d\u6587\u540d\u5b57\u592ax"); // 16 bytes
        input.append("a\u957f"); // "a" fits the 2 bytes left, the 3-byte one doesn't
        assertEquals("\u4e2d\u6587\u540d\u5b57\u592axa", input.getText().toString());
    }

    @Test
    public void cameraPictureIsCroppedIntoTheAvatar() throws Exception {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        ((android.view.View) view("camera")).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writePicture(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertEquals(9, AccountDialogActivity.getAvatarIndex(activity));
        assertTrue(new File(activity.getFilesDir(), "avatar.png").exists());
        ((android.view.View) view("ok")).performClick();
        assertEquals(9, AccountStore.getAvatarIndex(activity));
    }

    private static void writePicture(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
