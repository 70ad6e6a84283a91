/*
 * Cleans up after a failed ticket-server connect: closes the channel, waits for the close, logs,
 * and releases the wake lock that PushTicketImpl.sendPtRequest took; a successful connect is not
 * handled here.
 */
package com.lenovo.lsf.push.service;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.WakeLockManager;

class PtConnectListener implements ChannelFutureListener {
    final PushTicketImpl owner;

    PtConnectListener(PushTicketImpl pushTicketImpl) {
        owner = pushTicketImpl;
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        if (!future.isSuccess()) {
            Channel ch = future.getChannel();
            ch.close();
            ch.getCloseFuture().awaitUninterruptibly();
            PushLogger.log(owner.context2, LogLevel.INFO, "PushTicketImpl.sendPTRequest", "connect fail begin to release wake lock!!!");
            PushLogger.log(owner.context2, "fail to request PT");
            // The tag is built exactly as at acquire time in sendPtRequest, from the owner's
            // lockId.
            WakeLockManager.releaseWakeLock(owner.context2, "PT_WAKE_LOCK-" + owner.lockId);
        }
    }
}
