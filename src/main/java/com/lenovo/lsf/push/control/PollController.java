package com.lenovo.lsf.push.control;

import android.content.Context;

import com.lenovo.lsf.push.service.PushEngine;

/** The command engines' view of one push engine: service actions in engine steps. */
public class PollController {
    private final Context context;
    private final PushEngine engine;

    public PollController(Context context, PushEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    /** Clears the engine's failure count. */
    public void prepare() {
        engine.openDatabase();
    }

    public void refreshConfig() {
        engine.resetDayPollCount();
    }

    public void onOnline() {
        engine.onConnected();
        engine.start();
    }

    public void onOffline() {
        engine.onDisconnected();
        engine.stop();
    }

    public void switchOn() {
        engine.enable();
        engine.enableUdp();
    }

    public void switchOff() {
        engine.disable();
        engine.disableUdp();
    }

    public void startAll() {
        engine.start();
    }

    public void stopAll() {
        engine.stop();
    }

    /** While the UDP channel works, polling is suspended (PollHandler then closes the poll channel). */
    public void onUdpAvailable() {
        engine.suspend();
    }

    public void onUdpUnavailable() {
        engine.resume();
    }

    public void cleanDayPollFlag() {
        engine.resetDayPollCount();
    }

    /** An alarm of the engine's AlarmManagerTimer went off. */
    public void expire(int id) {
        engine.expire(id);
    }

    public void onTtlExpired(int sequence) {
        engine.onTtlExpired(sequence);
    }
}
