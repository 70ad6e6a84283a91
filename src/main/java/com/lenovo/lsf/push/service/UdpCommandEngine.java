package com.lenovo.lsf.push.service;

import com.lenovo.lsf.push.control.PollController;
import com.lenovo.lsf.push.log.LogUtil;

import java.util.concurrent.BlockingQueue;

/** The UDP engine's worker: the udp.* actions and the connectivity actions, like PollCommandEngine. */
public final class UdpCommandEngine extends CommandEngine {

    public UdpCommandEngine(PushServiceImpl impl, BlockingQueue<ServiceCommand> queue) {
        super("UdpCommandEngine", impl, queue);
    }

    @Override
    public final void handleCommand(ServiceCommand command) {
        String action = command.getAction();
        int requestCode = command.getCode();
        PushService context = impl.getService();
        LogUtil.debug(context, "UdpCommandEngine", "action=" + action + ", code=" + requestCode);
        PollController controller = new PollController(context, impl.getUdpController());
        try {
            if (action.equals("com.lenovo.lsf.intent.ONLINE_SERVICE")) {
                controller.prepare();
                controller.onOnline();
            } else if (action.equals("com.lenovo.lsf.intent.OFFLINE_SERVICE")) {
                controller.onOffline();
            } else if (action.equals("com.lenovo.lsf.intent.SWITCH_ON_SERVICE")) {
                controller.switchOn();
                controller.startAll();
            } else if (action.equals("com.lenovo.lsf.intent.SWITCH_OFF_SERVICE")) {
                controller.switchOff();
                controller.stopAll();
            } else if (action.equals("com.lenovo.lsf.intent.internal.both.START_ALL_SERVICE")
                    || action.equals("com.lenovo.lsf.intent.internal.udp.START_ALL_SERVICE")) {
                controller.startAll();
            } else if (action.equals("com.lenovo.lsf.intent.internal.udp.STOP_ALL_SERVICE")) {
                controller.stopAll();
            } else if (action.equals("com.lenovo.lsf.intent.internal.udp.ALARM_TIMER_SERVICE")) {
                controller.onTtlExpired(requestCode);
            }
        } catch (RuntimeException e) {
            LogUtil.error(context, "UdpCommandEngine", "error=" + e);
        }
    }
}
