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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.leos.appstore.gallery.data.Album;
import com.lenovo.leos.appstore.gallery.data.AlbumSet;
import com.lenovo.leos.appstore.gallery.data.DataManager;
import com.lenovo.leos.appstore.gallery.data.LocalImage;
import com.lenovo.leos.appstore.gallery.data.StoreAlbum;
import com.lenovo.leos.appstore.gallery.view.AlbumItemView;
import com.lenovo.leos.appstore.utils.StorageUtil;
import com.lenovo.magicplus.host.HostMediaStore;
import com.lenovo.magicplus.host.ShadowWallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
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

    /** The cell of the album in the list that shows it. */
    private static AlbumItemView cell(AlbumBaseActivity activity, String bucketId) {
        for (int r = 0; r < activity.mListView.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) activity.mListView.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                AlbumItemView cell = (AlbumItemView) row.getChildAt(c);
                if (cell.getAlbum() != null && bucketId.equals(cell.getAlbum().getBucketId())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no album " + bucketId);
    }

    @Test
    public void showsAlbumsAndDeletesTheSelectedOne() throws Exception {
        final GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // the store's wallpaper album, then the two buckets
        waitFor(() -> activity.mAlbumAdapter.getSize() == 3);
        Album shots = DataManager.getInstance().getAlbum("200");
        assertEquals("Shots", shots.getName());
        // the album's size and count are dark on the cell's light strip
        View image = cell(activity, "200").findViewById(R.id.album_image);
        for (String paint : new String[] { "mPaintSize", "mPaintCount" }) {
            int colour = ((android.graphics.Paint) org.robolectric.util.ReflectionHelpers.getField(image, paint)).getColor();
            assertTrue(paint, android.graphics.Color.luminance(colour) < 0.2);
        }

        activity.findViewById(R.id.btn_id_edit_select).performClick();
        cell(activity, "200").performClick();
        assertTrue(shots.isSelected());
        assertEquals(View.VISIBLE, activity.mFooter.getVisibility());
        activity.findViewById(R.id.txt_action_delete).performClick();
        waitFor(() -> activity.mAlbumAdapter.getSize() == 2);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Shots/c.png").exists());
        assertTrue(new File(camera, "a.jpg").exists());
    }

    @Test
    public void anAlbumOpensItsPhotosAndTheBrowserStepsThroughThem() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        com.lenovo.leos.appstore.activities.ListScreensTest.assertNotUnderActionBar(gallery);
        waitFor(() -> gallery.mAlbumAdapter.getSize() == 3);
        cell(gallery, "100").performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), opened.getComponent().getClassName());

        final PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, opened).setup().get();
        com.lenovo.leos.appstore.activities.ListScreensTest.assertNotUnderActionBar(photos);
        waitFor(() -> photos.mAlbumAdapter.getSize() == 2);
        assertEquals(1, photos.mAlbumAdapter.getCount()); // one row of three
        ((ViewGroup) photos.mListView.getChildAt(0)).getChildAt(0).performClick();
        Intent browse = shadowOf(photos).getNextStartedActivity();

        PhotoBrowseActivity browser = Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get();
        com.lenovo.leos.appstore.activities.ListScreensTest.assertNotUnderActionBar(browser);
        ViewPager pager = browser.findViewById(R.id.gallery_view);
        assertEquals(0, pager.getCurrentItem());
        browser.findViewById(R.id.btn_scroll_toRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.txt_browse_process)).getText().toString());
        assertFalse(browser.findViewById(R.id.btn_scroll_toRight).isEnabled());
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

    @Test
    public void theWallpaperAlbumListsWallpapersSavedInInternalStorage() throws Exception {
        StorageUtil.setInternalStorageDirectory(app); // as the store's start does
        File saved = new File(app.getFilesDir(), "305.jpg"); // a wallpaper saved with no card room
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<LocalImage> wallpapers = new StoreAlbum(app).getLocalImageList();
        assertEquals(1, wallpapers.size());
        assertEquals(saved.getPath(), wallpapers.get(0).getFilePath());
    }
}
