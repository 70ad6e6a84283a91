/*
 * Runs when a PushMessageUdpImpl's TTL init write completes. On failure it destroys the owner's
 * alarm timer, clears its running flag, closes the channel and waits for the close, then releases
 * the "PUSH_UDP_WAKE_LOCK" wake lock that connect() acquired. A successful write leaves all of
 * this untouched, so the wake lock is not released here on success.
 */
package com.lenovo.lsf.push.service;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.WakeLockManager;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

class ConnectFailureListener2 implements ChannelFutureListener {
	final PushMessageUdpImpl owner;

	ConnectFailureListener2(PushMessageUdpImpl udpImpl) {
		owner = udpImpl;
	}

	@Override
	public void operationComplete(ChannelFuture future) {
		if (!future.isSuccess()) {

			owner.getAlarmTimerFactory().destroyAlarmManagerTimer(owner.context4);

			 owner.setRunning(false);
			Channel channel = future.getChannel();
			if (channel != null) {
				channel.close();
				channel.getCloseFuture().awaitUninterruptibly();
			}

			PushLogger.log(owner.context4, LogLevel.INFO, "PushMessageUDPImpl.sendTTLInitRequest",
					"connect fail");

			// Release the wake lock to sleep
			WakeLockManager.releaseWakeLock(owner.context4, "PUSH_UDP_WAKE_LOCK");
		}
	}

}
