package com.lenovo.cleanmanager.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.magicplus.host.HostMediaStore;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The media page of the cleaner browses the host's MediaStore audio and video, plays and deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileManagerActivityTest {

    static File media(Uri table, String name, int size, String mime) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_size", size);
        v.put("title", name);
        v.put("mime_type", mime);
        v.put("duration", 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
        return f;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void browsesPlaysAndDeletesAudio() throws Exception {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        File song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", 7000, "audio/mpeg");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 9000, "video/mp4");
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        idle();
        ViewPager pager = a.findViewById(ResUtil.getResourceId(a, "id", "pager"));
        assertEquals(2, pager.getAdapter().getCount());
        View audio = pager.getChildAt(pager.getChildCount() - 1);
        ListView songs = audio.findViewById(ResUtil.getResourceId(a, "id", "video_list"));
        assertEquals(1, songs.getAdapter().getCount());
        ListView clips = pager.getChildAt(0).findViewById(ResUtil.getResourceId(a, "id", "video_list"));
        assertEquals(1, clips.getAdapter().getCount());

        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(song), play.getData());
        assertEquals("audio/mpeg", play.getType());

        songs.getAdapter().getView(0, null, songs).findViewById(ResUtil.getResourceId(a, "id", "checkbox_selected")).performClick();
        audio.findViewById(ResUtil.getResourceId(a, "id", "btn_delete")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResUtil.getResourceId(a, "id", "btn_left")).performClick();
        // the delete thread shrinks the list before it posts its result: let it finish before the list redraws
        for (int i = 0; i < 200 && songs.getAdapter().getCount() > 0; i++) {
            Thread.sleep(10);
        }
        idle();
        assertFalse(song.exists());
        try (Cursor rows = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
