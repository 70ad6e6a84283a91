/*
 * Handles the end of a poll connection attempt. When the attempt fails, it destroys the engine's
 * alarm timer and clears the running flag so a later start can connect again. It then closes the
 * channel, waits for the close, and releases the poll wake lock taken in
 * PushMessagePollImpl.startConnecting.
 */
package com.lenovo.lsf.push.service;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.WakeLockManager;

class ConnectFailureListener implements ChannelFutureListener
{
    
    final PushMessagePollImpl owner;
    
    /**
     * Create a new instance of ConnectFailureListener.
     * 
     * @param p poll engine
     */
    ConnectFailureListener(PushMessagePollImpl p)
    {
        owner = p;
    }
    
    @Override
    public void operationComplete(ChannelFuture future)
    {
        // A null future or a successful connect is ignored here.
        if (future != null && !future.isSuccess())
        {
            owner.timerFactory.destroyAlarmManagerTimer(owner.context3);
            owner.setRunning(false);
            Channel channel = future.getChannel();
            if (channel != null)
            {
                channel.close();
                // Blocks until the socket is closed, so the wake lock is released only after the
                // channel is gone.
                channel.getCloseFuture().awaitUninterruptibly();
            }
            
            PushLogger
                    .log(owner.context3, LogLevel.INFO,
                            "PushMessagePollImpl.sendPollRequest",
                            "connect fail begin to release wake lock!!!");
            WakeLockManager.releaseWakeLock(owner.context3, "POLL_WAKE_LOCK");
        }
    }
    
}
