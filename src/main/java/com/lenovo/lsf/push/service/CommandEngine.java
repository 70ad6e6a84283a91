/*
 * Runs a thread that takes service commands one at a time from a blocking queue and hands them to
 * the handleCommand hook. Poll-type actions (online, switch-on and any START_ALL action) first
 * reschedule the alarm. They are then throttled to one per 60 seconds and dropped when no app is
 * registered and background data or single-poll mode forbids polling. Last comes a network check.
 * Any other action is always passed on. A one-second sleep after each command limits the rate. A
 * RuntimeException or an interrupt ends the loop for good.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.lsf.push.control.AlarmUtil;
import com.lenovo.lsf.push.log.LogUtil;
import com.lenovo.lsf.push.util.AppIdUtil;
import com.lenovo.lsf.push.util.AppInfoUtil;
import com.lenovo.lsf.push.util.DataLimitChecker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class CommandEngine extends Thread {

    /**
     * The initializer is replaced by the queue given to the constructor, so the thread drains a
     * queue that the caller shares.
     */
    BlockingQueue<ServiceCommand> queue = new LinkedBlockingQueue<ServiceCommand>();
    PushServiceImpl impl;
    /**
     * This holds the last non-empty network type. A change from it triggers the PT update and the
     * message check once.
     */
    private String lastNetwork = "";
    /**
     * This is elapsed realtime in milliseconds since boot. Starting at 0 lets the first poll
     * through once the device has been up for more than 60 seconds.
     */
    private long lastPollTime = 0;
    private String name;

    public CommandEngine(String name, PushServiceImpl impl, BlockingQueue<ServiceCommand> queue) {
        super();
        this.impl = impl;
        this.queue = queue;
        this.name = name;
    }

    /**
     * Returns true only when a network type is present (after one 10-second retry) and the data
     * limit has not been reached. An interrupt during the first sleep returns false. As a side
     * effect, a network change starts the PT update service, broadcasts a check-only test message
     * and waits 3 seconds.
     */
    private boolean checkNetwork(Context context) {
        boolean result = false;
        try {
            String network = DataLimitChecker.getNetworkType(context);
            if (TextUtils.isEmpty(network)) {
                LogUtil.debug(context, name, "Sleep 10 seconds when network is empty");
                Thread.sleep(1000 * 10L);
                network = DataLimitChecker.getNetworkType(context);
            }
            if (TextUtils.isEmpty(network)) {
                LogUtil.debug(context, name, "Network is empty : stop");
                result = false;
            }
            else {
                boolean reachLimitation = DataLimitChecker.isReachLimit(context);
                if (reachLimitation) {
                    result = false;
                }
                else {
                    result = true;
                    try {
                        // The stored type is updated before the intents are sent, so a failure
                        // below still keeps the same network from repeating the check.
                        if (!network.equals(lastNetwork)) {
                            lastNetwork = network;
                            LogUtil.debug(context, name, "Network is changed, check PT and MSG.");
                            Intent ptIntent = AppInfoUtil.getServiceIntent(context,
                                    "com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE");
                            context.startService(ptIntent);
                            Intent msgIntent = new Intent("com.lenovo.lsf.intent.PUSH_TEST_MESSAGE");
                            msgIntent.putExtra("check", true);
                            msgIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            context.sendBroadcast(msgIntent);
                            // 再等3秒
                            Thread.sleep(1000 * 3);
                        }
                    } catch (InterruptedException e) {

                    }
                }
            }
        } catch (InterruptedException e) {
        }
        return result;
    }

    /**
     * This is a no-op in the base class. Subclasses override it to act on commands that pass the
     * checks in run.
     */
    public void handleCommand(ServiceCommand command) {

    }

    @Override
    public void run() {
        PushService context = impl.getService();
        try {
            while (true) {
                ServiceCommand command = queue.take();
                String action = command.getAction();
                // The service is fetched again for each command, because the impl may have a
                // different service instance by then.
                context = impl.getService();
                boolean isPollAction = false;
                if (action.equals("com.lenovo.lsf.intent.ONLINE_SERVICE")
                        || action.contains("START_ALL")) {
                    isPollAction = true;
                }
                else if (action.equals("com.lenovo.lsf.intent.SWITCH_ON_SERVICE")) {
                    DataLimitChecker.setSwitch(context, true);
                    isPollAction = true;
                }

                // Non-poll actions keep this true and skip every check, so offline, stop, alarm
                // and UDP commands always reach handleCommand.
                boolean isNeedPoll = true;
                if (isPollAction) {
                    isNeedPoll = false;
                    AlarmUtil.scheduleAlarm(context);
                    // 判断是否需要超过间隔才轮询
                    long currentPollTime = SystemClock.elapsedRealtime();
                    // Example: the last poll at 60000 ms and the current time at 130000 ms give
                    // (130000-60000)/1000 = 70 seconds, which is over 60, so the poll goes ahead.
                    // A gap of exactly 60 seconds is still ignored.
                    long timeDiff = (currentPollTime - lastPollTime) / 1000L;
                    LogUtil.debug(context, name, "interval seconds=" + 60 + ", timeDiff=" + timeDiff);
                    if (timeDiff > 60 ) {
                        isNeedPoll = true;
                        // The timestamp moves forward before the app-empty and network checks, so
                        // a poll rejected by those checks still starts a new 60-second window.
                        lastPollTime = currentPollTime;
                    }
                    else {
                        LogUtil.debug(context, name, "Ignore the short poll interval.");
                    }
                    if (isNeedPoll) {
                        // 判断如果只是已经注册但没有消息，如果回不到后台数据。
                        boolean appEmpty = AppIdUtil.isAppEmpty(context);
                        if (appEmpty) {
                            boolean cbg = DataLimitChecker.canBackgroundData(context);
                            if (!cbg) {
                                isNeedPoll = false;
                                LogUtil.debug(context, name, "AppEmpty and NoBackgroundData");
                            }
                            else {
                                long interval = DataLimitChecker.getSinglePollInterval(context);
                                // Any positive single-poll interval turns off this poll, but only
                                // when no app is registered.
                                if (interval > 0) {
                                    isNeedPoll = false;
                                    LogUtil.record(context, "keyPushLog",
                                            "push service stops because of single-poll mode");
                                }
                            }
                        }
                        if (isNeedPoll) {
                            isNeedPoll = checkNetwork(context);
                        }
                    }
                }
                if (isNeedPoll) {
                    handleCommand(command);
                }
                // 轮询不能太快。
                Thread.sleep(1000);
            }
        } catch (RuntimeException e) {
            LogUtil.error(context, name + ".run", e.toString());
        } catch (InterruptedException e) {
            LogUtil.error(context, name + ".run", e.toString());
        }
    }

}
