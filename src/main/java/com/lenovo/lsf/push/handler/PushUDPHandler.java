/*
 * Handles decoded UDP packets from the push server. Each packet is dispatched by type: a TTL init
 * ack confirms or fails the session, and TTL tries, null messages and message batches are
 * acknowledged back to the sender. Parsed messages are forwarded upstream as a PushMessageEvent.
 * Availability is reported by starting service intents. On idle, exception or a failed init ack,
 * the channel is torn down. A retry alarm is then scheduled, or after more than five failures the
 * handler falls back to the other services. A wake lock is taken before each ack write and
 * released on write completion, idle or exception. The engine's fail count, running and
 * initialized flags are shared state, as are the static defaultTtl, BaseIntervalSeconds and
 * needReinit.
 */
package com.lenovo.lsf.push.handler;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.net.proto.MessageAck;
import com.lenovo.lsf.push.net.proto.PacketType;
import com.lenovo.lsf.push.net.proto.PushMessageBody;
import com.lenovo.lsf.push.net.proto.PushMessageItem;
import com.lenovo.lsf.push.net.proto.PushUdpPacket;
import com.lenovo.lsf.push.net.proto.TtlInitAck;
import com.lenovo.lsf.push.net.proto.TtlTryAck;
import com.lenovo.lsf.push.net.proto.TtlTryMessage;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.PushMessageUdpImpl;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.service.UdpIntervalTuningManager;
import com.lenovo.lsf.push.util.PushUtil;
import com.lenovo.lsf.push.util.WakeLockManager;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class PushUDPHandler extends IdleStateAwareChannelHandler {
    /**
     * Used for logging, wake locks and starting service intents.
     */
    Context context;
    /**
     * Engine whose fail count, running and initialized flags, alarm timer factory, TTL tracker and
     * wake lock helper this handler reads and changes.
     */
    private PushMessageUdpImpl udpEngine;

    public PushUDPHandler(Context context, PushMessageUdpImpl udpEngine) {
        this.context = context;
        this.udpEngine = udpEngine;
    }

    /**
     * Starts STOP_ALL_SERVICE for this package when PushUtil.isSdacLimit reports a limit, and
     * otherwise does nothing. It is called after the null-message and message acks are queued.
     */
    private void checkStopAll() {
        if (PushUtil.isSdacLimit(context)) {
            // Limit, Stop all Service
            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.checkStopAll", "SDAC limit : close UDP channel.");
            Intent udpStopIntent = PushService.createIntent(context,
                    "com.lenovo.lsf.intent.internal.udp.STOP_ALL_SERVICE");
            udpStopIntent = PackageIntentHelper.addPackageName(context,
                    udpStopIntent);
            context.startService(udpStopIntent);
        }
    }

    /**
     * Copies sid, msgId and body of each item into a new PollMessage, keeping item order. A null
     * or empty item list gives an empty list, never null.
     */
    public ArrayList<PollMessage> parseMessage(PushMessageBody body) {
        ArrayList<PollMessage> messages = new ArrayList<PollMessage>();
        List<PushMessageItem> list = body.getItems();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PushMessageItem t = list.get(i);
                PollMessage msg = new PollMessage();
                msg.sid = t.getSid();
                msg.msgId = t.getMsgId();
                msg.body = t.getBody();
                PushLogger.log(context, LogLevel.INFO,
                        "PushUDPHandler.parseMessage", "sid:" + msg.sid
                                + " msgid:" + msg.msgId);
                messages.add(msg);
            }
        }
        return messages;
    }

    /**
     * Sent on a successful init ack and on every TTL try, null message and message packet, so the
     * service receives repeated availability notices.
     */
    public void notifyUdpAvailable() {
        PushLogger.log(context, "Engine U: is running");
        PushLogger.log(context, LogLevel.INFO,
                "PushUDPHandler.udpAvailable",
                "ACTION_INTERNAL_UDP_AVAILABLE");
        Intent udpIntent = PushService.createIntent(context,
                "com.lenovo.lsf.intent.internal.UDP_AVAILABLE_SERVICE");
        udpIntent = PackageIntentHelper.addPackageName(context,
                udpIntent);
        context.startService(udpIntent);
    }

    /**
     * When isTimeout is true, the fail count goes up by one; every caller here passes true. The
     * method then stops the alarm timer, marks the engine as not running, and closes the channel.
     * A count of at most 5 schedules a retry, and anything higher gives up on UDP. Example: with
     * the count at 5, a timeout makes it 6, which takes the fallback branch.
     */
    public void reconnect(ChannelHandlerContext ctx, boolean isTimeout) {
        PushLogger.log(context, "Engine U: is reconnecting");
        if (isTimeout) {
            udpEngine.setFailCount(udpEngine.getFailCount() + 1);
            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.reInitTTl", "FailCount="
                            + udpEngine.getFailCount() + ", MaxFailCount=5");
        }
        // The alarm timer is destroyed before the channel closes, so no scheduled TTL work runs
        // against the closing channel.
        udpEngine.getAlarmTimerFactory().destroyAlarmManagerTimer(context);
        udpEngine.setRunning(false);
        Channel channel = ctx.getChannel();
        channel.close();
        // Wait until the channel has closed.
        channel.getCloseFuture().awaitUninterruptibly();

        if (udpEngine.getFailCount() <= 5) {

            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.reInitTTL",
                    "udpInit fail and begin to retry !!!");
            PushLogger.logMessage(context, "PushUDPHandler.reInitTTL",
                    "Engine U: retry, count= " + udpEngine.getFailCount());
            // The current fail count is passed so the retry alarm can depend on how many attempts
            // have failed.
            udpEngine.getWakeLockHelper().setUdpRetryAlarm(context, udpEngine.getFailCount());
        } else {
            // Report the UDP channel as unavailable
            Intent tryNoAvailableIntent = PushService.createIntent(
                    context,
                    "com.lenovo.lsf.intent.internal.UDP_UNAVAILABLE_SERVICE");
            tryNoAvailableIntent = PackageIntentHelper.addPackageName(
                    context, tryNoAvailableIntent);
            context.startService(tryNoAvailableIntent);
            // Start the other services
            Intent intervalIntent = PushService.createIntent(context,
                    "com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
            intervalIntent = PackageIntentHelper.addPackageName(context,
                    intervalIntent);
            context.startService(intervalIntent);
            // Stop the UDP services
            Intent udpStopIntent = PushService.createIntent(context,
                    "com.lenovo.lsf.intent.internal.udp.STOP_ALL_SERVICE");
            udpStopIntent = PackageIntentHelper.addPackageName(context,
                    udpStopIntent);
            context.startService(udpStopIntent);
        }
    }

    @Override
    public void channelIdle(final ChannelHandlerContext ctx, IdleStateEvent e) {
        PushLogger.log(context, LogLevel.INFO,
                "PushUDPHandler.channelIdle",
                "UDP ttl=" + PushMessageUdpImpl.defaultTtl);
        WakeLockManager.releaseWakeLock(context,
                "PUSH_UDP_WAKE_LOCK");
        reconnect(ctx, true);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        PushLogger.log(context, LogLevel.INFO,
                "PushUDPHandler.exceptionCaught", "ExceptionEvent : " + e);
        WakeLockManager.releaseWakeLock(context,
                "PUSH_UDP_WAKE_LOCK");
        reconnect(ctx, true);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        PushUdpPacket packet = (PushUdpPacket) e.getMessage();

        if (packet == null) {
            return;
        }

        PacketType type = packet.getType();

        if (type.equals(PacketType.TTL_INIT_ACK)) {
            TtlInitAck init = packet.getTtlInitAck();

            // Status 0 means the session was accepted. A missing ack or any other status sets
            // PushTicketImpl.needReinit and reconnects as a failure.
            if (init != null && init.getStatus() == 0) {
                PushLogger.log(context, "Engine U: is connected");
                notifyUdpAvailable();
            } else {
                PushTicketImpl.needReinit = true;
                reconnect(ctx, true);
            }
        } else if (type.equals(PacketType.TTL_TRY)) {
            // notify engine is available
            notifyUdpAvailable();

            TtlTryMessage ttlTry = packet.getTtlTry();
            // The TTL is stored in a static field, so it is shared by every engine and handler in
            // the process.
            PushMessageUdpImpl.defaultTtl = ttlTry.getTtl();
            int period = ttlTry.getPeriod();
            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.messageReceived", "receive ttl=" + PushMessageUdpImpl.defaultTtl + ", period=" + period);

            // This runs only for the first TTL try after initialization. There, a positive period
            // replaces the base tuning interval, the alarm timer is reset for this channel, and
            // the database is opened. Later tries skip the block because the initialized flag is
            // set.
            if (!udpEngine.isInitialized()) {
                if (period > 0) {
                    UdpIntervalTuningManager.BaseIntervalSeconds = period;
                }
                udpEngine.getTtlTracker().resetAlarmTimer(context, ctx,
                        udpEngine.getAlarmTimerFactory());
                udpEngine.openDatabase();
                udpEngine.setInitialized(true);

            }
            PushLogger.logMessage(context, "PushUDPHandler.messageReceived", "Engine U: ttl" + ttlTry.getTtl());

            // The ack echoes the received TTL, and the packet reuses the incoming id so the server
            // can match the reply.
            TtlTryAck ack = TtlTryAck.newBuilder().setTtl(ttlTry.getTtl())
                    .build();

            PushUdpPacket udpAck = PushUdpPacket.newBuilder()
                    .setId(packet.getId()).setType(PacketType.TTL_TRY_ACK)
                    .setVersion(1).setTtlTryAck(ack)
                    .build();
            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.messageReceived",
                    "send ttl try ack : " + ack.getTtl());
            // Held from here until writeComplete fires. If the write never completes, a later idle
            // or exception releases it instead.
            WakeLockManager.acquireWakeLock(context,
                    "PUSH_UDP_WAKE_LOCK", 30);
            // The reply goes to the datagram's sender address rather than a fixed server address.
            e.getChannel().write(udpAck, e.getRemoteAddress());
        } else if (type.equals(PacketType.MESSAGE_NULL)) {
            // notify engine is available
            notifyUdpAvailable();

            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.messageReceived",
                    "receive msg null : " + packet.getBody());
            // A null-message ack carries only the id, type and version, with no body.
            PushUdpPacket udpAck = PushUdpPacket.newBuilder()
                    .setId(packet.getId())
                    .setType(PacketType.MESSAGE_NULL_ACK)
                    .setVersion(1).build();
            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.messageReceived",
                    "send msg null : " + udpAck.getBody());
            WakeLockManager.acquireWakeLock(context,
                    "PUSH_UDP_WAKE_LOCK", 30);
            e.getChannel().write(udpAck, e.getRemoteAddress());
            checkStopAll();
        } else if (type.equals(PacketType.MESSAGE)) {
            // notify engine is available
            notifyUdpAvailable();

            PushMessageBody body = packet.getBody();
            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.messageReceived", "receive msg ackId:"
                            + body.getAckId());
            String ackId = body.getAckId();
            ArrayList<PollMessage> messages = parseMessage(packet
                    .getBody());
            // Messages are forwarded to the next upstream handler only when there is an ackId and
            // at least one parsed item. The ack below is sent either way.
            if (ackId != null && !messages.isEmpty()) {
                PushMessageEvent pe = new PushMessageEvent(ctx.getChannel(),
                        packet, ctx.getChannel().getRemoteAddress());
                pe.setMessages(messages);
                pe.setAck(ackId);
                ctx.sendUpstream(pe);

            }
            // This reads the ackId again from the packet body. An empty batch is still
            // acknowledged.
            MessageAck msgAck = MessageAck.newBuilder()
                    .setAckId(packet.getBody().getAckId()).build();

            PushUdpPacket udpAck = PushUdpPacket.newBuilder()
                    .setId(packet.getId()).setType(PacketType.MESSAGE_ACK)
                    .setVersion(1)
                    .setMessageAck(msgAck).build();
            PushLogger.log(context, LogLevel.INFO,
                    "PushUDPHandler.messageReceived",
                    "send msg ackId:" + msgAck.getAckId());
            WakeLockManager.acquireWakeLock(context,
                    "PUSH_UDP_WAKE_LOCK", 30);
            e.getChannel().write(udpAck, e.getRemoteAddress());

            // The stop check runs after the ack write is queued, so a limit does not prevent this
            // reply from being sent.
            checkStopAll();
        }

    }

    @Override
    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
        WakeLockManager.releaseWakeLock(context,
                "PUSH_UDP_WAKE_LOCK");
        super.writeComplete(ctx, e);
    }

}
