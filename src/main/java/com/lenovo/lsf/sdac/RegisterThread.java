package com.lenovo.lsf.sdac;

import android.content.Context;

import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.Engine;

public class RegisterThread extends Engine {

    private Context context;

    /**
     * Holds the application context so the thread does not pin a shorter-lived one.
     */
    public RegisterThread(String name, Context context) {
        super(name);
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        // state is 1 while running, 3 once finished
        this.state = 1;
        PushLogger.log(context, LogLevel.INFO, "sdac", "sdac register thread run");
        try {
            RegisterData data = RegisterDataFactory.getInstance().createRegisterData(context);
            // An empty device id means no attempt is made. The finally block still marks the state
            // as finished.
            if (data.getDeviceId() == null || data.getDeviceId().length() == 0) {
                return;
            }
            for (int i = 1; i <= 3; i++) {

                // register old server
                ServerRegistrar oldServerRegistrar = new ServerRegistrar(context);
                oldServerRegistrar.register(data);

                // register new server
                if ("false".equalsIgnoreCase("false")) {
                    SdacRegistrar plusRegistrar = new SdacRegistrar(context);
                    plusRegistrar.register(data, i);
                } else {
                    if (!PushRegistrar.isPushRegistered(context)) {
                        PushRegistrar pushRegistrar = new PushRegistrar(context);
                        pushRegistrar.register(data);
                    }
                }

                if (SdacManager.isAllRegistered(context)) {
                    PushLogger.log(context, LogLevel.INFO, "sdac", "sdac all register,call runMemorySavedChecker");
                    PushApplication.startMemoryChecker(context);
                    return;
                } else if (i != 3) {
                    int seconds = 10;
                    long millis = (long) ((seconds * 1000) * Math.pow(2, i - 1));
                    PushLogger.log(context, LogLevel.INFO, "sdac", "sdac register failed! retry after "
                            + millis + "ms.");
                    // An interrupt during the wait lands in the catch block and ends the thread.
                    Thread.sleep(millis);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PushLogger.log(context, LogLevel.INFO, "sdac", "sdac register thread end.");
            this.state = 3;
        }
    }

}
