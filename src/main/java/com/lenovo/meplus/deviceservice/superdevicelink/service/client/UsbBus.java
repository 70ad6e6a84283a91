/*
 * A loopback-only TCP server links the local device service to a peer over USB, and this class is
 * that bus. One background thread binds the server, runs a selector loop that accepts clients and
 * reads their bytes, and sends each read to handleData. handleData parses the bytes as JSON and
 * routes them by message_type: it answers handshake messages directly and passes traffic on to the
 * BusListener. startAndAwait starts the server and blocks until it reports ready or failed. The
 * outbound send methods build packet text with PacketBuilder and hand it to sendAsync, and exit
 * stops the server.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LanMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.Logger;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.PacketBuilder;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LanMessageParser;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MessageBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.Message;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.BusListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.PushMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.RequestMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ResponseMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceHost;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UsbBus extends MessageBus {
    /**
     * Stored in errorCode by every catch in the server thread; nothing resets errorCode to zero
     * afterwards, so one failure stays visible to later getErrorCode calls.
     */
    public static final int ERROR_USB_CONNECTION_CLOSED = 10002;

    Logger log = Logger.getInstance();

    /**
     * Created with the bus but not started; startAndAwait starts it.
     */
    private SocketServer server = new SocketServer();
    private BusListener listener = null;
    private ServiceHost deviceManager = null;
    private Context context = null;
    /**
     * Set only from a launch_service response; it is the device reported online and later offline,
     * and the only device getDeviceInfo can return.
     */
    private SFDeviceInfo connectedDevice = null;
    /**
     * Written by the server thread and read by callers of startAndAwait and getErrorCode, hence
     * volatile.
     */
    private volatile int errorCode = 0;
    /**
     * Set to true both after a successful bind and in the server thread's finally block, so a
     * waiter is released on success and on failure; it is never set back to false.
     */
    private volatile boolean ready = false;

    /**
     * Pairs an accepted socket with the map key it was stored under; handleData finds a session by
     * comparing channels, not names.
     */
    public class ClientSession {
        public SocketChannel channel = null;
        public String clientName = "";
    };

    /**
     * Holding the monitor while starting the server matters: the server thread's first
     * synchronized block cannot run until wait() below releases it, so running is already true
     * when the select loop first tests it. A second call finds ready still true and returns at
     * once.
     */
    public int startAndAwait(){
        synchronized (this) {
            if(!this.server.isRunning()){
                this.server.startServer();
            }

            // Loops rather than waiting once, so a spurious wakeup or an interrupt, which is only
            // printed, does not return before the server thread has set ready.
            while (!ready) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // 0 means the server bound and registered its selector; ERROR_USB_CONNECTION_CLOSED means
        // setup or the loop has already failed.
        return getErrorCode();
    }

    public UsbBus(Context context) {
        deviceManager = ServiceHost.getInstance();
        this.context = context;
    }

    public class SocketServer implements Runnable {
        private Thread thread = null;
        /**
         * First port tried; runServer moves up by one per failed bind, so the server ends up on
         * 10005, 10006 or 10007.
         */
        private int port = 10005;
        private volatile boolean running = false;

        private ServerSocketChannel serverChannel = null;
        private ServerSocket serverSocket = null;
        private Selector selector = null;
        /**
         * Shared by every read on the server thread; readPacket replaces it with a doubled buffer
         * when full, and the larger one is kept for later reads.
         */
        private ByteBuffer readBuffer = ByteBuffer.allocateDirect(1024 * 10);

        /**
         * Keyed by the generated client name; removeClient and stopServer hold its lock while
         * closing and clearing it, and stopServer finally sets it to null.
         */
        Map<String, ClientSession> clients = new HashMap<String, ClientSession>();

        /**
         * Returns 0 at once; binding happens later on the new thread, which is why callers use
         * startAndAwait to learn the outcome.
         */
        public int startServer() {
            log.print("superdevicelink", "SFUSBBus: start socket server thread");
            thread = new Thread(this);
            thread.start();
            // Set after start(); this is only ordered before the loop's first check when the
            // caller holds the UsbBus monitor, as startAndAwait does.
            running = true;
            return 0;
        }

        /**
         * Clearing running first makes the select loop end after its current pass; closing the
         * selector wakes a select() that is blocked and waiting.
         */
        public int stopServer() {
            running = false;
            log.print("superdevicelink", "SFUSBBus: stop()");
            try {
                // Same monitor runServer holds while it opens these objects, so stop cannot close
                // them midway through setup.
                synchronized (UsbBus.this) {
                    if(serverSocket != null){
                        serverSocket.close();
                        serverSocket = null;
                    }
                    if(serverChannel != null){
                        serverChannel.close();
                        serverChannel = null;
                    }
                    if(thread != null){
                        thread.interrupt();
                        thread = null;
                    }
                    if(selector != null){
                        selector.close();
                        selector = null;
                    }
                }

                // Client sockets are closed under the clients lock and the map is then dropped.
                if (clients != null) {
                    synchronized (clients) {
                        for (String key : clients.keySet()) {
                            ClientSession cs = clients.get(key);
                            if (cs.channel != null) {
                                try {
                                    cs.channel.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        clients.clear();
                        clients = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void run() {
            runServer();
        }

        /**
         * Setup runs under the UsbBus monitor and ends by setting ready and calling notifyAll. The
         * select loop then runs without it, and the finally block releases any waiter again and
         * closes the server objects if an error or stop ended things early.
         */
        private void runServer() {
            try {
                synchronized (UsbBus.this) {
                    int count = 0;
                    // Up to three binds: for example, if 10005 and 10006 are taken, the third pass
                    // binds 10007 with count at 2; a third failure leaves count at 3.
                    while (count < 3) {
                        serverChannel = ServerSocketChannel.open();
                        serverSocket = serverChannel.socket();
                        serverSocket.setReuseAddress(true);

                        log.print("superdevicelink", "SFUSBBus: start socket server with port" + this.port);
                        try {
                            // 绑定处理
                            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), this.port));
                            // Leaves the loop with count below 3, which is the success test just
                            // after.
                            break;
                        } catch (Exception ex){
                            log.print("superdevicelink", "SFUSBBus: start socket server with exception" + ex.toString());
                            // The failed channel is closed before a fresh one is opened on the
                            // next pass.
                            serverChannel.close();
                            this.port++;
                            count++;
                        }
                    }
                    // The thrown IOException reaches the outer catch, which sets errorCode, and
                    // the finally block then sets ready so startAndAwait returns the error.
                    if (count >= 3) {
                        throw new IOException("SFUSBBus: no port available for socket server");
                    }
                    // Registered only for accept here; each accepted client is later registered
                    // for read.
                    selector = Selector.open();
                    registerChannel(selector, serverChannel, SelectionKey.OP_ACCEPT);
                    // The waiter in startAndAwait wakes only once this block exits and the monitor
                    // is released.
                    UsbBus.this.ready = true;
                    UsbBus.this.notifyAll();
                }
                Log.i("start", "serverSocketInit : " + System.currentTimeMillis());
                // Exceptions inside the loop are logged and recorded in errorCode but do not end
                // it; only running turning false does.
                while (running) {
                    SelectionKey key = null;
                    try {
                        int n = selector.select();
                        log.print("superdevicelink", "SFUSBBus: socket server select count = " + n);

                        // Only the server channel and accepted client channels are ever
                        // registered, so every key is either acceptable or readable.
                        Iterator ite = selector.selectedKeys().iterator();
                        while (ite.hasNext()) {
                            key = (SelectionKey)ite.next();

                            if (key.isAcceptable()) {
                                log.print("superdevicelink", "SFUSBBus: receive a new connection, accept it");
                                ServerSocketChannel server = (ServerSocketChannel)key.channel();
                                SocketChannel channel = server.accept();
                                // Registers for read before the session is stored; a channel that
                                // would block on accept is null and is skipped by registerChannel.
                                registerChannel(selector, channel, SelectionKey.OP_READ);

                                ClientSession client = new ClientSession();
                                // ClientSession does not override toString, so Object.toString
                                // gives class name, "@", then hex hash code; the name is that hash
                                // plus "1". Two sessions with equal hash codes get the same key,
                                // and the later one replaces the earlier in the map.
                                client.clientName = client.toString().split("@")[1] + "1";
                                log.print("superdevicelink", "SFUSBBus: client name " + client.clientName);
                                client.channel = channel;

                                if (clients != null && client != null && client.clientName != null) {
                                    clients.put(client.clientName, client);
                                }
                                else{
                                    log.print("superdevicelink", "SFUSBBus: client is null");
                                }
                            } else if(key.isReadable()){
                                log.print("superdevicelink", "SFUSBBus: receive pc data");
                                // A null result means the peer closed or the read failed and the
                                // clients were already removed; an empty array still goes to
                                // handleData.
                                byte[] data = readPacket(key);
                                if (data != null) {
                                    handleData((SocketChannel)(key.channel()), data);
                                }
                            }
                            // Removes the handled key from the selected set; a key left there
                            // would be reported again by the next select().
                            ite.remove();
                        }
                    }
                    catch (IOException ex){
                        ex.printStackTrace();
                        errorCode = ERROR_USB_CONNECTION_CLOSED;
                        log.print("superdevicelink", "SFUSBBus: " + ex.toString());
                    } catch (CancelledKeyException e) {
                        e.printStackTrace();
                        errorCode = ERROR_USB_CONNECTION_CLOSED;
                        log.print("superdevicelink", "SFUSBBus: " + e.toString());
                        if (key != null) {
                            key.cancel();
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        errorCode = ERROR_USB_CONNECTION_CLOSED;
                        log.print("superdevicelink", "SFUSBBus: " + ex.toString());
                    }
                }
                log.print("superdevicelink", "SFUSBBus: while (!isRunning)");
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = ERROR_USB_CONNECTION_CLOSED;
                log.print("superdevicelink", "SFUSBBus: " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = ERROR_USB_CONNECTION_CLOSED;
                log.print("superdevicelink", "SFUSBBus: " + e.toString());
            } finally {
                try {
                    // Runs on both normal and failed exit, so startAndAwait is released even when
                    // setup threw before ready was first set.
                    synchronized(UsbBus.this) {
                        UsbBus.this.ready = true;
                        UsbBus.this.notifyAll();
                        if (serverSocket != null) {
                            serverSocket.close();
                            serverSocket = null;
                        }
                        if (serverChannel != null) {
                            serverChannel.close();
                            serverChannel = null;
                        }
                        if (selector != null) {
                            selector.close();
                            selector = null;
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Non-blocking mode is required before a channel can be registered with a selector; a null
         * channel is ignored.
         */
        protected void registerChannel(Selector selector, SelectableChannel channel, int op) throws Exception {
            if (channel != null) {
                channel.configureBlocking(false);
                channel.register(selector, op);
            }
        }

        /**
         * Reads everything currently available, not one framed message: it reads until read
         * returns 0 (no more data for now) or -1 (end of stream). Result is null when the peer
         * closed with nothing read or an IOException occurred, and in both cases every client is
         * removed. Otherwise it returns exactly the total bytes read, which may be zero.
         */
        protected byte[] readPacket(SelectionKey key) {
            SocketChannel sc = (SocketChannel)key.channel();
            int size = 0;
            int total = 0;
            byte[] data = null;

            // Resets position and limit so each call starts at the front; leftover bytes from an
            // earlier call are overwritten.
            readBuffer.clear();
            try {
                if (sc.isConnected()) {
                    while ((size = sc.read(readBuffer)) > 0) {
                        total += size;
                        // Growth example: with the 10240-byte buffer and 15000 bytes waiting, the
                        // first read fills it; the buffer grows to 20480 with 10240 bytes kept,
                        // the next read adds 4760, and total ends at 15000.
                        if (!readBuffer.hasRemaining()) {
                            ByteBuffer larger = ByteBuffer.allocateDirect(readBuffer.capacity() * 2);
                            readBuffer.flip();
                            larger.put(readBuffer);
                            readBuffer = larger;
                        }
                    }
                    // Flips once after the loop so get() below reads from offset 0 up to the bytes
                    // written.
                    readBuffer.flip();
                }
                // End of stream with nothing read is treated as a disconnect. If data came before
                // the -1, the data is returned and the channel stays open for this pass.
                if (size < 0 && total == 0) {
                    removeClient(sc);
                    sc.close();
                    log.print("superdevicelink", "SFUSBBus: read data fail, close the scoket channel");
                    return null;
                }
            } catch (IOException e) {
                try {
                    removeClient(sc);
                    sc.close();
                    log.print("superdevicelink", "SFUSBBus: socketchannel is closed" + e.toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    log.print("superdevicelink", "SFUSBBus: socketchannel is closed IOException" + e1.toString());
                }

                return null;
            }

            // When the channel was not connected, total is 0 and an empty array results, which
            // handleData treats as a disconnect.
            data = new byte[(int)total];
            readBuffer.get(data);
            return data;
        }

        /**
         * Closes and removes every session, not only the one passed in, then reports the connected
         * device offline with connection type "4". The argument is only checked for null.
         */
        void removeClient(SocketChannel sc) {
            if(sc != null) {
                synchronized (clients) {
                    log.print("superdevicelink", "SFUSBBus: removeSocket");
                    for (String key : clients.keySet()) {
                        ClientSession cs = clients.get(key);
                        try {
                            cs.channel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    clients.clear();
                    // Only a device learned from a launch_service response is reported;
                    // connectedDevice itself is kept.
                    if (connectedDevice != null && !TextUtils.isEmpty(connectedDevice.deviceId)) {
                        listener.onDeviceStateChanged(connectedDevice.deviceAlias, connectedDevice.deviceId, "4", "offline");
                        log.print("superdevicelink", "SFUSBBus: CLEAR-------------------" + connectedDevice.deviceId + " is offline");
                    }
                }
            }
        }

        /**
         * Decodes the whole read as one string and handles it for the session that owns this
         * channel. The do-loop then handles more than one JSON object in the same read, moving
         * forward by each object's packet_length. A JSONException ends handling of the rest of the
         * bytes. The result is always 0.
         */
        private int handleData(SocketChannel sc, byte[] data) {
            String rs = new String(data);
            log.print("superdevicelink", "SFUSBBus: receive: " + rs);

            // Sessions on other channels are skipped; only the session whose channel is this one
            // processes the data.
            Set<String> ks = clients.keySet();
            Iterator<String> ite = ks.iterator();

            while (ite.hasNext()) {
                ClientSession cs = null;
                String key = ite.next();
                synchronized (clients) {
                    cs = clients.get(key);
                }
                if (cs.channel != sc) {
                    log.print("superdevicelink", "SFUSBBus: wrong client");
                    continue;
                }
                String packet = null;
                // An empty read from the owning client is treated as a disconnect: all clients are
                // removed, this channel is closed, and the scan stops.
                if (rs.isEmpty()) {
                    removeClient(sc);
                    try {
                        sc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        log.print("superdevicelink", "SFUSBBus: socketchannel is closed IOException" + e.toString());
                    }
                    break;
                }
                // packetSize is in bytes and offset moves by packet_length bytes, so byte counts
                // drive the loop even though JSON is parsed from strings.
                int packetSize = data.length;
                int offset = 0;
                do {
                    packet = rs;

                    String client_name = null;
                    String from_device_id = null;
                    String to_device_id = null;
                    int packet_length = 0;
                    String messege_type = null;
                    String body = null;
                    String to_service = null;

                    try {
                        // Every field is optional at this point: missing ones stay null, or 0 for
                        // packet_length, and each branch checks what it needs.
                        JSONObject json = new JSONObject(packet);
                        if (json.has("message_type")) {
                            messege_type = json.getString("message_type");
                        }
                        if (json.has("service_name")) {
                            to_service = json.getString("service_name");
                        }
                        if (json.has("client_name")) {
                            client_name = json.getString("client_name");
                        }
                        if (json.has("packet_length")) {
                            packet_length = json.getInt("packet_length");
                        }
                        if (json.has("from_device")) {
                            from_device_id = json.getString("from_device");
                        }
                        if (json.has("to_device")) {
                            to_device_id = json.getString("to_device");
                        }

                        log.print("superdevicelink", "SFUSBBus: message type is " + messege_type);

                        // A ping must carry is_ready and _id; if either is missing, getString
                        // throws, the JSONException handler stops parsing, and no pong is sent.
                        if ("ping".equalsIgnoreCase(messege_type)) {
                            String is_ready = json.getString("is_ready");
                            if("is_ready".equalsIgnoreCase(is_ready)){
                                JSONObject res = new JSONObject();
                                res.put("message_type", "pong");
                                res.put("is_ready", "ready_ok");
                                // The pong echoes the ping's _id; the local device fields are
                                // added only when the ServiceHost has a local device with info.
                                res.put("_id", json.getString("_id"));

                                EnhanceDevice dm =  deviceManager.getLocalDevice();
                                if(dm != null){
                                    SFDeviceInfo di = dm.getDeviceInfo();
                                    if(di != null){
                                        res.put("device_id", di.deviceId);
                                        res.put("protocol_version", di.protocolVersion);
                                        res.put("build_version", di.buildVersion);
                                        res.put("device_model", di.deviceModel);
                                    }
                                }

                                sendPacket(cs.channel, res.toString());
                            }
                        } else if ("online".equalsIgnoreCase(messege_type)) {
                            // Only the session's field changes; its map key is still the generated
                            // name.
                            cs.clientName = "datachannel";
                            // Read only to require the field: a missing device_id throws and no
                            // usb_response is sent.
                            String device_id = json.getString("device_id");

                            SFDeviceInfo di = null;
                            EnhanceDevice dm =  deviceManager.getLocalDevice();
                            if(dm != null){
                                di =dm.getDeviceInfo();
                            }

                            if(di != null) {
                                JSONObject res = new JSONObject();
                                res.put("message_type", "usb_response");
                                res.put("device_id", di.deviceId);
                                res.put("device_alias", di.deviceAlias);
                                res.put("protocol_version", di.protocolVersion);
                                sendPacket(cs.channel, res.toString());
                            }
                            else{
                                log.print("superdevicelink", "SFUSBBus: device info is null, refuse send lan_response");
                            }
                        } else if ("offline".equalsIgnoreCase(messege_type)) {
                            // Clears every session, as removeClient always does.
                            removeClient(sc);
                        } else if("stop".equalsIgnoreCase(messege_type)){
                            log.print("superdevicelink", "SFUSBBus: receive stop message, stop DeviceService");
                            // context is null after exit(), so a stop arriving after exit is
                            // ignored.
                            if(context != null){
                                Intent i = new Intent("com.lenovo.magicplus.device.DeviceService.Stop");
                                i.setPackage(context.getPackageName());
                                context.stopService(i);
                            }
                        } else if ("request".equalsIgnoreCase(messege_type) && "launch_service".equalsIgnoreCase(client_name)
                                && "launch_service".equalsIgnoreCase(to_service)) {
                            // launch_service requests and responses are matched case-insensitively
                            // and before the generic request and response branches, which use
                            // case-sensitive equals; so these two never reach the listener
                            // branches.
                            SFDeviceInfo di = null;
                            EnhanceDevice edi = deviceManager.getLocalDevice();
                            if(edi != null){
                                di = edi.getDeviceInfo();
                            }
                            log.print("superdevicelink", "SFUSBBus: edi = " + (edi == null ? "null " : "no null ") + "di = " + (di == null ? "null " : "no null ") + "from_device = " + (from_device_id == null ? "null " : "no null "));
                            // Sets the local device's status to online before building the device
                            // packet sent back on the same channel.
                            if(di != null && from_device_id != null){
                                di.status = "online";
                                String res;
                                res = PacketBuilder.buildDevicePacket(edi, from_device_id);
                                sendPacket(cs.channel, res);
                            }
                            // Looks up the local device again; the info packet goes only to a
                            // requester whose id differs from the local device id.
                            EnhanceDevice edi1 = deviceManager.getLocalDevice();
                            if (edi1 != null && edi1.getDeviceInfo() != null && from_device_id != null) {
                                log.print("superdevicelink", "SFUSBBus: self device_id = " + edi1.getDeviceInfo().deviceId);
                                if(!from_device_id.equals(edi1.getDeviceInfo().deviceId)) {
                                    String res = PacketBuilder.buildDeviceInfoPacket(edi1.getDeviceInfo(), from_device_id);
                                    sendPacket(cs.channel, res);
                                }
                            }
                        } else if ("response".equalsIgnoreCase(messege_type) && "launch_service".equalsIgnoreCase(client_name)
                                && "launch_service".equalsIgnoreCase(to_service)) {
                            String res;
                            // Without a body nothing changes: connectedDevice is not updated and
                            // no online event is raised.
                            if(json.has("body")) {
                                JSONObject body_json = json.getJSONObject("body");
                                // The body is tagged as a response before LanMessageParser reads
                                // it.
                                body_json.put("message_type", "response");
                                res = body_json.toString();
                                LanMessage lanMessage = LanMessageParser.parse(res);
                                // connectedDevice is replaced only when parsing succeeds and a
                                // listener is set; otherwise the earlier device, if any, is what
                                // gets reported online.
                                if(lanMessage != null && listener != null){
                                    connectedDevice = lanMessage.getDeviceInfo();
                                }
                                if (connectedDevice != null && !TextUtils.isEmpty(connectedDevice.deviceId)) {
                                    listener.onDeviceStateChanged(connectedDevice.deviceAlias, connectedDevice.deviceId, "4", "online");
                                }
                            }
                        } else if ("push".equals(messege_type)) {
                            // With no listener the push is dropped; the body is still read as a
                            // string field when present.
                            if(listener != null) {
                                PushMessage pushMessage = new PushMessage();

                                if(json.has("body")) {
                                    body = json.getString("body");
                                }

                                pushMessage.senderName = client_name;
                                pushMessage.fromDevice = from_device_id;
                                pushMessage.toDevice = to_device_id;
                                pushMessage.clientName = client_name;
                                pushMessage.serviceName = to_service;
                                pushMessage.bodies.add(body);
                                pushMessage.connectionType = "4";
                                listener.onPush(pushMessage);
                            }
                        } else if ("request".equals(messege_type)) {
                            // A request with no service_name is delivered as a plain Message
                            // through onMessage; with one, it becomes a RequestMessage through
                            // onRequest. All carry connection type "4".
                            if(listener != null) {
                                if(json.has("body")) {
                                    body = json.getString("body");
                                }
                                if(to_service == null) {
                                    Message requestMessage = new Message();
                                    requestMessage.fromDevice = from_device_id;
                                    requestMessage.toDevice = to_device_id;
                                    requestMessage.senderName = client_name;
                                    requestMessage.connectionType = "4";
                                    requestMessage.body = body;
                                    listener.onMessage(requestMessage);
                                }else{
                                    RequestMessage requestMessage = new RequestMessage();
                                    requestMessage.senderName = client_name;
                                    requestMessage.fromDevice = from_device_id;
                                    requestMessage.toDevice = to_device_id;
                                    requestMessage.clientName = client_name;
                                    requestMessage.serviceName = to_service;
                                    requestMessage.bodies.add(body);
                                    requestMessage.connectionType = "4";
                                    listener.onRequest(requestMessage);
                                }
                            }
                        } else if ("response".equals(messege_type)) {
                            if(listener != null) {
                                if(json.has("body")) {
                                    body = json.getString("body");
                                }
                                // Same split as requests: no service_name goes to onMessage,
                                // otherwise a ResponseMessage goes to onResponse.
                                if(to_service == null) {
                                    Message responseMessage = new Message();
                                    responseMessage.fromDevice = from_device_id;
                                    responseMessage.toDevice = to_device_id;
                                    responseMessage.senderName = client_name;
                                    responseMessage.connectionType = "4";
                                    responseMessage.body = body;
                                    listener.onMessage(responseMessage);
                                }else{
                                    ResponseMessage responseMessage = new ResponseMessage();
                                    responseMessage.senderName = client_name;
                                    responseMessage.fromDevice = from_device_id;
                                    responseMessage.toDevice = to_device_id;
                                    responseMessage.clientName = client_name;
                                    responseMessage.serviceName = to_service;
                                    responseMessage.bodies.add(body);
                                    responseMessage.connectionType = "4";
                                    listener.onResponse(responseMessage);
                                }
                            }
                        } else if ("message".equals(messege_type)) {
                            Message message = new Message();
                            message.fromDevice = from_device_id;
                            message.toDevice = to_device_id;
                            message.senderName = client_name;
                            message.serviceName = to_service;
                            message.connectionType = "4";
                            // The body is the packet_length bytes starting at the current offset
                            // in the raw read; a length past the end throws, and the generic loop
                            // handler in runServer catches it.
                            message.body = new String(data, offset, packet_length);
                            if(listener != null) {
                                listener.onMessage(message);
                            }
                        }

                        // A message without packet_length, or with 0, is the only one handled from
                        // this read.
                        if (packet_length == 0) {
                            break;
                        }

                        // Example: a 300-byte read whose first object has packet_length 120 makes
                        // offset 120, and the trimmed text from byte 120 to 300 is parsed next.
                        offset += packet_length;
                        try {
                            // An offset past the end of the data makes the String constructor
                            // throw, which ends the loop rather than the method.
                            rs = new String(data, offset, packetSize-offset).trim();
                        } catch (Exception ex) {
                            break;
                        }

                        // Trailing whitespace alone ends the loop.
                        if (TextUtils.isEmpty(rs)) {
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                } while (true);
            }

            return 0;
        }

        /**
         * Each call starts its own thread running DataChannelFinder with this server and the
         * packet text, so the caller never blocks on the socket.
         */
        public void sendAsync(String message) {
            new Thread(new DataChannelFinder(this, message)).start();
        }

        /**
         * Writes a 4-byte length prefix and then the UTF-16-free default-charset bytes of the
         * message. Write errors are only logged.
         */
        private void sendPacket(SocketChannel channel, String message) {
            log.print("superdevicelink", "SFUSBBus: send packet "+message);
            if(message == null || channel == null)
                return;

            byte[] data = message.getBytes();
            if (data != null && data.length > 0) {
                int size = data.length;
                try {
                    // Non-blocking channels may write only part of a buffer, so each buffer is
                    // written in a loop until drained.
                    ByteBuffer out = ByteBuffer.wrap(encodeLength(size));
                    while (out.hasRemaining()) {
                        channel.write(out);
                    }
                    // Encodes again with the same default charset, so the byte count matches the
                    // prefix computed from data.
                    out = ByteBuffer.wrap(message.getBytes());
                    while (out.hasRemaining()) {
                        channel.write(out);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    log.print("superdevicelink", "SFUSBBus: " + e.toString());
                }
            }
        }

        // Big-endian 4-byte length prefix
        private byte[] encodeLength(int n) {
            // Example: n = 300 (0x12C) gives bytes 00 00 01 2C; the lowest byte goes last.
            byte[] buffer = new byte[4];

            buffer[3] = (byte)(n & 0xff);
            n >>= 8;
            buffer[2] = (byte)(n & 0xff);
            n >>= 8;
            buffer[1] = (byte)(n & 0xff);
            n >>= 8;
            buffer[0] = (byte)(n & 0xff);

            return buffer;
        }
    }

    @Override
    public int sendMessage(Message message) {
        log.print("superdevicelink", "SFUSBBus: sendMessage");

        // The sender is always the local device id, whatever fromDevice the message holds.
        String from = this.deviceManager.getLocalDevice().getDeviceInfo().deviceId;
        String to = message.toDevice;
        // Only the destination is required here, unlike the other send methods, which also require
        // fromDevice.
        if (TextUtils.isEmpty(to)) {
            return -1;
        }
        log.print("superdevicelink", "SFUSBBus: " + message.body);
        String outboundData = PacketBuilder.build("message", from, to, message.senderName, message.serviceName, message.body);
        // Returning 0 means the packet was handed to sendAsync; delivery failures are not reported
        // through this result.
        server.sendAsync(outboundData);
        return 0;
    }

    @Override
    public int pushMessage(PushMessage message) {
        log.print("superdevicelink", "SFUSBBus: push");
        String to = message.toDevice;
        String from = message.fromDevice;
        // Returns -1 without sending when either end is missing.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return -1;
        }
        // Only the first entry of bodies is sent; an empty list throws here.
        String outboundData = PacketBuilder.build("push", from, to, message.clientName, message.serviceName, message.bodies.get(0));
        server.sendAsync(outboundData);
        return 0;
    }

    @Override
    public int sendRequest(RequestMessage message) {
        log.print("superdevicelink", "SFUSBBus: request");
        String to = message.toDevice;
        String from = message.fromDevice;
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return -1;
        }
        // As with push, only bodies.get(0) is sent, under message type "request".
        String outboundData = PacketBuilder.build("request", from, to, message.clientName, message.serviceName, message.bodies.get(0));
        server.sendAsync(outboundData);
        return 0;
    }

    @Override
    public int sendResponse(ResponseMessage message) {
        log.print("superdevicelink", "SFUSBBus: response");
        String to = message.toDevice;
        String from = message.fromDevice;
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return -1;
        }
        // Sends the first body under message type "response", after the same from and to checks.
        String outboundData = PacketBuilder.build("response", from, to, message.clientName, message.serviceName, message.bodies.get(0));
        server.sendAsync(outboundData);
        return 0;
    }

    @Override
    public SFDeviceInfo getDeviceInfo(RequestMessage message, String device_id) {
        // Answers only for a body-less request that asks about the device set by the last
        // launch_service response; any other case returns null.
        if( (message.bodies == null || message.bodies.isEmpty())
                && connectedDevice != null
                && device_id != null
                && device_id.equals(connectedDevice.deviceId)){
            return connectedDevice;
        }
        else
            return null;
    }

    /**
     * Needed for every incoming message to reach the service; branches that check for a null
     * listener drop their message.
     */
    public void setListener(BusListener listener) {
        this.listener = listener;
    }

    @Override
    public void exit(boolean abnormal) {
        // Cleared before stopping so that stopping no longer routes messages to the old listener
        // in the branches that check for null.
        listener = null;
        log.print("superdevicelink", "SFUSBBus: exit()");
        // Stops the server thread and closes all client sockets; the selector loop ends once it
        // sees running false.
        server.stopServer();
        context = null;
    }

    /**
     * Reflects the last failure recorded by the server thread, or 0 if none has occurred.
     */
    public int getErrorCode(){
        return errorCode;
    }
}
