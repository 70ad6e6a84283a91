package com.lenovo.meplus.deviceservice.socketserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;

import com.lenovo.meplus.host.PhoneDataProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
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
 * The PC's command protocol on 127.0.0.1:10005: name, JSON tag, sequence and payload in, REP_name
 * frames out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = com.lenovo.meplus.host.ShadowHostSms.class)
public class MeplusSocketServerTest {
    private MeplusSocketServer server;
    private Socket pc;

    /** One decoded reply frame. */
    private static class Frame {
        String name;
        JSONObject tag;
        int seq;
        byte[] payload;
    }

    @BeforeClass
    public static void loopback() {
        System.setProperty("meplus.host", "127.0.0.1");
    }

    @Before
    public void start() throws Exception {
        server = Robolectric.buildService(MeplusSocketServer.class).create().get();
        pc = new Socket("127.0.0.1", 10005);
        pc.setSoTimeout(10000);
        // the phone's own messaging app holds the SMS role
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
    }

    @After
    public void stop() throws Exception {
        pc.close();
        server.onDestroy();
    }

    private void send(String name, String tag, int seq, byte[] payload) throws Exception {
        send(pc, name, tag, seq, payload);
    }

    private static void send(Socket to, String name, String tag, int seq, byte[] payload) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(name.getBytes(StandardCharsets.UTF_8));
        body.write(0);
        body.write(tag.getBytes(StandardCharsets.UTF_8));
        body.write(0);
        new DataOutputStream(body).writeInt(seq);
        if (payload != null) {
            body.write(payload);
        }
        DataOutputStream out = new DataOutputStream(to.getOutputStream());
        out.writeInt(body.size());
        body.writeTo(out);
        out.flush();
    }

    private Frame read() throws Exception {
        return read(pc);
    }

    private static Frame read(Socket from) throws Exception {
        DataInputStream in = new DataInputStream(from.getInputStream());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        int nameEnd = indexOf(body, 0);
        int tagEnd = indexOf(body, nameEnd + 1);
        Frame frame = new Frame();
        frame.name = new String(body, 0, nameEnd, StandardCharsets.UTF_8);
        frame.tag = new JSONObject(new String(body, nameEnd + 1, tagEnd - nameEnd - 1, StandardCharsets.UTF_8));
        frame.seq = ((body[tagEnd + 1] & 0xff) << 24) | ((body[tagEnd + 2] & 0xff) << 16) | ((body[tagEnd + 3] & 0xff) << 8) | (body[tagEnd + 4] & 0xff);
        frame.payload = Arrays.copyOfRange(body, tagEnd + 5, body.length);
        return frame;
    }

    private static int indexOf(byte[] bytes, int from) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void echoAnswersWithTheSameTagSequenceAndPayload() throws Exception {
        send("ECHO", "{\"hello\":\"pc\"}", 41, "abc".getBytes(StandardCharsets.UTF_8));
        Frame reply = read();
        assertEquals("REP_ECHO", reply.name);
        assertEquals("pc", reply.tag.getString("hello"));
        assertEquals(41, reply.seq);
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), reply.payload);
    }

    @Test
    public void deviceInfoAndUnknownActions() throws Exception {
        send("device", "{\"action\":\"get_info\"}", 1, null);
        Frame info = read();
        assertEquals("REP_DEVICE", info.name);
        assertEquals(1, info.tag.getInt("success"));
        assertEquals("android", info.tag.getJSONObject("data").getString("os"));

        send("DEVICE", "{\"action\":\"no_such_action\"}", 2, null);
        Frame error = read();
        assertEquals(2, error.seq);
        assertEquals(20353, error.tag.getInt("error_code"));
    }

    @Test
    public void fileUploadThenDownload() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up");
        String dstpath = dir.getPath() + "/";
        byte[] data = "file from the pc".getBytes(StandardCharsets.UTF_8);
        ShadowStatFs.registerStats(dstpath, 1000, 1000, 1000);

        send("FILE", "{\"action\":\"upload\",\"queryfileinfo\":\"true\",\"filename\":\"a.txt\",\"force\":\"true\",\"dstpath\":\"" + dstpath + "\"}", 1, null);
        Frame query = read();
        assertEquals("a.txt", query.tag.getString("remote_filename"));
        assertEquals("0", query.tag.getString("remote_offset"));

        send("FILE", "{\"action\":\"upload\",\"filename\":\"a.txt\",\"filesize\":" + data.length + ",\"offset\":0,\"length\":"
                + data.length + ",\"dstpath\":\"" + dstpath + "\"}", 2, data);
        Frame done = read();
        assertEquals(done.tag.toString(), 1, done.tag.getInt("success"));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(dir, "a.txt").toPath()));

        send("FILE", "{\"action\":\"download\",\"file_HKey\":\"" + dstpath + "a.txt\",\"offset\":\"0\"}", 3, null);
        Frame download = read();
        assertEquals("REP_FILE", download.name);
        assertEquals(3, download.seq);
        assertArrayEquals(data, download.payload);
    }

    @Test
    public void fileManagerMakesAndBrowsesFolders() throws Exception {
        File parent = new File(RuntimeEnvironment.getApplication().getFilesDir(), "browse");
        parent.mkdirs();
        send("FILEMANAGER", "{\"action\":\"mkdir\",\"path\":\"" + parent.getPath() + "/photos\"}", 1, null);
        assertEquals(1, read().tag.getInt("success"));
        send("FILEMANAGER", "{\"action\":\"browse\",\"parent\":\"" + parent.getPath() + "\"}", 2, null);
        Frame browse = read();
        assertEquals(1, browse.tag.getInt("total"));
        assertEquals("photos", browse.tag.getJSONObject("data").getJSONArray("dirs").getJSONObject(0).getString("name"));
    }

    @Test
    public void photoListsTheCameraPhotos() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/beach.jpg");
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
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

        send("PHOTO", "{\"action\":\"get_camera_photos\",\"start\":\"0\",\"size\":\"10\"}", 1, null);
        Frame photos = read();
        assertEquals("REP_PHOTO", photos.name);
        assertTrue(photos.tag.toString(), photos.tag.toString().contains("beach.jpg"));
    }

    @Test
    @Config(shadows = com.lenovo.meplus.deviceservice.webserver.IJettyServiceTest.ShadowNoDesiredSize.class)
    public void photoSetsTheWallpaperWhenNoSizeIsDesired() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "media");
        File picture = com.lenovo.meplus.deviceservice.webserver.IJettyServiceTest.hillsPicture();
        ContentValues row = new ContentValues();
        row.put("_data", picture.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        send("PHOTO", "{\"action\":\"set_wallpaper\",\"file_id\":\"1\"}", 1, null);
        assertEquals(1, read().tag.getJSONObject("result").getInt("success"));
        assertEquals(40, com.lenovo.magicplus.host.ShadowWallpaper.getWallpaper().getWidth());
    }

    @Test
    public void musicListsTheSongsWithTheirIndexLetter() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues row = new ContentValues();
        for (String column : new String[] {"album", "album_id", "artist", "composer", "date_added", "date_modified",
                "duration", "mime_type", "track", "year", "bookmark"}) {
            row.put(column, "0");
        }
        row.put("_data", "/sdcard/Music/sunny.mp3");
        row.put("title", "\u6674\u5929");
        row.put("_size", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        send("MUSIC", "{\"action\":\"get_musics\",\"start\":\"0\",\"size\":\"10\"}", 1, null);
        Frame music = read();
        assertEquals("REP_MUSIC", music.name);
        assertTrue(music.tag.toString(), music.tag.toString().contains("\"music_firstchar\":\"Q\""));
    }

    @Test
    public void callLogExportsAndImportsCsv() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "call_log");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ContentValues call = new ContentValues();
        call.put("number", "10086");
        call.put("type", 1);
        call.put("date", 1700000000000L);
        call.put("duration", 60);
        call.put("name", "Service");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        send("CALLLOG", "{\"action\":\"export\",\"ids\":\"[]\"}", 1, null);
        JSONObject data = read().tag.getJSONObject("data");
        assertEquals(1, data.getInt("total"));
        String csv = new String(java.nio.file.Files.readAllBytes(new File(data.getString("file_url")).toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("10086") && csv.contains("INCOMING"));

        // the PC sends the list back with another number: that call is added, the known one merged
        File back = new File(RuntimeEnvironment.getApplication().getFilesDir(), "calls.csv");
        java.nio.file.Files.write(back.toPath(), (csv + csv.replace("10086", "10010")).getBytes(StandardCharsets.UTF_8));
        send("CALLLOG", "{\"action\":\"import\",\"file_path\":\"" + back.getPath() + "\",\"task_id\":\"t1\"}", 2, null);
        assertEquals(1, read().tag.getInt("success"));
        // the import deletes its file when it is done
        for (int i = 0; i < 100 && back.exists(); i++) {
            Thread.sleep(50);
        }
        android.database.Cursor calls = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertEquals(2, calls.getCount());
        calls.close();
    }

    /** The phone's call log, which the export gets only once the test lets it. */
    public static class HeldCallLog extends PhoneDataProvider {
        static final CountDownLatch asked = new CountDownLatch(1);
        static final CountDownLatch let = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked.countDown();
            try {
                let.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    @Test
    public void callLogExportStopsWhenThePcCancels() throws Exception {
        Robolectric.setupContentProvider(HeldCallLog.class, "call_log");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ContentValues call = new ContentValues();
        call.put("number", "5550199");
        call.put("type", 2);
        call.put("date", 1710000000000L);
        call.put("duration", 5);
        call.put("name", "Ann");
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        send("CALLLOG", "{\"action\":\"export\",\"ids\":\"[]\"}", 1, null);
        assertTrue(HeldCallLog.asked.await(10, TimeUnit.SECONDS));
        // the PC cancels over its other connection while the export runs
        try (Socket other = new Socket("127.0.0.1", 10005)) {
            other.setSoTimeout(10000);
            send(other, "CALLLOG", "{\"action\":\"export_cancel\"}", 2, null);
            assertEquals(1, read(other).tag.getInt("success"));
        }
        HeldCallLog.let.countDown();
        JSONObject stopped = read().tag;
        assertEquals(stopped.toString(), 1, stopped.getInt("success"));
        assertTrue(stopped.toString(), !stopped.has("data"));
    }

    @Test
    public void callLogExportsTheChosenCalls() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "call_log");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ContentValues call = new ContentValues();
        call.put("number", "5550100");
        call.put("type", 3);
        call.put("date", 1700000000000L);
        call.put("duration", 0);
        call.put("name", "Missed");
        long missed = android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call));
        call.put("number", "10086");
        call.put("type", 1);
        call.put("duration", 60);
        call.put("name", "Service");
        long incoming = android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call));

        // the PC picks both calls; missed calls are not exported
        send("CALLLOG", "{\"action\":\"export\",\"ids\":\"[" + missed + "," + incoming + "]\"}", 1, null);
        JSONObject data = read().tag.getJSONObject("data");
        assertEquals(1, data.getInt("total"));
        String csv = new String(java.nio.file.Files.readAllBytes(new File(data.getString("file_url")).toPath()), StandardCharsets.UTF_8);
        assertEquals(csv, 1, csv.trim().split("\r?\n").length);
        assertTrue(csv, csv.contains("10086") && !csv.contains("5550100"));
    }

    @Test
    public void videoListsTheCameraVideos() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues row = new ContentValues();
        for (String column : new String[] {"album", "duration", "longitude", "latitude", "description", "artist", "bookmark",
                "isprivate", "mime_type", "date_added", "date_modified", "datetaken"}) {
            row.put(column, "0");
        }
        row.put("_data", "/sdcard/DCIM/Camera/party.mp4");
        row.put("title", "party");
        row.put("_display_name", "party.mp4");
        row.put("_size", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        send("VIDEO", "{\"action\":\"get_camera_videos\",\"start\":\"0\",\"size\":\"10\"}", 1, null);
        Frame videos = read();
        assertEquals("REP_VIDEO", videos.name);
        assertEquals(1, videos.tag.getInt("total"));
        assertTrue(videos.tag.toString(), videos.tag.toString().contains("party.mp4"));
    }

    @Test
    public void documentsAreFoundOnTheStorageVolumes() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "volume");
        new File(root, "Documents").mkdirs();
        java.nio.file.Files.write(new File(root, "Documents/report.pdf").toPath(), new byte[] {1});
        java.nio.file.Files.write(new File(root, "Documents/song.mp3").toPath(), new byte[] {1});
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        android.os.storage.StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class);
        org.robolectric.Shadows.shadowOf(storage).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary", root, "Phone",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        send("DOC", "{\"action\":\"get_docs\"}", 1, null);
        org.json.JSONArray docs = read().tag.getJSONArray("data");
        assertEquals(1, docs.length());
        assertEquals("report", docs.getJSONObject(0).getString("file_title"));
    }

    private static void insertSms(String address, int threadId, int type, String body) {
        ContentValues sms = new ContentValues();
        sms.put("thread_id", threadId);
        sms.put("address", address);
        sms.put("type", type);
        sms.put("date", 1700000000000L + threadId);
        sms.put("read", 1);
        sms.put("body", body);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.net.Uri.parse("content://sms/"), sms);
    }

    @Test
    public void messageSessionsThenDeleteOneMessage() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "sms");
        insertSms("10086", 1, 1, "your bill");
        insertSms("10086", 1, 2, "thanks");
        insertSms("10010", 2, 1, "hello");

        send("MESSAGE", "{\"action\":\"get_sessions\",\"start\":\"0\",\"size\":\"10\"}", 1, null);
        JSONObject data = read().tag.getJSONObject("data");
        assertEquals(2, data.getInt("total"));
        JSONObject first = data.getJSONArray("sessions").getJSONObject(0);
        assertEquals("10010", first.getString("number"));
        assertEquals("RECEIVED", first.getJSONArray("messages").getJSONObject(0).getString("type"));

        send("MESSAGE", "{\"action\":\"delete_record\",\"ids\":\"[3]\"}", 2, null);
        Frame deleted = read();
        assertEquals(2, deleted.seq);
        assertEquals(1, deleted.tag.getInt("success"));
        android.database.Cursor left = RuntimeEnvironment.getApplication().getContentResolver().query(android.net.Uri.parse("content://sms/"), null, null, null, null);
        assertEquals(2, left.getCount());
        left.close();
    }

    @Test
    public void sendMessageGoesThroughTheSmsManager() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "sms");
        send("MESSAGE", "{\"action\":\"send_message\",\"to\":\"[\\\"10086\\\"]\",\"content\":\"balance\"}", 1, null);
        org.robolectric.shadows.ShadowSmsManager sms = org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault());
        for (int i = 0; i < 100 && sms.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("10086", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // the radio reports the message sent
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new android.content.Intent("SENT_SMS_ACTION"), null, null, null,
                android.app.Activity.RESULT_OK, null, null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Frame sent = read();
        assertTrue(sent.tag.toString(), sent.tag.toString().contains("\"type\":\"SENT\""));
    }

    @Test
    public void fileThumbnailThenDeleteThePhoto() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "media");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/sea.jpg");
        File thumb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/.thumbnails/sea.jpg");
        thumb.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        java.nio.file.Files.write(thumb.toPath(), new byte[] {4, 5});
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        ContentValues thumbRow = new ContentValues();
        thumbRow.put("image_id", 1);
        thumbRow.put("_data", thumb.getPath());
        thumbRow.put("width", 2);
        thumbRow.put("height", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbRow);

        send("FILE", "{\"action\":\"get_img\",\"type\":\"photo\",\"id\":\"1\"}", 1, null);
        assertArrayEquals(new byte[] {4, 5}, read().payload);

        send("FILE", "{\"action\":\"delete\",\"type\":\"photo\",\"ids\":\"[1]\"}", 2, null);
        Frame deleted = read();
        assertEquals(deleted.tag.toString(), 2, deleted.seq);
        assertTrue(!photo.exists());
    }

    @Test
    public void fileDeleteReportsOnlyTheIdsItDeleted() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "media");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/lake.jpg");
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // photo 2 is not on the phone
        send("FILE", "{\"action\":\"delete\",\"type\":\"photo\",\"ids\":\"[1,2]\"}", 1, null);
        JSONObject deleted = read().tag;
        assertEquals(deleted.toString(), "[\"1\"]", deleted.getJSONArray("ids").toString());
    }

    @Test
    public void cutKeepsTheSourceWhenItsCopyFails() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // a long name already taken in the destination: the copy's " (1)" name is too long for the disk
        char[] longName = new char[251];
        Arrays.fill(longName, 'n');
        String name = new String(longName) + ".txt";
        File source = new File(files, "from/" + name);
        File dst = new File(files, "to");
        source.getParentFile().mkdirs();
        dst.mkdirs();
        java.nio.file.Files.write(source.toPath(), new byte[] {1, 2, 3});
        java.nio.file.Files.write(new File(dst, name).toPath(), new byte[] {4});

        String list = new JSONObject().put("dstpath", dst.getPath())
                .put("files", new org.json.JSONArray().put(new JSONObject().put("path", source.getPath()))).toString();
        send("FILEMANAGER", new JSONObject().put("action", "cut").put("files", list).put("taskid", "t1")
                .put("deviceid", "pc").toString(), 1, null);
        assertEquals(1, read().tag.getInt("success"));
        for (Thread copy : Thread.getAllStackTraces().keySet()) {
            if (copy instanceof com.lenovo.meplus.deviceservice.socketserver.file.ContentCopyTask) {
                copy.join(10000);
            }
        }
        assertTrue(source.exists());
    }

    @Test
    public void appsAreListedWithTheIconsTheAppKeeps() throws Exception {
        android.content.pm.PackageInfo notes = new android.content.pm.PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionName = "2.1";
        notes.applicationInfo = new android.content.pm.ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.enabled = true;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        Robolectric.setupContentProvider(com.lenovo.magicplus.providers.AppsDBProvider.class, "leplus.app");
        File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.png");
        java.nio.file.Files.write(icon.toPath(), new byte[] {7, 8, 9});
        ContentValues app = new ContentValues();
        app.put("package_name", notes.packageName);
        app.put("icon", icon.getPath());
        app.put("can_hide", "y");
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.net.Uri.parse("content://leplus.app/app"), app);

        send("APP", "{\"action\":\"get_apps\",\"start\":\"0\",\"size\":\"100\"}", 1, null);
        Frame apps = read();
        assertTrue(apps.tag.toString(), apps.tag.toString().contains("\"package_name\":\"com.example.notes\""));
        send("APP", "{\"action\":\"get_app\",\"package_name\":\"com.example.notes\"}", 2, null);
        Frame one = read();
        assertTrue(one.tag.toString(), one.tag.toString().contains("\"version_name\":\"2.1\""));
        send("APP", "{\"action\":\"get_icon\",\"package_name\":\"com.example.notes\"}", 3, null);
        assertArrayEquals(new byte[] {7, 8, 9}, read().payload);
    }

    @Test
    public void installAndUninstallGoToTheRegisteredAppManager() throws Exception {
        send("APP", "{\"action\":\"do_install\",\"file_path\":\"/sdcard/a.apk\",\"device_id\":\"pc\",\"task_id\":\"t1\",\"location\":\"auto\"}", 1, null);
        assertEquals(99, read().tag.getInt("error_code"));

        java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        SocketServer.Stub.asInterface(server.onBind(null)).registerSessionListener(new AppManageListener.AppManageListenerStub() {
            @Override
            public void onAppChanged(String taskId, String deviceId, String filePath, String location) {
                calls.add("install " + taskId + " " + filePath + " " + location);
            }

            @Override
            public void onAppStateChanged(String taskId, String deviceId, String packageName) {
                calls.add("uninstall " + taskId + " " + packageName);
            }

            @Override
            public int scanAppList(String appsDir, String[] files) {
                return 0;
            }

            @Override
            public int countAppItems(String appsDir, String[] files) {
                return 0;
            }

            @Override
            public String getAppState() {
                return null;
            }

            @Override
            public int checkAppPermission(String deviceId, String api) {
                return 0;
            }
        });
        send("APP", "{\"action\":\"do_install\",\"file_path\":\"/sdcard/a.apk\",\"device_id\":\"pc\",\"task_id\":\"t2\",\"location\":\"auto\"}", 2, null);
        assertEquals(1, read().tag.getInt("success"));
        send("APP", "{\"action\":\"do_uninstall\",\"package_name\":\"com.example.notes\",\"device_id\":\"pc\",\"task_id\":\"t3\"}", 3, null);
        assertEquals(1, read().tag.getInt("success"));
        assertEquals(java.util.Arrays.asList("install t2 /sdcard/a.apk auto", "uninstall t3 com.example.notes"), calls);
    }

    @Test
    public void screenshotIsTakenByTheRootHelper() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        try (com.lenovo.meplus.host.NacServer nac = new com.lenovo.meplus.host.NacServer()) {
            send("DEVICE", "{\"action\":\"screenshot\"}", 1, null);
            Frame shot = read();
            assertEquals(shot.tag.toString(), 1, shot.tag.getInt("success"));
            assertTrue(android.graphics.BitmapFactory.decodeFile(shot.tag.getString("file_path")) != null);
        }
    }

    @Test
    public void messagesExportAndImportCsv() throws Exception {
        Robolectric.setupContentProvider(PhoneDataProvider.class, "sms");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        insertSms("10086", 1, 1, "your bill");

        send("MESSAGE", "{\"action\":\"export\",\"ids\":\"[\\\"1\\\"]\"}", 1, null);
        JSONObject data = read().tag.getJSONObject("data");
        String csv = new String(java.nio.file.Files.readAllBytes(new File(data.getString("file_url")).toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("10086") && csv.contains("your bill"));

        File back = new File(RuntimeEnvironment.getApplication().getFilesDir(), "messages.csv");
        java.nio.file.Files.write(back.toPath(), csv.replace("10086", "10010").getBytes(StandardCharsets.UTF_8));
        send("MESSAGE", "{\"action\":\"import\",\"file_path\":\"" + back.getPath() + "\",\"task_id\":\"t1\"}", 2, null);
        assertEquals(1, read().tag.getInt("success"));
        android.net.Uri sms = android.net.Uri.parse("content://sms/");
        int count = 0;
        for (int i = 0; i < 100 && count < 2; i++) {
            Thread.sleep(50);
            android.database.Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(sms, null, null, null, null);
            count = rows.getCount();
            rows.close();
        }
        assertEquals(2, count);
    }
}
