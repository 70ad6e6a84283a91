package com.lenovo.leos.appstore.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lenovo.leos.appstore.gallery.data.Album;
import com.lenovo.leos.appstore.gallery.data.AlbumSet;
import com.lenovo.leos.appstore.gallery.data.DataManager;
import com.lenovo.magicplus.host.HostMediaStore;
import com.lenovo.magicplus.host.ShadowWallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gallery: albums from the host's MediaStore images, deleting albums, an album's photos, browsing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryActivityTest {
    private Application app;
    private File camera;

    @Before
    public void images() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        image("100", "Camera", new File(camera, "a.jpg"), 2);
        image("100", "Camera", new File(camera, "b.jpg"), 1);
        File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Shots");
        shots.mkdirs();
        image("200", "Shots", new File(shots, "c.png"), 3);
    }

    private void image(String bucket, String bucketName, File file, long taken) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, bucket);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void showsAlbumsAndDeletesTheSelectedOne() throws Exception {
        final GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // the store's wallpaper album, then the two buckets
        waitFor(() -> activity.mAlbumAdapter.getSize() == 3);
        Album shots = DataManager.getInstance().getAlbum("200");
        assertEquals("Shots", shots.getName());

        activity.mHeader.changeEditModel(true);
        shots.setSelected(true);
        activity.mAlbumAdapter.onSelectedChanged(shots);
        activity.doDelete();
        waitFor(() -> activity.mAlbumAdapter.getSize() == 2);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Shots/c.png").exists());
        assertTrue(new File(camera, "a.jpg").exists());
    }

    @Test
    public void photosOfOneAlbum() throws Exception {
        new AlbumSet(app).loadAlbums();
        final PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class,
                new Intent(app, PhotosActivity.class).putExtra("key.bucketid", "100")).setup().get();
        waitFor(() -> activity.mAlbumAdapter.getSize() == 2);
        assertEquals(1, activity.mAlbumAdapter.getCount()); // one row of three
    }

    @Test
    public void browseSetsWallpaperAndDeletingTheLastPhotoRemovesTheAlbum() throws Exception {
        new AlbumSet(app).loadAlbums();
        DataManager.getInstance().getAlbum("200").loadCountSize(); // as the album list does before
        final PhotoBrowseActivity activity = Robolectric.buildActivity(PhotoBrowseActivity.class,
                new Intent(app, PhotoBrowseActivity.class).putExtra("key.bucketid", "200").putExtra("key.position", 0))
                .setup().get();
        activity.doSetAsWallpaper();
        waitFor(() -> ShadowWallpaper.getWallpaper() != null);

        activity.doDelete();
        waitFor(activity::isFinishing);
        Intent removed = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("intent.action.remove.album.broadcast".equals(sent.getAction())) {
                removed = sent;
            }
        }
        assertNotNull(removed);
        assertEquals("200", removed.getStringExtra("key.remove.bucket.id"));
    }
}
