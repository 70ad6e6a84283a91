package com.lenovo.lsf.sdac;

import android.content.Context;

import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.Engine;

import java.util.concurrent.atomic.AtomicInteger;

public class RegisterManager implements SdacHandler {

    private Context context;
    private static RegisterManager instance = null;
    private static RegisterThread registerThread = null;
    /**
     * Thread-name suffixes run from 1 to 256, then restart at 1.
     */
    private static AtomicInteger sequence = new AtomicInteger(1);
    private static int registerCount = 0;

    private RegisterManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept.
     */
    public synchronized static RegisterManager getInstance(Context context) {
        if (instance == null) {
            instance = new RegisterManager(context);
        }
        return instance;
    }

    public static int nextSequenceNumber() {
        int number = sequence.getAndIncrement();
        if (number > 256) {
            sequence = new AtomicInteger(1);
            number = 1;
        }
        return number;
    }

    @Override
    public void trigger() {
        // In CTA mode no registration thread is ever started.
        if (PushApplication.isCTA(context)) {
            PushLogger.log(context, LogLevel.INFO, "sdac", "CTA limit : stop all.");
            return;
        }

        synchronized (this) {
            // A new thread is only started when none exists or the previous one is not ready.
            // registerCount is static and never reset, so at most 6 threads start per process.
            if (registerThread == null || !registerThread.isReady()) {
                if (registerCount < 6) {
                    registerThread = new RegisterThread("SdacRegisterheckThread-" + nextSequenceNumber(),
                            context);

                    PushLogger.log(context, LogLevel.INFO, "sdac", "SDACRegisterThread："
                            + registerThread.getName());

                    registerThread.startEngine();
                    Engine.waitForStateChange(registerThread);
                    registerCount += 1;
                }
            }
        }

    }

}
