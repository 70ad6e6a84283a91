/*
 * Runs an Android Service that listens for TCP clients on port 10005 through an Apache MINA
 * acceptor and relays media-library changes to a bound core service as JSON messages. onCreate
 * wires things up in order: battery receiver, transfer-manager hook, media content observer,
 * binding to the core service, then the acceptor's codec and ordered thread-pool filters, the
 * client handler, buffer and idle settings, and finally the port bind with retries; onDestroy
 * tears these down. Media events reach ServerMessageHandler, which either sends a fixed change
 * message on a new thread or starts MediaChangeThread, which queries counts and sizes and sends
 * only the categories that differ from the last stored values. Status flags are shared through
 * accessors synchronized on the service.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.lenovo.meplus.deviceservice.socketserver.file.TransferTaskManager;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLink;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONException;
import org.json.JSONObject;

public class MeplusSocketServer extends Service {

    /**
     * Each projection collapses the queried table to one row with one aggregate column, read at
     * index 0: the row count or the sum of the _size column in bytes.
     */
    private final static String COUNT_PROJECTION[] = { " count(*) " };

    private final static String SIZE_SUM_PROJECTION[] = { " sum(_size) " };

    LogUtils logger = LogUtils.getInstance();

    /**
     * Values of Message.what that ServerMessageHandler dispatches on; they must stay distinct.
     */
    private static final int MEDIA_PHOTO_CHANGE = 0;

    private static final int MEDIA_VIDEO_CHANGE = 1;

    private static final int MEDIA_MUSIC_CHANGE = 2;

    private static final int MEDIA_DOCUMENT_CHANGE = 3;
    
    private static final int START_MEDIA_CHECK = 4;

    /**
     * Created in onCreate and handed to MeplusSocketClientHandler together with this service.
     */
    private CommandDispatcher clientRegistry;

    private SocketAcceptor acceptor;

    /**
     * These flags are read and written through accessors synchronized on this service, so updates
     * made on one thread are seen by others.
     */
    private boolean mediaScanning = false;

    private boolean sessionActive = false;

    private boolean running = false;

    private boolean paused = false;
    
    private boolean initialized = false;

    private boolean pendingRestart = false;
    
    private boolean connected = false;

    private boolean linked = false;

    private boolean stopping  = false;

    int clientCount = 0;
    int messageCount = 0;

    boolean ready = false;
    private boolean serverStarted = false;

    AppManageListener appManageListener = null;

    WallpaperListener mediaListener = null;

    RingtoneListener ringtoneListener = null;

    Vector<SocketServerListener> clientSessions = new Vector<SocketServerListener>();

    /**
     * Binder to the core link service; every sender in this class checks it for null and drops the
     * message when it is, and onDestroy clears it.
     */
    SuperDeviceLink coreService = null;
    /**
     * Becomes true only after acceptor.bind succeeds in onCreate; onDestroy sets it back to false.
     */
    boolean serverReady = false;
    /**
     * Guards unbindService in onDestroy so it runs once and only after bindService was requested.
     */
    private boolean serviceBound = false;

    public synchronized AppManageListener getAppManageListener() {
        return appManageListener;
    }

    /**
     * Does nothing when action is empty or coreService is null; a RemoteException from either call
     * is printed and swallowed, so the caller gets no failure signal, and the binder call runs on
     * the caller's thread.
     */
    public void sendToCoreService(String deviceId,String action){
        if(!TextUtils.isEmpty(action)&&(coreService!=null)){
            if(TextUtils.isEmpty(deviceId)){
                //just send  notify here
                try {
                    coreService.sendMessage("core_service",action, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                //deviceId not null ,just notify to the target device with this deviceId
                try{
                    coreService.sendMessageTo(deviceId,"core_service",action,0);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public synchronized void setRunning(boolean value) {
        this.running = value;
    }

    public synchronized void setPaused(boolean value) {
        this.paused = value;
    }

    public synchronized boolean isRunning() {
        return this.running;
    }

    public synchronized void setMediaScanning(boolean value) {
        this.mediaScanning = value;
    }

    public synchronized void setSessionActive(boolean value) {
        this.sessionActive = value;
    }

    public synchronized boolean isMediaScanning() {
        return this.mediaScanning;
    }

    public synchronized boolean isPaused() {
        return this.paused;
    }

    public synchronized boolean isSessionActive() {
        return this.sessionActive;
    }

    /**
     * The call log import's cancel flag.
     */
    public synchronized void setConnected(boolean value) {
        this.connected = value;
    }

    /**
     * The call log export's cancel flag.
     */
    public synchronized void setLinked(boolean value){
        this.linked = value;
    }

    public synchronized boolean isLinked() {
        return this.linked;
    }
    public synchronized boolean isConnected() {
        return this.connected;
    }

    public synchronized boolean isStopping() {
        return stopping;
    }

    public synchronized boolean isServerStarted() {
        return serverStarted;
    }

    public int getClientCount(){
        return clientCount;
    }

    public int getMessageCount(){
        return messageCount;
    }

    public boolean isReady () {
        return this.ready;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder object, whatever the intent.
        return serviceCallback;
    }

    @Override
    public void onCreate() {
        try {
            clientRegistry = new CommandDispatcher();
            // One NIO processor per available CPU core handles socket I/O.
            acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors());
            logger.log("superdevicelink","MeplusSocketServer: Runtime.getRuntime().availableProcessors():"+ Runtime.getRuntime().availableProcessors());
            /* Register battery level change receiver */
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Unregistered in onDestroy, which tolerates the case where this line was never
            // reached.
            registerReceiver(batteryReceiver, filter);
            TransferTaskManager transferTaskManager = TransferTaskManager.getInstance();
            if (transferTaskManager != null) {
                // Gives the transfer manager a reference to this service; onDestroy later cancels
                // all its transfers.
                transferTaskManager.setSocketServer(this);
            }
            // notifyForDescendants is true, so changes under any sub-URI such as images, audio or
            // video also reach mediaObserver, which was built with messageHandler.
            getContentResolver().registerContentObserver(Uri.parse("content://media/external"), true, mediaObserver);

            Intent i = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService");
            // Limiting the intent to this app's package makes it explicit, as bindService requires
            // for service intents.
            i.setPackage(this.getPackageName());

            // Repeats the bind request once if bindService refuses it. onDestroy unbinds
            // serviceConnection only if this bind was requested.
            boolean result = bindService(i, serviceConnection, Service.BIND_AUTO_CREATE);
            if (!result) {
                logger.log("superdevicelink","MeplusSocketServer: Bind Device Service Failed, Try Again");
                result = bindService(i, serviceConnection, Service.BIND_AUTO_CREATE);
            }
            serviceBound = true;
            logger.log("superdevicelink","MeplusSocketServer: Bind Device Service result is " + result);

            // Set the codec factory to convert messages
            acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MeplusCodecFactory()));
            // Up to twice the core count, e.g. 8 threads on 4 cores; the ordered executor keeps
            // events of one session in order while different sessions run in parallel.
            acceptor.getFilterChain().addLast("threadPool", new ExecutorFilter(new OrderedThreadPoolExecutor(Runtime
                    .getRuntime().availableProcessors() * 2)));
            acceptor.setHandler(new MeplusSocketClientHandler(this, clientRegistry));
            // 1024*256 is 262144 bytes, used for MINA's read buffer and for the socket receive and
            // send buffers.
            acceptor.getSessionConfig().setReadBufferSize(1024*256);
            acceptor.getSessionConfig().setReceiveBufferSize(1024*256);
            acceptor.getSessionConfig().setSendBufferSize(1024*256);
            // Set IdleTime
            acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
            // Set LocalAddress reuse to true, so that the port can be reused
            // immediately after
            // the service closed.
            acceptor.setReuseAddress(true);
            // Bind Local address: every interface, or the one host that the meplus.host setting names
            String host = System.getProperty("meplus.host");
            // A named host is resolved when this address is built; without the property the
            // acceptor listens on the wildcard address.
            InetSocketAddress inetSocketAddress = host == null ? new InetSocketAddress(10005) : new InetSocketAddress(host, 10005);
            // Up to 10 attempts one second apart, so a busy port can delay onCreate by about ten
            // seconds; if every attempt fails, serverReady stays false and the service keeps
            // running without a listener.
            for (int attempt = 0; attempt < 10; attempt++) {
                try {
                    acceptor.bind(inetSocketAddress);
                    serverReady = true;
                    logger.log("superdevicelink","MeplusSocketServer: MeplusSocketServer bind to 10005 success!.");
                    break;
                } catch (Throwable e) {
                    logger.log("superdevicelink","MeplusSocketServer: MeplusSocketServer bind to 10005 failed, wait and try..." + e.toString());
                    // An InterruptedException here escapes the loop to the outer catch and ends
                    // onCreate early.
                    Thread.sleep(1000);
                }
            }
        } catch (Throwable ex) {
            logger.log("superdevicelink","MeplusSocketServer: [" + Thread.currentThread().getName() + "]: exception caught." + ex.toString());
        }
        logger.log("superdevicelink","MeplusSocketServer: MeplusSocketServer started" + ", serverReady:" + serverReady);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (acceptor != null) {
            // Releases the acceptor's bound port and its I/O resources.
            acceptor.dispose();
        }
        serverReady = false;
        clearExportDir();
        TransferTaskManager transferTaskManager = TransferTaskManager.getInstance();
        if (transferTaskManager != null) {
            transferTaskManager.cancelAll();
        }
        getContentResolver().unregisterContentObserver(mediaObserver);

        if (batteryReceiver != null) {
            try {
                // Throws IllegalArgumentException when onCreate failed before registering the
                // receiver; that case is caught here.
                unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        // Dropped after unbinding so later sends see a null coreService and do nothing.
        this.serviceConnection = null;
        this.coreService = null;

        logger.log("superdevicelink","MeplusSocketServer: MeplusSocketServer stopped.");
    }

    /**
     * Deletes the plain files directly inside the export directory on external storage;
     * File.delete fails for a non-empty subdirectory, results are ignored, and the directory
     * itself is kept. File collapses the doubled slash in the path.
     */
    private void clearExportDir() {
        String exportDirName = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/MagicPlusDefault/" + "/.export";
        File exportDir = new File(exportDirName);
        if (exportDir.exists()) {
            File[] files = exportDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Each notify method builds a two-field JSON message and sends it on a new thread, so the
     * Handler's thread does not wait on the binder call.
     */
    private void notifyPhotoChanged() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("msg_type", "PHOTO_INFORMATION_MESSAGE");
            msg.put("action", "PHOTO_CHANGE");
            String message = msg.toString();

            new MessageSenderThread(message).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyVideoChanged() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("msg_type", "VIDEO_INFORMATION_MESSAGE");
            msg.put("action", "VIDEO_CHANGE");
            String message = msg.toString();

            new MessageSenderThread(message).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyMusicChanged() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("msg_type", "MUSIC_INFORMATION_MESSAGE");
            msg.put("action", "MUSIC_CHANGE");
            String message = msg.toString();

            new MessageSenderThread(message).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyDocumentChanged() {

        try {
            JSONObject msg = new JSONObject();
            msg.put("msg_type", "DOCUMENT_INFORMATION_MESSAGE");
            msg.put("action", "DOCUMENT_CHANGE");
            String message = msg.toString();

            new MessageSenderThread(message).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * One thread per message; coreService is read when the thread runs, so a service destroyed in
     * between drops the message.
     */
    class MessageSenderThread extends Thread {
        private String message = null;

        public MessageSenderThread(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            if(coreService!=null){
                try {
                    coreService.sendMessage("core_service",message, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // With no Runnable given, Thread.run does nothing here.
            super.run();
        }
    }

    private void startMediaCheck() {
        new MediaChangeThread().start();
    }

    /**
     * Runs six aggregate queries off the calling thread and sends a change message for photos,
     * videos or music only when that category's count or total size differs from the last reported
     * values.
     */
    class MediaChangeThread extends Thread {
        public MediaChangeThread() {
        }

        @Override
        public void run() {
            int photoCount = 0;
            int videoCount = 0;
            int musicCount = 0;
            long photoSize = 0;
            long musicSize = 0;
            long videoSize = 0;
            // A null cursor or one with no row leaves the value at 0, which counts as a change
            // only if the stored value is non-zero.
            Cursor cur = getContentResolver().query(imagesUri, COUNT_PROJECTION, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    photoCount = cur.getInt(0);
                }
                cur.close();
            }

            cur = getContentResolver().query(imagesUri, SIZE_SUM_PROJECTION, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    photoSize = cur.getLong(0);
                }
                cur.close();
            }

            //music count
            cur = getContentResolver().query(audioUri, COUNT_PROJECTION, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    musicCount = cur.getInt(0);
                }
                cur.close();
            }

            //music size
            cur = getContentResolver().query(audioUri, SIZE_SUM_PROJECTION, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    musicSize = cur.getLong(0);
                }
                cur.close();
            }

            //video count
            cur = getContentResolver().query(videoUri, COUNT_PROJECTION, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    videoCount = cur.getInt(0);
                }
                cur.close();
            }

            cur = getContentResolver().query(videoUri, SIZE_SUM_PROJECTION, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    videoSize = cur.getLong(0);
                }
                cur.close();
            }

            // Read once into a local so the null check and the sends use the same binder; while it
            // is null nothing is compared and the stored values stay as they were.
            SuperDeviceLink service = coreService;
            // The class-wide lock makes concurrent threads compare and update the stored values
            // one at a time, so one change seen by two threads is reported once.
            if(service!=null) synchronized (MediaChangeThread.class) {


                // Example: stored 10 photos and 5000 bytes, then a 2000-byte photo is added,
                // giving 11 and 7000, so the values are stored and PHOTO_CHANGE is sent; replacing
                // a photo with one of another size changes only the sum and also triggers.
                if (lastPhotoCount != photoCount || lastPhotoSize != photoSize) {
                    // Stored values are updated before sending, so a failed send is not retried on
                    // the next check.
                    lastPhotoCount = photoCount;
                    lastPhotoSize = photoSize;
                    try {
                        JSONObject msg = new JSONObject();
                        msg.put("msg_type", "PHOTO_INFORMATION_MESSAGE");
                        msg.put("action", "PHOTO_CHANGE");
                        String message = msg.toString();
                        service.sendMessage("core_service",message,0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (lastVideoCount != videoCount || lastVideoSize != videoSize) {
                    lastVideoCount = videoCount;
                    lastVideoSize = videoSize;
                    try {
                        JSONObject msg = new JSONObject();
                        msg.put("msg_type", "VIDEO_INFORMATION_MESSAGE");
                        msg.put("action", "VIDEO_CHANGE");
                        String message = msg.toString();
                        service.sendMessage("core_service",message,0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (lastMusicCount != musicCount || lastMusicSize != musicSize) {
                    lastMusicCount = musicCount;
                    lastMusicSize = musicSize;
                    try {
                        JSONObject msg = new JSONObject();
                        msg.put("msg_type", "MUSIC_INFORMATION_MESSAGE");
                        msg.put("action", "MUSIC_CHANGE");
                        String message = msg.toString();
                        service.sendMessage("core_service",message,0);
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
     * Static and holding the service only through a WeakReference, so queued messages do not keep
     * a destroyed service alive.
     */
    static class ServerMessageHandler extends Handler {

        private final WeakReference<MeplusSocketServer> serverRef;

        ServerMessageHandler(MeplusSocketServer socketServer) {
            serverRef = new WeakReference<MeplusSocketServer>(socketServer);
        }

        @Override
        public void handleMessage(Message msg) {
            MeplusSocketServer server = serverRef.get();
            // Codes other than the five constants are ignored.
            switch (msg.what) {
                case MEDIA_PHOTO_CHANGE:
                    server.notifyPhotoChanged();
                    break;
                case MEDIA_VIDEO_CHANGE:
                    server.notifyVideoChanged();
                    break;
                case MEDIA_MUSIC_CHANGE:
                    server.notifyMusicChanged();
                    break;
                case MEDIA_DOCUMENT_CHANGE:
                    server.notifyDocumentChanged();
                    break;
                case START_MEDIA_CHECK:
                    server.startMediaCheck();
                    break;
            }
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so these objects exist before
     * any receiver or observer is registered.
     */
    private final SocketServer.Stub serviceCallback = new ServerBinder(MeplusSocketServer.this);

    private BroadcastReceiver batteryReceiver = new BatteryReceiver(MeplusSocketServer.this);

    /**
     * Must be initialized before mediaObserver below, which receives it; swapping the two lines
     * would hand the observer null.
     */
    ServerMessageHandler messageHandler = new ServerMessageHandler(MeplusSocketServer.this);

    private ContentObserver mediaObserver = new SettingsObserver(MeplusSocketServer.this, messageHandler);

    /**
     * Last reported counts and byte sums, all starting at 0, read and written only inside the
     * MediaChangeThread class lock.
     */
    private int lastPhotoCount = 0;
    private int lastVideoCount = 0;
    private int lastMusicCount = 0;

    private long lastPhotoSize = 0;
    private long lastMusicSize = 0;
    private long lastVideoSize = 0;

    /**
     * External-volume tables that MediaChangeThread queries for images, audio and video.
     */
    private Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Passed to bindService and unbindService; onDestroy sets it to null after unbinding.
     */
    ServiceConnection serviceConnection = new DeviceServiceConnection(MeplusSocketServer.this);
}
