package com.lenovo.meplus.deviceservice.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lenovo.magicplus.host.HostMediaStore;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.host.PhoneDataProvider;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.SuperDeviceLinkApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The web server's REST API on 127.0.0.1:8223, started once the device link is bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = com.lenovo.meplus.host.ShadowHostSms.class)
public class IJettyServiceTest {
    private SuperDeviceLinkService link;
    private IJettyService web;

    @BeforeClass
    public static void loopback() {
        System.setProperty("meplus.host", "127.0.0.1");
    }

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone: mounted storage with room, its media store and messages
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        for (String authority : new String[] {"media", "sms", "mms"}) {
            Robolectric.setupContentProvider(PhoneDataProvider.class, authority);
        }
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        com.lenovo.magicplus.host.ShadowWallpaper.reset(); // a custom shadow's static state outlives the test
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        link = Robolectric.buildService(SuperDeviceLinkService.class).create().get();
        Intent intent = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, SuperDeviceLinkService.class), link.onBind(null));
        web = Robolectric.buildService(IJettyService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !web.jettyReady; i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void stop() throws Exception {
        web.stopJetty();
        link.onDestroy();
        for (int i = 0; i < 100 && SuperDeviceLinkApi.getInstance() == link.getDeviceManager(); i++) {
            Thread.sleep(50);
        }
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8223" + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void appSummaryCountsTheInstalledApps() throws Exception {
        assertTrue(web.jettyReady);
        JSONObject summary = new JSONObject(new String(get("/api/v1/app/summary"), StandardCharsets.UTF_8));
        assertTrue(summary.has("system_app_count"));
        assertTrue(summary.has("user_app_count"));
    }

    /**
     * The phone's calendar, holding one event.
     */
    public static class CalendarProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id"});
            if ("events".equals(uri.getLastPathSegment())) {
                cursor.newRow().add("_id", 1).add("calendar_id", 1).add("title", "Team meeting").add("dtstart", 1700000000000L)
                        .add("dtend", 1700003600000L).add("allDay", 0).add("eventLocation", "Room 1").add("description", "weekly");
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void calendarExportWritesAnIcsFile() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        JSONObject export = new JSONObject(new String(get("/api/v1/calendar/export"), StandardCharsets.UTF_8));
        String ics = new String(get(export.getJSONObject("data").getString("file_url")), StandardCharsets.UTF_8);
        assertTrue(ics, ics.contains("SUMMARY:Team meeting"));
        assertTrue(ics, ics.contains("LOCATION:Room 1"));
    }

    @Test
    public void fileStorageStreamsAFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(file.toPath(), "from the phone".getBytes(StandardCharsets.UTF_8));
        String path = "/api/v1/file/storage" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");
        assertArrayEquals("from the phone".getBytes(StandardCharsets.UTF_8), get(path));
        // a download resumed at byte 5
        HttpURLConnection rest = (HttpURLConnection) new URL("http://127.0.0.1:8223" + path).openConnection();
        rest.setRequestProperty("Range", "bytes=5-");
        assertEquals(206, rest.getResponseCode());
        assertEquals("the phone", new String(rest.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void fileStorageSendsTheLastBytesAskedFor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(file.toPath(), "from the phone".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection tail = (HttpURLConnection) new URL("http://127.0.0.1:8223/api/v1/file/storage"
                + URLEncoder.encode(file.getAbsolutePath(), "UTF-8")).openConnection();
        tail.setRequestProperty("Range", "bytes=-5");
        assertEquals(206, tail.getResponseCode());
        assertEquals("phone", new String(tail.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void docListsTheDocumentsOnTheVolumesAndOneFromTheMediaStore() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "volume");
        File report = new File(root, "Documents/report.pdf");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), new byte[] {1});
        Files.write(new File(root, "Documents/song.mp3").toPath(), new byte[] {1});
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new org.robolectric.shadows.StorageVolumeBuilder("primary", root, "Phone", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        JSONObject docs = new JSONObject(new String(get("/api/v1/doc/"), StandardCharsets.UTF_8));
        assertEquals(1, docs.getInt("total"));
        assertEquals("report", docs.getJSONArray("data").getJSONObject(0).getString("file_title"));

        insert("content://media/external/file", "_data", report.getPath(), "_display_name", "report.pdf", "title", "report", "_size", 1,
                "mime_type", "application/pdf", "date_added", 1, "date_modified", 1);
        JSONObject doc = new JSONObject(new String(get("/api/v1/doc/1"), StandardCharsets.UTF_8)).getJSONObject("data");
        assertEquals("pdf", doc.getString("file_ext"));
        assertArrayEquals(new byte[] {1}, get(doc.getString("file_uri")));
    }

    private static int status(String path) throws Exception {
        return ((HttpURLConnection) new URL("http://127.0.0.1:8223" + path).openConnection()).getResponseCode();
    }

    @Test
    public void callLogAndDefaultRoutesAreNotImplemented() throws Exception {
        assertEquals(501, status("/api/v1/calllog"));
        assertEquals(501, status("/index.html"));
    }

    @Test
    public void fileManagerBrowsesAFolder() throws Exception {
        File parent = new File(RuntimeEnvironment.getApplication().getFilesDir(), "browse");
        new File(parent, "music").mkdirs();
        JSONObject browse = new JSONObject(new String(get("/api/v1/filemanager?parent=" + URLEncoder.encode(parent.getPath(), "UTF-8")), StandardCharsets.UTF_8));
        assertEquals("music", browse.getJSONObject("data").getJSONArray("dirs").getJSONObject(0).getString("name"));
    }

    @Test
    public void photoListsTheCameraPhotos() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ContentValues row = new ContentValues();
        for (String column : new String[] {"bucket_id", "bucket_display_name", "description", "date_added", "date_modified",
                "datetaken", "latitude", "longitude", "mime_type", "orientation", "width", "height"}) {
            row.put(column, "0");
        }
        row.put("_data", photo.getPath());
        row.put("_display_name", "beach.jpg");
        row.put("title", "beach");
        row.put("_size", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        String photos = new String(get("/api/v1/photo/camera"), StandardCharsets.UTF_8);
        assertTrue(photos, photos.contains("beach.jpg"));
    }

    @Test
    public void musicListsTheSongs() throws Exception {
        ContentValues row = new ContentValues();
        for (String column : new String[] {"album", "album_id", "artist", "composer", "date_added", "date_modified",
                "duration", "mime_type", "track", "year", "bookmark"}) {
            row.put(column, "0");
        }
        row.put("_data", "/sdcard/Music/rain.mp3");
        row.put("title", "Rain");
        row.put("_size", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        String music = new String(get("/api/v1/music"), StandardCharsets.UTF_8);
        assertTrue(music, music.contains("rain.mp3"));
    }

    @Test
    public void fileUploadSavesAFileAndTellsWhereToResume() throws Exception {
        File partial = new File(Environment.getExternalStorageDirectory(), "tmp/big.bin");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[5]);
        assertEquals(5, new JSONObject(new String(get("/api/v1/fileupload?filename=big.bin"), StandardCharsets.UTF_8)).getLong("file_pos"));
        assertEquals(131, new JSONObject(new String(get("/api/v1/fileupload"), StandardCharsets.UTF_8)).getInt("error_code"));
        String reply = upload("/api/v1/fileupload", "{}", "notes.txt", "from the pc".getBytes(StandardCharsets.UTF_8));
        assertTrue(reply, reply.contains("successfully"));
        assertEquals("from the pc", Files.readString(new File(Environment.getExternalStorageDirectory(), "MagicPlusDefault/notes.txt").toPath()));
    }

    @Test
    public void messageExportPacksTheMmsIntoAZip() throws Exception {
        ContentValues mms = new ContentValues();
        mms.put("thread_id", 1);
        mms.put("msg_box", 1);
        mms.put("date", 1700000000L);
        mms.put("read", 1);
        mms.put("sub", "holiday");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://mms"), mms);
        ContentValues from = new ContentValues();
        from.put("address", "10086");
        from.put("type", 137);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://mms/1/addr"), from);

        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8223/api/v1/message/export").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("mms_ids=%5B1%5D".getBytes(StandardCharsets.UTF_8));
        JSONObject export;
        try (InputStream in = post.getInputStream()) {
            export = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        byte[] zip = get(export.getJSONObject("data").getString("file_url"));
        try (java.util.zip.ZipInputStream entries = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            java.util.zip.ZipEntry entry;
            while ((entry = entries.getNextEntry()) != null && !entry.getName().endsWith(".mms")) {
            }
            assertTrue(entry != null);
            java.nio.ByteBuffer records = java.nio.ByteBuffer.wrap(entries.readAllBytes());
            assertEquals(1, records.getInt());
            com.lenovo.meplus.deviceservice.webserver.servlet.message.Mms record = new com.lenovo.meplus.deviceservice.webserver.servlet.message.Mms();
            record.readRawWithVersion(records, 0);
            assertEquals("holiday", record.getSubject());
            assertEquals("10086", record.getAddress());
        }
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8223" + path).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        if (post.getResponseCode() != 200) {
            throw new AssertionError(new String(post.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void insert(String uri, Object... columnsAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), row);
    }

    /** Posts a multipart form as the PC client does: post_field, data_length and the file; returns the reply. */
    private static String upload(String path, String postField, String fileName, byte[] content) throws Exception {
        String boundary = "----pc";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"post_field\"\r\n\r\n" + postField + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"data_length\"\r\n\r\n" + content.length + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8223" + path).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        body.writeTo(post.getOutputStream());
        assertEquals(200, post.getResponseCode());
        try (InputStream in = post.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits up to 5 s for the rows matching the selection to number expected (work done on a server thread); returns the count. */
    private static int awaitRows(String uri, String selection, String value, int expected) throws Exception {
        int count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            Thread.sleep(50);
            try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, selection, new String[] {value}, null)) {
                count = rows == null ? 0 : rows.getCount();
            }
        }
        return count;
    }

    @Test
    public void commandDeletesAFailedUpload() throws Exception {
        File partial = new File(Environment.getExternalStorageDirectory(), "tmp/broken.bin");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[5]);
        String reply = post("/api/v1/command/delete", "files=" + URLEncoder.encode("[{\"filename\":\"broken.bin\"}]", "UTF-8"));
        assertEquals(1, new JSONObject(reply).getInt("success"));
        assertTrue(!partial.exists());
    }

    @Test
    public void backupListsTheCameraPhotosWithTheirUrls() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/kite.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        insert("content://media/external/images/media", "_data", photo.getPath(), "date_modified", 0, "datetaken", 0, "_size", 3);
        JSONObject backup = new JSONObject(new String(get("/api/v1/backup/photo"), StandardCharsets.UTF_8));
        assertEquals(1, backup.getInt("total"));
        assertArrayEquals(new byte[] {1, 2, 3}, get(backup.getJSONArray("data").getJSONObject(0).getString("url")));
    }

    @Test
    public void videoListsTheCameraVideos() throws Exception {
        insert("content://media/external/video/media", "_data", "/sdcard/DCIM/Camera/party.mp4", "title", "party", "_display_name", "party.mp4",
                "_size", 3, "album", 0, "duration", 0, "longitude", 0, "latitude", 0, "description", 0, "artist", 0, "bookmark", 0,
                "isprivate", 0, "mime_type", "video/mp4", "date_added", 0, "date_modified", 0, "datetaken", 0);
        String videos = new String(get("/api/v1/video/camera"), StandardCharsets.UTF_8);
        assertTrue(videos, videos.contains("party.mp4"));
    }

    @Test
    public void videoIsGivenById() throws Exception {
        insert("content://media/external/video/media", "_data", "/sdcard/DCIM/Camera/party.mp4", "title", "party", "_display_name", "party.mp4",
                "_size", 3, "album", 0, "duration", 0, "longitude", 0, "latitude", 0, "description", 0, "artist", 0, "bookmark", 0,
                "isprivate", 0, "mime_type", "video/mp4", "date_added", 0, "date_modified", 0, "datetaken", 0,
                "bucket_id", 5, "bucket_display_name", "Camera");
        JSONObject video = new JSONObject(new String(get("/api/v1/video/1"), StandardCharsets.UTF_8)).getJSONObject("data");
        assertEquals("party.mp4", video.getString("file_name"));
        assertEquals("5", video.getString("album_id"));
    }

    @Test
    public void ringtoneIsSetFromAMusicId() throws Exception {
        insert("content://media/external/audio/media", "_data", "/sdcard/Music/bells.mp3", "title", "bells", "is_ringtone", 0, "is_alarm", 0);
        String reply = post("/api/v1/ringtone", "_method=put&type=music&file_id=1");
        assertEquals(1, new JSONObject(reply).getJSONObject("result").getInt("success"));
        assertEquals("content://media/external/audio/media/1", android.provider.Settings.System.getString(
                RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.System.RINGTONE));
    }

    @Test
    public void ringtoneIsSetFromAnUploadedFile() throws Exception {
        // the phone's media store, whose scanner files the uploaded sound; the servlet waits for it on its own thread
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        HostMediaStore.Scanner.register(RuntimeEnvironment.getApplication());
        FutureTask<String> reply = new FutureTask<>(() -> upload("/api/v1/ringtone", "{\"task_id\":\"t1\",\"src_device_id\":\"pc\"}", "bells.mp3", new byte[] {1, 2, 3}));
        new Thread(reply).start();
        for (int i = 0; i < 200 && !reply.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        reply.get(1, TimeUnit.SECONDS);
        assertEquals(Uri.parse("content://media/external/audio/media/1"), android.media.RingtoneManager.getActualDefaultRingtoneUri(
                RuntimeEnvironment.getApplication(), android.media.RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void wallpaperIsSetFromAPhotoId() throws Exception {
        File picture = hillsPicture();
        insert("content://media/external/images/media", "_data", picture.getPath());
        String reply = post("/api/v1/wallpaper", "_method=put&file_id=1");
        assertEquals(reply, 1, new JSONObject(reply).getJSONObject("result").getInt("success"));
        assertTrue(com.lenovo.magicplus.host.ShadowWallpaper.getWallpaper() != null);
    }

    /** A 40x30 picture in the app's files. */
    public static File hillsPicture() throws java.io.IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hills.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** A launcher that asks for no wallpaper size: the manager reports 0. */
    @org.robolectric.annotation.Implements(android.app.WallpaperManager.class)
    public static class ShadowNoDesiredSize extends com.lenovo.magicplus.host.ShadowWallpaper {
        @Override
        @org.robolectric.annotation.Implementation
        protected int getDesiredMinimumWidth() {
            return 0;
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected int getDesiredMinimumHeight() {
            return 0;
        }
    }

    @Test
    @Config(shadows = ShadowNoDesiredSize.class)
    public void wallpaperIsSetWhenNoSizeIsDesired() throws Exception {
        File picture = hillsPicture();
        insert("content://media/external/images/media", "_data", picture.getPath());
        post("/api/v1/wallpaper", "_method=put&file_id=1");
        assertEquals(40, com.lenovo.magicplus.host.ShadowWallpaper.getWallpaper().getWidth());
    }

    @Test
    public void wallpaperIsSetFromAnUploadedPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        upload("/api/v1/wallpaper", "{\"task_id\":\"t1\",\"src_device_id\":\"pc\"}", "hills.png", png.toByteArray());
        assertTrue(com.lenovo.magicplus.host.ShadowWallpaper.getWallpaper() != null);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes as the phone does
    public void wallpaperUploadThatIsNoPictureIsRefused() throws Exception {
        String reply = upload("/api/v1/wallpaper", "{\"task_id\":\"t1\",\"src_device_id\":\"pc\"}", "hills.png", "not a picture".getBytes(StandardCharsets.UTF_8));
        assertEquals(reply, 109, new JSONObject(reply).getInt("error_code"));
    }

    @Test
    public void messageSessionsListTheConversations() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("thread_id", 7);
        sms.put("address", "10086");
        sms.put("type", 1);
        sms.put("date", 1700000000000L);
        sms.put("read", 0);
        sms.put("body", "your bill");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), sms);
        JSONObject sessions = new JSONObject(new String(get("/api/v1/message/session?start=0&size=10"), StandardCharsets.UTF_8));
        assertEquals(1, sessions.getJSONObject("data").getInt("total"));
        assertTrue(sessions.toString(), sessions.toString().contains("your bill"));
    }

    @Test
    public void messageDeleteRemovesTheMessages() throws Exception {
        insert("content://sms/", "thread_id", 7, "address", "10086", "body", "your bill");
        assertEquals(1, new JSONObject(post("/api/v1/message", "_method=delete&ids=%5B1%5D")).getInt("success"));
        assertEquals(0, awaitRows("content://sms/", "body=?", "your bill", 0));
    }

    @Test
    public void messageIsSentThroughTheSmsManager() throws Exception {
        java.util.concurrent.FutureTask<String> send = new java.util.concurrent.FutureTask<>(
                () -> post("/api/v1/message", "to=" + URLEncoder.encode("[\"10086\"]", "UTF-8") + "&content=balance"));
        new Thread(send).start();
        org.robolectric.shadows.ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        for (int i = 0; i < 100 && sms.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("10086", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // the radio reports the message sent
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null,
                android.app.Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        String reply = send.get();
        assertTrue(reply, reply.contains("\"type\":\"SENT\""));
    }

    @Test
    public void calendarImportAddsTheEventsOfAnIcsFile() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "com.android.calendar");
        insert("content://com.android.calendar/calendars", "name", "phone", "calendar_displayName", "Phone", "ownerAccount", "me");
        String ics = "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:Dentist\r\nDTSTART:20240105T090000Z\r\nDTEND:20240105T100000Z\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
        upload("/api/v1/calendar/import", "{\"task_id\":\"t1\",\"src_device_id\":\"pc\"}", "cal.ics", ics.getBytes(StandardCharsets.UTF_8));
        assertEquals(1, awaitRows("content://com.android.calendar/events", "title=?", "Dentist", 1));
    }

    @Test
    public void calendarImportKeepsTheUnitOfAnAlarm() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "com.android.calendar");
        insert("content://com.android.calendar/calendars", "name", "phone", "calendar_displayName", "Phone", "ownerAccount", "me");
        String ics = "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:Flight\r\nDTSTART:20240105T090000Z\r\nDTEND:20240105T100000Z\r\n"
                + "BEGIN:VALARM\r\nTRIGGER:-PT2H\r\nACTION:DISPLAY\r\nEND:VALARM\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        upload("/api/v1/calendar/import", "{\"task_id\":\"t2\",\"src_device_id\":\"pc\"}", "trip.ics", ics.getBytes(StandardCharsets.UTF_8));
        // two hours before the start
        assertEquals(1, awaitRows("content://com.android.calendar/reminders", "minutes=?", "120", 1));
    }

    @Test
    public void messageExportThenImportBringsADeletedMessageBack() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("thread_id", 7);
        sms.put("address", "10086");
        sms.put("type", 1);
        sms.put("date", 1700000000000L);
        sms.put("read", 1);
        sms.put("body", "your bill");
        Uri smsUri = Uri.parse("content://sms/");
        RuntimeEnvironment.getApplication().getContentResolver().insert(smsUri, sms);
        String url = new JSONObject(post("/api/v1/message/export", "ids=%5B1%5D")).getJSONObject("data").getString("file_url");
        byte[] export = get(url);
        RuntimeEnvironment.getApplication().getContentResolver().delete(smsUri, null, null);

        upload("/api/v1/message/import", "{\"task_id\":\"t1\"}", "messages.lmz", export);
        assertEquals(1, awaitRows("content://sms/", "body=?", "your bill", 1));
    }
}
