/*
 * Implements the command hook for the poll service. Each accepted command is mapped to calls on a
 * new PollController that wraps the impl's shared poll controller. Online and switch-on prepare
 * the controller and refresh its config before acting, and switch-off stops everything after
 * switching off. Alarm commands pass their request code to expire. Runtime errors are logged so
 * that the engine thread keeps running.
 */
package com.lenovo.lsf.push.service;

import com.lenovo.lsf.push.control.PollController;
import com.lenovo.lsf.push.log.LogUtil;
import com.lenovo.lsf.push.stat.PushDataReportImpl;

import java.util.concurrent.BlockingQueue;

public final class PollCommandEngine extends CommandEngine {

    public PollCommandEngine(PushServiceImpl impl, BlockingQueue<ServiceCommand> queue) {
        super("PollCommandEngine", impl, queue);
    }

    @Override
    public final void handleCommand(ServiceCommand command) {
        String action = command.getAction();
        int requestCode = command.getCode();
        PushService context = impl.getService();
        LogUtil.debug(context, "PollCommandEngine", "action=" + action + ", code=" + requestCode);
        // A fresh wrapper is built for each command, while the shared controller from impl carries
        // state between commands.
        PollController controller = new PollController(context, impl.getPollController());
        try {
            if (action.equals("com.lenovo.lsf.intent.ONLINE_SERVICE")) {
                // prepare and refreshConfig run before onOnline, so going online acts on
                // up-to-date settings.
                controller.prepare();
                controller.refreshConfig();
                controller.onOnline();
            }
            else if (action.equals("com.lenovo.lsf.intent.OFFLINE_SERVICE")) {
                controller.onOffline();
            }
            else if (action.equals("com.lenovo.lsf.intent.SWITCH_ON_SERVICE")) {
                // Switching on saves the switch, then starts every poll client right away.
                controller.prepare();
                controller.refreshConfig();
                controller.switchOn();
                controller.startAll();
            }
            else if (action.equals("com.lenovo.lsf.intent.SWITCH_OFF_SERVICE")) {
                controller.switchOff();
                controller.stopAll();
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.both.START_ALL_SERVICE")) {
                controller.startAll();
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.START_ALL_SERVICE")) {
                controller.startAll();
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE")) {
                controller.stopAll();
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.ALARM_TIMER_SERVICE")) {
                // The request code of the alarm command tells expire which timer fired.
                controller.expire(requestCode);
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.UDP_AVAILABLE_SERVICE")) {
                controller.onUdpAvailable();
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.UDP_UNAVAILABLE_SERVICE")) {
                controller.onUdpUnavailable();
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.DAY_POLL_FLAG_CLEAN")) {
                controller.cleanDayPollFlag();
            }
            else if (action.equals("com.lenovo.lsf.intent.internal.DAY_DATA_REPORT")) {
                // The daily report check goes to the report singleton, not to the poll controller.
                PushDataReportImpl.getInstance(context).checkReportData();
            }
        } catch (RuntimeException e) {
            // Catching here keeps a failing command from reaching CommandEngine.run, whose catch
            // would end the thread.
            LogUtil.error(context, "PollCommandEngine", "error=" + e);
        }
    }

}
