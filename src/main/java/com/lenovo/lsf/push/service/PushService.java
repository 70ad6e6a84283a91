/*
 * Hosts the push engine as a long-lived service. A PushServiceImpl is built once, on first need,
 * and returned as the binder. Start commands whose "packageName" extra matches this app are
 * forwarded to the engine while a wake lock is held. When the service is destroyed it asks to be
 * started again, and onStartCommand returns START_STICKY so the system recreates it after a kill.
 */
package com.lenovo.lsf.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.stat.StatisticsDataImpl;
import com.lenovo.lsf.push.util.AppUtil2;
import com.lenovo.lsf.push.util.WakeLockManager;

public class PushService extends Service {

    /**
     * Never assigned after its initial false in this class, so isRunning returns false and every
     * onDestroy requests a restart.
     */
    private boolean running = false;

    private PushServiceImpl engine;

    public static Intent createIntent(Context context, String action) {
        // Inside the device package the intent names this service explicitly; in any other package
        // only the action is set and the system resolves the target.
        if (AppUtil2.isLsfDevicePackage(context)) {
            return new Intent(action, null, context, PushService.class);
        } else {
            return new Intent(action);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The first call builds the engine, sends START_ALL_SERVICE with request code -1, checks the
     * device version and schedules the day-poll-flag clean alarm; its condition is constantly
     * true. Later calls return the same instance. onCreate calls this method, so the engine
     * already exists when onStartCommand or onBind uses it.
     */
    public PushServiceImpl getEngine() {
        if (engine == null) {
            engine = new PushServiceImpl(this, this);
            try {
                engine.sendCommand("com.lenovo.lsf.intent.internal.both.START_ALL_SERVICE", -1);
            } catch (Exception e) {
                PushLogger.log(this, LogLevel.ERROR, "PushService.getInstance", "Error = "+e);
            }
            StatisticsDataImpl.getInstance().checkDeviceVer(this);
            if ("false".equalsIgnoreCase("false")) {
                DayPollFlagCleanAlarm.setDayPollFlagCleanAlarm(
                        this, 0L, 5000L);
            }
        }
        return engine;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getEngine();
    }

    @Override
    public void onCreate() {
        int pid = Process.myPid();
        PushLogger.log(this, LogLevel.INFO, "PushService.onCreate", "process pid=" + pid);
        getEngine();
    }

    @Override
    public void onDestroy() {
        PushLogger.log(this, LogLevel.INFO, "PushService.onDestroy", "Push Service onDestroy");        
        if (!isRunning()) {
            PushLogger.log(this, LogLevel.INFO, "PushService.onDestroy", "unexpected destoryed, begin to restart !!!");
            Intent startPush = PushService.createIntent(this, "com.lenovo.lsf.intent.internal.both.START_ALL_SERVICE");
            startService(PackageIntentHelper.addPackageName(this, startPush));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent == null) {
                PushLogger.log(this, LogLevel.INFO, "PushService.onStartCommand", "intent is null");
            } else {
                if (intent.getAction() == null) {
                    PushLogger.log(this, LogLevel.INFO, "PushService.onStartCommand", "action is null");
                } else {
                    String action = intent.getAction();
                    String invokerPackageName = intent.getStringExtra("packageName");
                    String currentPackageName = getPackageName();
                    // Only commands stamped with this app's package reach the engine. The finally
                    // block releases the wake lock for every intent, including rejected or failing
                    // ones.
                    if (currentPackageName.equals(invokerPackageName)){
                        WakeLockManager.acquireWakeLock(this, "PUSH_SERVICE_WAKE_LOCK", 30);
                        PushLogger.log(this, LogLevel.INFO, "PushService.onStartCommand", "pkg=" + currentPackageName + ", action=" + action);
                        // PUSH_TYPE_CONTROL passes its "pushType" string to sendAction. Every
                        // other action goes to sendCommand with its "requestCode" extra, which
                        // defaults to -1.
                        if (action.equals("com.lenovo.lsf.intent.PUSH_TYPE_CONTROL")) {
                            String pushType = intent.getStringExtra("pushType");
                            engine.sendAction(pushType);
                        } else {
                            int requestCode = intent.getIntExtra("requestCode", -1);
                            engine.sendCommand(action, requestCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            PushLogger.log(this, LogLevel.ERROR, "PushService.onStartCommand", "Exception:" + e);
        } finally {
            WakeLockManager.releaseWakeLock(this, "PUSH_SERVICE_WAKE_LOCK");
        }
        // The condition is constantly false, so START_STICKY is returned. A recreated service then
        // gets a null intent, which the first branch above only logs.
        if ("true".equalsIgnoreCase("")) {
            PushLogger.log(this, LogLevel.INFO, "PushService.onStartCommand", "need exit,return START_NOT_STICKY");
            return Service.START_NOT_STICKY;
        } else {
            return Service.START_STICKY;
        }
    }
}
