/*
 * Registers apps for push tickets (PT) and fetches them from the gettickets service over Netty.
 * register rebroadcasts a stored ticket still valid for over a day; otherwise it rewrites the
 * registry row and calls sendPtRequest, which resendPendingTicket also uses for batches of
 * outdated sids. sendPtRequest takes a wake lock, parses the built URL into the host and port
 * fields, and connects through a new ClientBootstrap. PtConnectListener releases the lock if that
 * connect fails.
 */
package com.lenovo.lsf.push.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.codec.NotificationPipelineFactory;
import com.lenovo.lsf.push.handler.PTNotificationHandler;
import com.lenovo.lsf.push.util.PushUtil;
import com.lenovo.lsf.push.util.WakeLockManager;

public class PushTicketImpl extends PushDAONetAware {
    /** The push server refused the service ticket (401): the next one is fetched anew. */
    public static volatile boolean authFailed = false;
    /** The UDP server refused the TTL init. */
    public static volatile boolean needReinit = false;
    public String requestUrl;
    public String host;
    private ClientBootstrap bootstrap;
    private ChannelFuture connectFuture;
    /**
     * Suffix of the wake-lock tag PT_WAKE_LOCK-<lockId>, shared with the pipeline factory and
     * PtConnectListener.
     */
    int lockId = 1;

    /**
     * Gives <server>pushservice/2.0/gettickets?sid=<sid>&lpsst=<st>. The server address is joined
     * with no slash added, so it must end in one, and sid goes in unencoded, e.g. "a,b" from
     * resendPendingTicket.
     */
    private String buildPtRequestUrl(String sid) {
        PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.getPTRequestUrl", "begin to get server address !!!");
        // the condition is always false, so the "psb" server address is used
        String server = getServerAddr("true".equalsIgnoreCase("false") ? "prw" : "psb");
        PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.getPTRequestUrl", "begin to get st !!!");
        String st = getServerSt();
        StringBuilder url = new StringBuilder();
        url.append(server).append("pushservice/2.0/gettickets").append("?")
                .append("sid=").append(sid).append("&")
                .append("lpsst=").append(st);
        // the st token is left out of the log
        PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.getPTRequestUrl",
                "url:" + server + "pushservice/2.0/gettickets?sid=" + sid);
        return url.toString();
    }

    private void startAllService() {
        Intent intent = PushService.createIntent(this.context2, "com.lenovo.lsf.intent.internal.both.START_ALL_SERVICE");
        this.context2.startService(PackageIntentHelper.addPackageName(this.context2, intent));
    }

    /**
     * Joins with commas and no trailing separator: [a, b, c] gives "a,b,c", a single item gives
     * itself, and an empty list gives an empty string.
     */
    private String joinStrings(ArrayList<String> strs) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = strs.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public PushTicketImpl(Context context, int lockId) {
        super(context);
        this.lockId = lockId;
    }

    /**
     * Reuses the stored ticket only if the sid's row has the same package and receiver, a
     * non-empty pt and an expiry more than 86400000 ms (one day) away; e.g. an expiry in two days
     * is rebroadcast, while one in twelve hours is fetched again.
     */
    public void register(String sid, String pkg, String receiver) {
        ContentValues cvs;
        PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.register", "sid:" + sid + ",pkg:" + pkg);
        ContentValues regInfo = getRegInfoBySid(sid);
        if (regInfo != null) {
            try {
                String oldpkg = regInfo.getAsString("package");
                String oldreceiver = regInfo.getAsString("receiver");
                String oldpt = regInfo.getAsString("pt");
                long expired = regInfo.getAsLong("expired").longValue();
                if (pkg.equals(oldpkg) && receiver.equals(oldreceiver) && !TextUtils.isEmpty(oldpt) && System.currentTimeMillis() + 86400000L < expired) {
                    PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.register", "PT is effective.");
                    PushLogger.log(this.context2, "PT is still valid (system time related)");
                    PTNotificationHandler.sendSuccessBroadcast(this.context2, pkg, receiver, oldpt, String.valueOf(expired));
                    startAllService();
                    return;
                }
            } catch (Exception e) {
                PushLogger.log(this.context2, LogLevel.WARNING, "PushTicketImpl.register", "Warning (reg info with exception) : " + e);
            }
        }
        // The old row is dropped by sid, or by package when sid is null, before the fresh row
        // without pt is inserted.
        if (sid != null) {
            deleteBySid(sid);
        } else if (pkg != null) {
            deleteByPackage(pkg);
        }
        cvs = new ContentValues();
        cvs.put("sid", sid);
        cvs.put("package", pkg);
        cvs.put("receiver", receiver);
        insertRecord("registry", cvs);
        sendPtRequest(sid, true);
    }

    /**
     * Acts only with the switch on, the network up and nothing pending; every sid that
     * getOutdatedApps returns for the one-day window goes into one request as a comma-joined sid
     * parameter.
     */
    public void resendPendingTicket() {
        ArrayList<String> sids;
        if (isSwitchOn() && isNetAvailable() && !hasPending()) {
            sids = getOutdatedApps(86400000L);
            if (sids != null && !sids.isEmpty()) {
                sendPtRequest(joinStrings(sids), false);
            }
        }
    }

    /**
     * The SDAC limit check comes before the wake lock, so a limited call returns without taking
     * one.
     */
    public void sendPtRequest(String sid, boolean send_switch) {
        if (PushUtil.isSdacLimit(this.context2)) {
            PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.sendPTRequest", "SdacLimit, return.");
            return;
        }
        PushLogger.log(this.context2, "sending PT request to server");
        WakeLockManager.acquireWakeLock(this.context2, "PT_WAKE_LOCK-" + this.lockId, 30);
        String scheme = "http";
        int port;
        try {
            this.requestUrl = buildPtRequestUrl(sid);
            URI uri = new URI(this.requestUrl);
            if (uri.getScheme() != null) {
                scheme = uri.getScheme();
            }
            // A missing host falls back to localhost, and a missing port becomes 80 only for http;
            // getPort returns -1 when the URL has none.
            this.host = uri.getHost() == null ? "localhost" : uri.getHost();
            port = uri.getPort();
            if (port == -1 && scheme.equalsIgnoreCase("http")) {
                port = 80;
            }
        } catch (Exception e) {
            PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.sendPTRequest", "URI error : " + e);
            return;
        }
        PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.sendPTRequest", "init netty model");
        // Each call builds a new bootstrap with blocking socket channels on a cached thread pool,
        // and the connect attempt gives up after 20000 ms.
        this.bootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(Executors.newCachedThreadPool()));
        this.bootstrap.setOption("tcpNoDelay", Boolean.valueOf(true));
        this.bootstrap.setOption("keepAlive", Boolean.valueOf(true));
        this.bootstrap.setOption("reuseAddress", Boolean.valueOf(true));
        this.bootstrap.setOption("connectTimeoutMillis", Integer.valueOf(20000));
        this.bootstrap.setPipelineFactory(new NotificationPipelineFactory(this.context2, this, this.lockId, sid, send_switch));
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        try {
            // The default proxy counts as unset when its host is null or empty or its port is 0;
            // otherwise the socket goes to the proxy address, not to this.host.
            if (proxyHost == null || "".equals(proxyHost) || 0 == proxyPort) {
                PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.sendPTRequest", "connect to server directly !!!");
                this.connectFuture = this.bootstrap.connect(new InetSocketAddress(this.host, port));
            } else {
                InetSocketAddress isa = new InetSocketAddress(proxyHost, proxyPort);
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, isa);
                PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.sendPTRequest", "connect to server through proxy:" + isa.getHostName() + ", port:" + isa.getPort());
                this.connectFuture = this.bootstrap.connect(proxy.address());
            }
            this.connectFuture.addListener(new PtConnectListener(this));
        } catch (Exception e) {
            PushLogger.log(this.context2, LogLevel.INFO, "PushTicketImpl.sendPTRequest", "Init netty error : " + e);
        }
    }

    public String openDatabase() {
        return this.requestUrl;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * With both sid and pkg null nothing is deleted, but services still restart.
     */
    public void unregister(String sid, String pkg) {
        if (sid != null) {
            deleteBySid(sid);
        } else if (pkg != null) {
            deleteByPackage(pkg);
        }
        startAllService();
    }
}
