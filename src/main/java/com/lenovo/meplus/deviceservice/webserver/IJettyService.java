/*
 * Runs an embedded Jetty web server inside an Android service and links it to a device-messaging
 * service that is bound when the service is created. onCreate takes a wake lock, schedules a
 * deferred task, binds the messaging service, and registers a battery receiver and a media-store
 * observer. JettyStartThread lays out the jetty folder under the app files, copies bundled config
 * files when the stored version code differs from the bundled one, and calls startJetty, which
 * builds the server, connector, handlers and webapp deployer in that order. Servlets report
 * through servletAdded and servletRemoved, whose count governs the wake lock and the idle timer.
 * Media changes reach the messaging service as JSON messages, sent either from MessageHandler
 * codes or from MediaSyncThread's count and size comparison, and onDestroy undoes the
 * registrations and stops Jetty on its own thread.
 */
package com.lenovo.meplus.deviceservice.webserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.file.TransferTaskManager;
import com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.deploy.WebAppDeployer;
import org.eclipse.jetty.http.HttpGenerator;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.bio.SocketConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.util.IO;
import org.json.JSONException;
import org.json.JSONObject;

public class IJettyService extends Service {
    /**
     * Configuration class names handed to the webapp deployer in configureWebApps, which applies
     * them to each webapp it deploys.
     */
    private final static String[] __webAppConfigurationClasses =
            new String[]
                    {
                            "org.eclipse.jetty.webapp.WebInfConfiguration",
                            "org.eclipse.jetty.webapp.WebXmlConfiguration",
                            "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                            "org.eclipse.jetty.webapp.TagLibConfiguration"
                    };
    private static final String TAG = "Jetty";
    static {
        // Disable validation in Jetty's XML parser
        System.setProperty("org.eclipse.jetty.xml.XmlParser.Validating", "false");
    }
    /**
     * Static, so every instance shares it; it becomes true once jettyServer.start() returns and
     * false after stop succeeds in stopJetty.
     */
    private static boolean jettyRunning = false;
    /**
     * Each listener gets onJettyEvent once startJetty returns in JettyStartThread; Vector gives
     * synchronized element access, and onDestroy empties it.
     */
    Vector<JettyListener> listeners = new Vector<JettyListener>();
    /**
     * Both projections are used in MediaSyncThread's MediaStore queries; each gives a one-row
     * cursor whose first column is the row count or the summed _size of that table.
     */
    private static String[] countProjection = {" count(*) "};
    private static String[] sizeProjection = {" sum(_size) "};
    /**
     * Filled in onCreate; startJetty puts its versionName into the HTTP server version string.
     */
    private PackageInfo packageInfo;
    /**
     * acquireWakeLock creates it only while it is null, and releaseWakeLock drops it only when
     * servletCount is zero.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Built in startJetty and set back to null in stopJetty; configureConnector and
     * configureHandlers do nothing while it is null.
     */
    private Server jettyServer;
    private ContextHandlerCollection contextHandlers;
    /**
     * Number of active servlets, raised by servletAdded and lowered by servletRemoved; nothing
     * stops it from going below zero.
     */
    private int servletCount;

    /**
     * true selects SelectChannelConnector and false selects the blocking SocketConnector in
     * configureConnector.
     */
    private boolean useNioConnector = true;

    /**
     * Port 8223, used by whichever connector configureConnector creates.
     */
    int port = Integer.parseInt("8223");

    /**
     * Set true by JettyStartThread only after the server reports that it is both started and
     * running.
     */
    boolean jettyReady = false;

    AppManageListener appManageListener = null;
    WallpaperListener wallpaperListener = null;
    RingtoneListener ringtoneListener = null;
    String lastMessage = null;
    private File baseDir;

    /**
     * Carries the delayed tasks from onCreate and servletRemoved; servletAdded cancels it, and
     * servletRemoved then replaces it because a cancelled Timer accepts no new tasks.
     */
    private Timer idleTimer = new Timer();
    /**
     * Schedules the registration task two seconds after Jetty is ready, and onDestroy cancels it.
     */
    private Timer registerTimer = new Timer();

    /**
     * Lifecycle flags that are read and written only through the synchronized accessors below, so
     * a value set on one thread is seen on another.
     */
    private boolean starting = false;
    private boolean running = false;
    private boolean restarting = false;
    private boolean updating = false;
    private boolean paused = false;
    private boolean connected = false;

    /**
     * Set by an export or import cancel request, cleared when the next one starts.
     */
    private boolean cancelled = false;

    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public synchronized boolean isExportCancelled() {
        return cancelled;
    }

    /**
     * Import cancel flag, kept apart from cancelled and guarded by the same monitor through its
     * synchronized accessors.
     */
    private boolean importCancelled = false;

    public synchronized void setImportCancel(boolean cancelled) {
        importCancelled = cancelled;
    }

    public synchronized boolean isImportCancel() {
        return importCancelled;
    }

    public synchronized boolean isStopping() {
        return stopping;
    }

    public synchronized void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    /**
     * JettyStopThread sets it to true once stopJetty has returned; other code reads it through
     * isStopping.
     */
    private boolean stopping = false;

    public int getRetryCount() {
        return retryCount;
    }

    int retryCount = 0;

    public int getErrorCount() {
        return errorCount;
    }

    int errorCount = 0;

    boolean started = false;

    /**
     * Created in onCreate; maps message codes 0 to 4 onto the media send methods and
     * startMediaSync.
     */
    MessageHandler messageHandler = null;

    public boolean isStarted() {
        return started;
    }

    /**
     * The single binder that onBind returns to every client; it holds this service so that client
     * calls can reach it.
     */
    private final com.lenovo.meplus.deviceservice.webserver.IJettyRegistry.JettyRegistryStub registryStub = new JettyRegistryStubImpl(
            this);

    /**
     * Created in onCreate; turns resource names such as R.raw.version_code into the raw resource
     * ids that readNewVersion and JettyStartThread open.
     */
    private ResourceResolver resourceResolver = null;

    /**
     * Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    /**
     * Passed to bindService in onCreate, then unbound and set to null in onDestroy.
     */
    ServiceConnection serviceConnection = new DeviceServiceConnection(this);
    /**
     * Every send path checks this for null, so while it is null, including after onDestroy clears
     * it, messages are dropped without error.
     */
    SuperDeviceLink deviceInfoService = null;
    GeneralRequestListener deviceCallback = new DeviceEventCallbackImpl(this);

    private ContentObserver mediaStoreObserver = new MediaStoreObserver(this,
            messageHandler);
    /**
     * Last reported count and size for each media type; MediaSyncThread sends a change only when a
     * fresh value differs, and because they start at 0 the first sync reports any non-empty type.
     */
    private int photoCount = 0;
    private int videoCount = 0;
    private int musicCount = 0;

    private long photoSize = 0;
    private long musicSize = 0;
    private long videoSize = 0;

    /**
     * Tables that MediaSyncThread queries on external storage.
     */
    private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Empties the hidden .export folder under the default app folder on external storage, and
     * JettyStopThread calls it after Jetty has stopped.
     */
    private void clearExportFiles() {

        File exportDirFile = null;
        String expotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MagicPlusDefault/" + "/.export";
        exportDirFile = new File(expotDir);
        if (exportDirFile != null && exportDirFile.exists()) {
            File files[] = exportDirFile.listFiles();
            // Only entries directly in the folder are visited; File.delete removes a subfolder
            // only when it is already empty, since it does not recurse.
            for (File tempFile : files) {
                tempFile.delete();
            }
        }
    }

    public byte[] serveRequest(String uri, String target,
                               List<String> segments, byte[] RequestMessage) {
        byte[] re = null;


        return re;
    }

    /**
     * Returns the version code that JettyStartThread last copied into baseDir/version_code, or -1
     * when the file is missing or cannot be read or parsed, so isUpdateNeeded then sees a
     * mismatch.
     */
    private int readOldVersion() {
        int oldVersion = -1;
        File versionFile = new File(baseDir, "version_code");
        FileInputStream fis = null;
        if (versionFile.exists()) {
            // A single read of at most 32 bytes, which is enough for a decimal integer with
            // surrounding whitespace.
            byte vcode[] = new byte[32];
            try {
                fis = new FileInputStream(versionFile);
                int len = fis.read(vcode);
                String odVersionStr = new String(vcode, 0, len);
                // trim drops the trailing newline, so "12\n" parses to 12; any non-numeric text
                // makes parseInt throw, and -1 is returned.
                oldVersion = Integer.parseInt(odVersionStr.trim());
                Log.d(TAG, "old Version is " + oldVersion);
            } catch (Exception exce) {
                Log.e(TAG, "Problem reading version_code", exce);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception exce) {
                        Log.d(TAG, "Error closing version.code input stream",
                                exce);
                    }

                }
            }
        }
        return oldVersion;
    }

    /**
     * Reads the version code bundled as a raw resource in the same way as readOldVersion, and
     * returns -1 on any failure.
     */
    private int readNewVersion() {
        int newVersion = -1;
        InputStreamReader fr = null;
        char vcode[] = new char[32];
        try {
            int rawId = resourceResolver.getRawResourceId("R.raw.version_code");
            fr = new InputStreamReader(getResources()
                    .openRawResource(rawId));
            int len = fr.read(vcode);
            String odVersionStr = new String(vcode, 0, len);
            newVersion = Integer.parseInt(odVersionStr.trim());
            Log.i(TAG, "new version is " + newVersion);
        } catch (Exception exce) {
            Log.e(TAG, "Problem reading version_code", exce);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception exce) {
                    Log.d(TAG, "Error closing version.code input stream", exce);
                }
            }
        }
        return newVersion;
    }

    /**
     * Any difference counts as an update: stored 11 against bundled 12 gives true, and a first run
     * with no file gives -1 against 12, also true; if both reads fail, both are -1 and no update
     * is reported.
     */
    private boolean isUpdateNeeded() {
        boolean updateNeeded = false;
        int newVersion = readNewVersion();
        int oldVersion = readOldVersion();
        if (newVersion != oldVersion) {
            updateNeeded = true;
        }
        return updateNeeded;
    }

    /**
     * Builds {"msg_type","action"} JSON and sends it on a new MessageSenderThread, so the binder
     * call runs off the handler's thread; MessageHandler calls it for code 0.
     */
    private void sendPhotoChange() {
        try {
            JSONObject info = new JSONObject();
            info.put("msg_type", "PHOTO_INFORMATION_MESSAGE");
            info.put("action", "PHOTO_CHANGE");
            String msg = info.toString();
            new MessageSenderThread(msg).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as sendPhotoChange with the video message types, called for code 1.
     */
    private void sendVideoChange() {
        try {
            JSONObject info = new JSONObject();
            info.put("msg_type", "VIDEO_INFORMATION_MESSAGE");
            info.put("action", "VIDEO_CHANGE");
            String msg = info.toString();
            new MessageSenderThread(msg).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern with the music message types, called for code 2.
     */
    private void sendMusicChange() {
        try {
            JSONObject info = new JSONObject();
            info.put("msg_type", "MUSIC_INFORMATION_MESSAGE");
            info.put("action", "MUSIC_CHANGE");
            String msg = info.toString();
            new MessageSenderThread(msg).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern with the document message types, called for code 3; MediaSyncThread has no
     * document counterpart.
     */
    private void sendDocumentChange() {
        try {
            JSONObject info = new JSONObject();
            info.put("msg_type", "DOCUMENT_INFORMATION_MESSAGE");
            info.put("action", "DOCUMENT_CHANGE");
            String msg = info.toString();
            new MessageSenderThread(msg).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Compares media counts and total sizes with the last known values and
    // reports each changed media type to the device service
    class MediaSyncThread extends Thread {
        public MediaSyncThread() {
        }

        @Override
        public void run() {
            // Each temporary value stays 0 when its query returns a null cursor or an empty one.
            int tempPhotoCount = 0;
            int tempMusicCount = 0;
            int tempVideoCount = 0;
            long tempPhotoSize = 0;
            long tempMusicSize = 0;
            long tempVideoSize = 0;

            // A count(*) projection yields one row, so moveToFirst is false only when the cursor
            // is empty.
            Cursor imageCountCursor = getContentResolver().query(imageUri,
                    countProjection, null, null, null);
            if (imageCountCursor != null) {
                tempPhotoCount = imageCountCursor.moveToFirst() ? imageCountCursor
                        .getInt(0) : 0;
                imageCountCursor.close();
                imageCountCursor = null;
            }
            // Sizes are compared as well as counts, so replacing a file with one of another size
            // changes the sum even when the count stays the same.
            Cursor imageSizeCursor = getContentResolver().query(imageUri,
                    sizeProjection, null, null, null);
            if (imageSizeCursor != null) {
                tempPhotoSize = imageSizeCursor.moveToFirst() ? imageSizeCursor
                        .getLong(0) : 0;
                imageSizeCursor.close();
                imageSizeCursor = null;
            }

            Cursor musicCountCursor = getContentResolver().query(audioUri,
                    countProjection, null, null, null);
            if (musicCountCursor != null) {
                tempMusicCount = musicCountCursor.moveToFirst() ? musicCountCursor
                        .getInt(0) : 0;
                musicCountCursor.close();
                musicCountCursor = null;
            }
            Cursor musicSizeCursor = getContentResolver().query(audioUri,
                    sizeProjection, null, null, null);
            if (musicSizeCursor != null) {
                tempMusicSize = musicSizeCursor.moveToFirst() ? musicSizeCursor
                        .getLong(0) : 0;
                musicSizeCursor.close();
                musicSizeCursor = null;

            }
            Cursor videoCountCursor = getContentResolver().query(videoUri,
                    countProjection, null, null, null);
            if (videoCountCursor != null) {
                tempVideoCount = videoCountCursor.moveToFirst() ? videoCountCursor
                        .getInt(0) : 0;
                videoCountCursor.close();
                videoCountCursor = null;
            }
            Cursor videoSizeCursor = getContentResolver().query(videoUri,
                    sizeProjection, null, null, null);
            if (videoSizeCursor != null) {
                tempVideoSize = videoSizeCursor.moveToFirst() ? videoSizeCursor
                        .getLong(0) : 0;
                videoSizeCursor.close();
                videoSizeCursor = null;
            }

            // Stored values change only while the messaging service is present, so a change seen
            // while it is null is still reported by a later sync; for example, photoCount 10 and a
            // query result of 11 update the field and send PHOTO_CHANGE.
            if (deviceInfoService != null) {
                // Fields are updated before the send, so a send that throws RemoteException is
                // only logged and is not retried on the next sync.
                if (photoCount != tempPhotoCount || photoSize != tempPhotoSize) {
                    photoCount = tempPhotoCount;
                    photoSize = tempPhotoSize;
                    try {
                        JSONObject info = new JSONObject();
                        info.put("msg_type", "PHOTO_INFORMATION_MESSAGE");
                        info.put("action", "PHOTO_CHANGE");
                        String msg = info.toString();
                        deviceInfoService.sendMessage(
                                "core_service",
                                msg, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (videoCount != tempVideoCount || videoSize != tempVideoSize) {
                    videoCount = tempVideoCount;
                    videoSize = tempVideoSize;
                    try {
                        JSONObject info = new JSONObject();
                        info.put("msg_type", "VIDEO_INFORMATION_MESSAGE");
                        info.put("action", "VIDEO_CHANGE");
                        String msg = info.toString();
                        deviceInfoService.sendMessage(
                                "core_service",
                                msg, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (musicCount != tempMusicCount || musicSize != tempMusicSize) {
                    musicCount = tempMusicCount;
                    musicSize = tempMusicSize;
                    try {
                        JSONObject info = new JSONObject();
                        info.put("msg_type", "MUSIC_INFORMATION_MESSAGE");
                        info.put("action", "MUSIC_CHANGE");
                        String msg = info.toString();
                        deviceInfoService.sendMessage(
                                "core_service",
                                msg, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            super.run();
        }

    }

    /**
     * One-shot thread that sends its message to "core_service" when the messaging service is
     * present; a RemoteException is only logged, and the message is lost.
     */
    class MessageSenderThread extends Thread {
        private String message = null;

        public MessageSenderThread(String msg) {
            message = msg;
        }

        @Override
        public void run() {
            if (deviceInfoService != null) {
                try {
                    deviceInfoService.sendMessage(
                            "core_service",
                            message, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            super.run();
        }

    }

    /**
     * MessageHandler calls this for code 4; each call starts a new thread, so two syncs can
     * overlap.
     */
    private void startMediaSync() {
        new MediaSyncThread().start();
    }

    /**
     * Creates and acquires a partial wake lock, which keeps the CPU running while the screen may
     * turn off, only when none is held, so repeated calls do not stack acquisitions.
     */
    private synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                    .getCanonicalName());
            wakeLock.acquire();
            Log.i(TAG, "wakeLock.acquire() " + servletCount);
        }
    }

    /**
     * Releases only when servletCount is zero and the lock is held; the field is nulled only on
     * release, so the next acquireWakeLock builds a fresh lock.
     */
    synchronized final void releaseWakeLock() {
        if (servletCount == 0 && wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
                Log.i(TAG, "wakeLock.release() " + servletCount);
            }
        }
    }

    /**
     * Raising the count and cancelling idleTimer stops any pending delayed task from firing while
     * a servlet is active; an exception from acquiring is only logged, and the count stays raised.
     */
    public synchronized void servletAdded() {
        servletCount++;
        Log.d(TAG, "servletAdd and num is " + servletCount);
        try {
            acquireWakeLock();
            if (idleTimer != null) {
                idleTimer.cancel();
            }
        } catch (Exception ex) {
            Log.i(TAG, "wakeLock.acquire()", ex);
        }

    }

    /**
     * Null or empty msg, or a missing messaging service, drops the message; an empty msgTo goes
     * through sendMessage, and a named recipient goes through sendMessageTo.
     */
    public void sendMessage(String msgTo, String msg) {
        if (!TextUtils.isEmpty(msg) && deviceInfoService != null) {
            if (TextUtils.isEmpty(msgTo)) {
                try {
                    deviceInfoService.sendMessage(
                            "core_service", msg,
                            0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    deviceInfoService.sendMessageTo(msgTo,
                            "core_service", msg,
                            0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only an exact return to zero schedules WakeLockReleaseTask after 180000 ms (three minutes):
     * with two servlets, the second removal schedules it, and a servletAdded call in that window
     * cancels it.
     */
    public synchronized void servletRemoved() {
        servletCount--;
        Log.d(TAG, "servletDel and num is " + servletCount);
        if (servletCount == 0) {

            if (idleTimer != null)
                idleTimer.cancel();
            // A new Timer is needed because the old one may have been cancelled, and a cancelled
            // Timer rejects schedule calls.
            idleTimer = new Timer();
            idleTimer.schedule(new WakeLockReleaseTask(this), 180000L);
        }
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized boolean isStarting() {
        return this.starting;
    }

    public synchronized void setStarting(boolean starting) {
        this.starting = starting;
    }

    public synchronized boolean isPaused() {
        return this.paused;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public synchronized boolean isConnected() {
        return this.connected;
    }

    public synchronized boolean isRunning() {
        return this.running;
    }

    public synchronized boolean isRestarting() {
        return restarting;
    }

    public synchronized void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public synchronized boolean isUpdating() {
        return updating;
    }

    public synchronized void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public synchronized AppManageListener getAppManageListener() {
        return appManageListener;
    }

    public synchronized WallpaperListener getWallpaperListener() {
        return wallpaperListener;
    }

    public synchronized RingtoneListener getRingtoneListener() {
        return ringtoneListener;
    }

    public synchronized String getLastMessage() {
        return lastMessage;
    }

    /**
     * Returns a bare Server; configureConnector and configureHandlers add its connector and
     * handlers afterwards.
     */
    protected Server createServer() {
        Server server = new Server();

        return server;
    }

    /**
     * Adds exactly one connector to jettyServer and does nothing while it is null, so it must run
     * after createServer.
     */
    protected void configureConnector() {
        if (jettyServer != null) {
            if (useNioConnector) {
                SelectChannelConnector connector0 = new SelectChannelConnector();
                connector0.setUseDirectBuffers(false);
                // every interface, or the one host that the meplus.host setting names
                connector0.setHost(System.getProperty("meplus.host"));
                connector0.setPort(port);
                jettyServer.addConnector(connector0);
                Log.i(TAG,
                        "Configured " + SelectChannelConnector.class.getName()
                                + " on port " + port);
            } else {
                SocketConnector connector0 = new SocketConnector();
                connector0.setHost(System.getProperty("meplus.host"));
                connector0.setPort(port);
                jettyServer.addConnector(connector0);
                Log.i(TAG, "Configured " + SocketConnector.class.getName()
                        + " on port " + port);
            }
        }
    }

    /**
     * Every bind gets the same registry stub, so all clients share one binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return registryStub;
    }

    /**
     * baseDir and resourceResolver are set first because the version readers and JettyStartThread
     * read both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        baseDir = new File(getFilesDir(), "jetty");
        resourceResolver = new ResourceResolver(this);
        messageHandler = new MessageHandler(this);


        // The wake lock is held from creation, and DeferredServiceTask runs after 180000 ms unless
        // servletAdded cancels idleTimer first; the schedule is synchronized because servletAdded
        // and servletRemoved replace idleTimer under the same monitor.
        acquireWakeLock();
        synchronized (this) {
            idleTimer.schedule(new DeferredServiceTask(this), 180000L);
        }

        // If the lookup fails, packageInfo stays null and only an error is logged.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
        } catch (Exception ex) {

            Log.e(TAG, "Unable to determine running jetty version");
        }

        // setPackage limits the intent to this app's own package, which makes the service intent
        // explicit.
        Intent intent = new Intent(
                "com.lenovo.superdevicelink.StartSuperDeviceLinkService");
        intent.setPackage(getPackageName());
        boolean result = bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        // One immediate retry; the second result is only logged.
        if (!result) {
            Log.d(TAG, "Bind Device Service Failed, Try Again");
            result = bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        Log.d(TAG, "Bind Device Service result is " + result);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);

        // notifyForDescendants is true, so changes under any sub-URI of external media reach the
        // observer.
        getContentResolver().registerContentObserver(
                Uri.parse("content://media/external"), true,
                mediaStoreObserver);

        // The transfer manager is given this service here and is released by JettyStopThread.
        TransferTaskManager tm = TransferTaskManager.getInstance();
        if (tm != null) {
            tm.init(this);
        }

    }

    /**
     * Teardown runs inside a single try block, so an exception skips the steps after it, but
     * super.onDestroy still runs; disconnect is called before unbindService so the "webserver"
     * side leaves while the binder is still valid.
     */
    @Override
    public void onDestroy() {
        try {

            unregisterReceiver(batteryReceiver);

            getContentResolver().unregisterContentObserver(mediaStoreObserver);

            if (deviceInfoService != null) {
                deviceInfoService
                        .disconnect("webserver", 0);
            }
            unbindService(serviceConnection);
            serviceConnection = null;
            deviceInfoService = null;
            lastMessage = null;

            // Releases only if servletCount is zero; otherwise the wake lock stays held.
            releaseWakeLock();
            if (registerTimer != null) {
                registerTimer.cancel();
            }
            synchronized (this) {
                if (idleTimer != null) {
                    idleTimer.cancel();
                }
            }
            listeners.removeAllElements();

            if (jettyServer != null) {
                // stopJetty runs on its own thread so the main thread does not wait for connectors
                // and contexts to shut down.
                new JettyStopThread().start();
            } else {
                Log.i(TAG, "Jetty not running");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error stopping jetty", e);
        }
        super.onDestroy();
    }

    /**
     * Stops the server, then sets the stopping flag, deletes the export files and releases the
     * transfer manager; an exception from stopJetty skips all three.
     */
    public class JettyStopThread extends Thread {
        public JettyStopThread() {
        }

        @Override
        public void run() {
            try {
                stopJetty();
                Log.i(TAG, "Jetty stopped");
                setStopping(true);

                clearExportFiles();

                TransferTaskManager tm = TransferTaskManager.getInstance();
                if (tm != null) {
                    tm.release();
                }

            } catch (Exception e) {
                Log.e(TAG, "Error stopping jetty", e);
            }
        }
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "Low on memory");
        super.onLowMemory();
    }

    /**
     * HandlerCollection passes each request to both handlers in array order, the webapp contexts
     * first and then DefaultHandler, which answers what no context handled. contextHandlers is
     * assigned here before configureWebApps reads it.
     */
    protected void configureHandlers() throws IOException {
        if (jettyServer != null) {
            HandlerCollection handlers = new HandlerCollection();
            contextHandlers = new WebAppHandlerCollection();
            Handler[] newHandlers = {contextHandlers,new DefaultHandler()};
            handlers.setHandlers(newHandlers);

            jettyServer.setHandler(handlers);
        }
    }

    /**
     * Deploys webapps from baseDir/webapps, with etc/webdefault.xml as defaults, into
     * contextHandlers, so configureHandlers must have run first; when baseDir is missing, nothing
     * is added.
     */
    protected void configureWebApps() throws Exception {
        WebAppDeployer __wad = new WebAppDeployer();

        File tmp = baseDir;
        if (tmp.exists()) {
            File webapps = new File(tmp, "webapps");
            if (webapps.exists()) {
                __wad.setWebAppDir(baseDir + "/webapps");
                __wad.setDefaultsDescriptor(baseDir + "/etc/webdefault.xml");
                __wad.setContexts(contextHandlers);
                // These attributes are handed to each deployed context, so webapps can read the
                // ContentResolver and this service under these names.
                __wad.setAttribute("org.mortbay.ijetty.contentResolver",
                        getContentResolver());
                __wad.setAttribute("org.mortbay.ijetty.context", this);
                __wad.setAttribute("org.eclipse.jetty.webapp.basetempdir",
                        baseDir.getAbsolutePath());
                __wad.setAttribute("jetty.home", baseDir.getAbsolutePath());
                __wad.setConfigurationClasses(__webAppConfigurationClasses);
                // With duplicates disallowed, a webapp already deployed is not deployed again.
                __wad.setAllowDuplicates(false);
            }

            if (jettyServer != null) {
                Log.i(TAG, "Adding webapp deployer: ");
                // As a server bean, the deployer is started along with the server, so deployment
                // happens inside jettyServer.start().
                jettyServer.addBean(__wad);
            }
        } else {
            Log.w(TAG, "Not loading any webapps - none on SD card.");
        }
    }

    /**
     * Order matters: system properties come before the server exists, configureHandlers creates
     * contextHandlers before configureWebApps uses it, and start comes last.
     */
    protected void startJetty() throws Exception {
        System.setProperty("jetty.home", baseDir.getAbsolutePath());
        System.setProperty("org.eclipse.jetty.webapp.basetempdir", baseDir.getAbsolutePath());
        // Sockets opened afterwards prefer IPv4 addresses.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        jettyServer = createServer();
        configureConnector();
        configureHandlers();
        configureWebApps();
        jettyServer.start();
        jettyRunning = true;
        // setServerVersion is static, so the version string applies to responses from every server
        // in the process.
        HttpGenerator.setServerVersion("i-jetty " + packageInfo.versionName);
    }

    /**
     * If stop throws, jettyServer and jettyRunning keep their values and the exception goes to the
     * caller; the finally block only logs.
     */
    protected void stopJetty() throws Exception {
        try {
            Log.i(TAG, "Jetty stopping");
            jettyServer.stop();
            Log.i(TAG, "Jetty server stopped");
            jettyServer = null;
            jettyRunning = false;
        } finally {
            Log.i(TAG, "Finally stopped");
        }
    }

    /**
     * Hands every request straight to ContextHandlerCollection, so routing to the deployed
     * contexts is unchanged.
     */
    class WebAppHandlerCollection extends ContextHandlerCollection {
        @Override
        public void handle(String target, Request baseRequest,
                           HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {

            super.handle(target, baseRequest, request, response);
        }

    }

    /**
     * Builds baseDir with tmp, webapps/root/WEB-INF, etc and contexts, copies web.xml,
     * webdefault.xml and version_code from raw resources as needed, then starts Jetty, notifies
     * listeners, waits until it is running and schedules registration.
     */
    class JettyStartThread extends Thread {
        public JettyStartThread() {
        }

        @Override
        public void run() {
            // Checked before any file is written, because version_code is rewritten further down
            // in this method.
            boolean updateNeeded = isUpdateNeeded();
            Log.d(TAG, "updateNeeded IS " + updateNeeded);
            boolean mkdirResult = false;

            File etcFile = baseDir;
            if (!etcFile.exists()) {
                mkdirResult = etcFile.mkdirs();
                Log.i(TAG, "Made " + baseDir + ": " + mkdirResult);
            }
            File etcTmpFile = new File(etcFile, "tmp");
            if (!etcTmpFile.exists()) {
                mkdirResult = etcTmpFile.mkdirs();
                Log.i(TAG, "Made " + etcTmpFile + ": " + mkdirResult);
            } else {
                Log.i(TAG, etcTmpFile + " exists");
            }

            File etcWebappFile = new File(etcFile, "webapps");
            if (!etcWebappFile.exists()) {
                mkdirResult = etcWebappFile.mkdirs();
                Log.i(TAG, "Made " + etcWebappFile + ": " + mkdirResult);
            } else {
                Log.i(TAG, etcWebappFile + " exists");
            }

            etcFile = new File(etcWebappFile, "root");
            if (!etcFile.exists()) {
                mkdirResult = etcFile.mkdirs();
                Log.i(TAG, "Made " + etcFile + ": " + mkdirResult);
            } else {
                Log.i(TAG, etcFile + " exists");
            }
            etcFile = new File(etcFile, "WEB-INF");
            if (!etcFile.exists()) {
                mkdirResult = etcFile.mkdirs();
                Log.i(TAG, "Made " + etcFile + ": " + mkdirResult);
            } else {
                Log.i(TAG, etcFile + " exists");
            }
            File etcWebXmlFile = new File(etcFile, "web.xml");
            // web.xml is rewritten when it is missing, zero-length (for example, left by a failed
            // earlier copy) or out of date.
            if (!etcWebXmlFile.exists() || etcWebXmlFile.length() <= 0
                    || updateNeeded) {
                InputStream webInputStream = null;
                OutputStream webOutputStream = null;
                try {
                    int rawId = resourceResolver
                            .getRawResourceId("R.raw.web");
                    webInputStream = getResources()
                            .openRawResource(rawId);
                    webOutputStream = new FileOutputStream(
                            etcWebXmlFile);
                    IO.copy(webInputStream, webOutputStream);
                    Log.i(TAG, "Loaded web.xml");
                } catch (Exception e) {
                    Log.e(TAG, "Error loading web.html", e);
                } finally {
                    IO.close(webInputStream);
                    IO.close(webOutputStream);
                }
            }
            etcFile = new File(baseDir, "etc");
            if (!etcFile.exists()) {
                mkdirResult = etcFile.mkdirs();
                Log.i(TAG, "Made " + etcFile + ": " + mkdirResult);
            } else {
                Log.i(TAG, etcFile + " exists");
            }
            etcFile = new File(etcFile, "webdefault.xml");
            // Unlike web.xml, webdefault.xml is rewritten only when it is missing or out of date,
            // not when it is empty.
            if (!etcFile.exists() || updateNeeded) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    int res = resourceResolver
                            .getRawResourceId("R.raw.ds_ws_webdefault");
                    in = getResources().openRawResource(res);
                    out = new FileOutputStream(etcFile);
                    IO.copy(in, out);
                    Log.i(TAG, "Loaded webdefault.xml");
                } catch (Exception e) {
                    Log.e(TAG, "Error loading webdefault.xml", e);
                } finally {
                    IO.close(in);
                    IO.close(out);
                }
            }
            File contextsFile = new File(baseDir, "contexts");
            if (!contextsFile.exists()) {
                mkdirResult = contextsFile.mkdirs();
                Log.i(TAG, "Made " + contextsFile + ": " + mkdirResult);
            } else {
                Log.i(TAG, contextsFile + " exists");
            }

            File versionCodeFile = new File(baseDir, "version_code");
            // Writing the bundled version marks the update as done: with stored 11 and bundled 12,
            // the files are copied and 12 is written, so the next start sees 12 against 12 and
            // copies nothing unless web.xml is missing or empty.
            if (updateNeeded) {
                FileOutputStream out = null;
                InputStream in = null;
                try {
                    int res = resourceResolver
                            .getRawResourceId("R.raw.version_code");

                    in = getResources().openRawResource(res);
                    out = new FileOutputStream(versionCodeFile);
                    IO.copy(in, out);

                    Log.d(TAG, "load version_code");
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    IO.close(in);
                    IO.close(out);
                }
            }

            try {
                startJetty();
                Log.i(TAG, "Jetty started");
                // Listeners hear the event before jettyReady is set; a RemoteException is caught
                // per listener, so the remaining listeners still get the event.
                for (int i = 0; i < listeners.size(); i++) {
                    try {
                        Log.d(TAG, "listener : jetty ready");
                        listeners.get(i).onJettyEvent();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Busy-wait until the server reports it is started and running
                do {
                    Log.d(TAG, "enter while");
                } while (!(jettyServer.isStarted() && jettyServer.isRunning()));
                Log.d(TAG, "################Jetty started");
                jettyReady = true;

                // Registration is scheduled only if the messaging service is already present at
                // this moment; otherwise this thread schedules nothing.
                if (deviceInfoService != null) {
                    Log.i(TAG, "register service in start-jetty in 2s");
                    registerTimer.schedule(new WebserverRegisterTask(IJettyService.this), 2000L);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error starting jetty", e);
            }

        }
    }

    /**
     * A WeakReference keeps pending messages from holding the service alive; codes 0 to 3 send
     * photo, video, music and document changes, code 4 starts a full media sync, and any other
     * code is ignored.
     */
    static class MessageHandler extends android.os.Handler {

        private final WeakReference<IJettyService> serviceRef;

        MessageHandler(IJettyService service) {
            serviceRef = new WeakReference<IJettyService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            IJettyService service = serviceRef.get();
            switch (msg.what) {
                case 0:
                    service.sendPhotoChange();
                    break;
                case 1:
                    service.sendVideoChange();
                    break;
                case 2:
                    service.sendMusicChange();
                    break;
                case 3:
                    service.sendDocumentChange();
                    break;
                case 4:
                    service.startMediaSync();
                    break;
            }
        }
    }

}
