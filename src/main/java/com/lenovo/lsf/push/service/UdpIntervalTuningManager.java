/*
 * Replaces the pipeline's idle-state handler named UDPTimeout with one driven by a freshly created
 * AlarmManagerTimer, restarting its all-idle countdown; resetAlarmTimer just delegates to the
 * synchronized recreateAlarmTimer.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.AlarmManagerTimer;
import org.jboss.netty.util.AlarmManagerTimerFactory;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

public class UdpIntervalTuningManager {

    /**
     * Seconds; the new handler's all-idle timeout is this plus 30, which is 630 by default, with
     * the read and write idle checks off.
     */
    public static int BaseIntervalSeconds = 600; //10 minutes


    /*
      * the method to reset the idle state in the pipeline
      */
    public void resetAlarmTimer(final Context context, final ChannelHandlerContext ctx, final AlarmManagerTimerFactory alarmManagerTimerFactory) {
        recreateAlarmTimer(context, ctx, alarmManagerTimerFactory);
    }

    /*
     * recreate the AlarmManagerTimer and set the new idle timer into the pipeline
     */
    synchronized public void recreateAlarmTimer(final Context context, final ChannelHandlerContext ctx, final AlarmManagerTimerFactory alarmManagerTimerFactory) {
        PushLogger.log(context, LogLevel.INFO, "PushUDPIntervalTunningManager.updateAlarmTimer", "recreate alarm timer and reset pipeline !!!");
        // The old timer is destroyed before the new one is made, and replace fails if the pipeline
        // has no UDPTimeout handler.
        alarmManagerTimerFactory.destroyAlarmManagerTimer(context);
        AlarmManagerTimer alarmTimer = alarmManagerTimerFactory.getNewAlarmManagerTimer(context);
        ctx.getPipeline().replace("UDPTimeout", "UDPTimeout",
                new IdleStateHandler(alarmTimer, 0, 0, BaseIntervalSeconds + 30));
    }
}
