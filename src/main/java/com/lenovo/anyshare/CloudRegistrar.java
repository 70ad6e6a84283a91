/*
 * Runs a loop that registers with a cloud service through CloudManager until stopped, reporting
 * each outcome via notifyRegistered. On most networks it first waits ten seconds and gives up if
 * stopped meanwhile or if broadcast discovery is supported; on two named networks it starts at
 * once. A success waits eight minutes before the next attempt, while failures back off from one
 * second, doubling up to eight minutes. stop ends the loop and wakes the waiting thread, and the
 * running flag lets only one run proceed at a time.
 */
package com.lenovo.anyshare;

import java.util.concurrent.atomic.AtomicBoolean;

class CloudRegistrar implements Runnable {
    final CloudManager manager;
    private boolean registered;
    /**
     * Milliseconds until the next attempt. Zero makes the next backoff step one second.
     */
    private long interval;
    private AtomicBoolean running;

    CloudRegistrar(CloudManager cloudManager) {
        this.manager = cloudManager;
        this.registered = false;
        this.interval = 0;
        this.running = new AtomicBoolean(false);
    }

    // Doubles the retry delay, starting at one second and capped at eight minutes.
    private long nextInterval(long current) {
        // Starting from 0 this gives 1000, 2000, 4000 and so on up to 256000, then 480000 because
        // 512000 exceeds the cap. From 480000 it stays at 480000.
        return current < 1000 ? 1000 : current * 2 > 480000 ? 480000 : current * 2;
    }

    public boolean isRegistered() {
        return this.registered;
    }

    /**
     * Clears the registration, restarts backoff and reports unregistered, but neither stops nor
     * wakes the loop.
     */
    public void reset() {
        this.interval = 0;
        this.registered = false;
        this.manager.notifyRegistered(this.registered);
    }

    /**
     * Synchronized because notifyAll needs this object's monitor. Waking a run thread parked in
     * wait lets it see running as false without sitting out its interval.
     */
    public synchronized void stop() {
        if (this.running.compareAndSet(true, false)) {
            this.registered = false;
            notifyAll();
        }
    }

    public void run() {
        boolean shouldWait = true;
        // A second concurrent call finds running already true and returns at once.
        if (this.running.compareAndSet(false, true)) {
            String connectedWifiSSID = CloudManager.getConnectedWifiSSID(this.manager.context);
            // On these networks registration starts at once; elsewhere it waits first
            // and is skipped when broadcast discovery is supported.
            if ("Corp-WiFi".equals(connectedWifiSSID) || "corpnet".equals(connectedWifiSSID)) {
                shouldWait = false;
            }
            if (shouldWait) {
                synchronized (this) {
                    try {
                        // wait releases this lock, so stop can take it and cut the pause short.
                        wait(10000);
                    } catch (InterruptedException e) {
                    }
                    if (!this.running.get() || this.manager.supportBroadcast) {
                        Logger.v("Discovery.Lan", "stop to register right now, runing:" + this.running.get() + ", support broadcast:" + this.manager.supportBroadcast);
                        this.running.set(false);
                        return;
                    }
                }
            }
            while (this.running.get()) {
                try {
                    // With broadcast supported nothing is registered and the loop only waits. With
                    // interval still 0, wait(0) blocks until stop's notifyAll.
                    if (!this.manager.supportBroadcast) {
                        boolean wasRegistered = this.registered;
                        this.registered = this.manager.registerToCloud();
                        this.manager.notifyRegistered(this.registered);
                        if (this.registered) {
                            // After a success the next attempt comes in eight minutes, and threads
                            // waiting on cloudClient are woken after onRegistered.
                            this.interval = 480000;
                            synchronized (this.manager.cloudClient) {
                                this.manager.cloudClient.onRegistered();
                                this.manager.cloudClient.notifyAll();
                            }
                        } else {
                            // Losing a registration restarts backoff, so the first retry after a
                            // drop comes in one second.
                            if (wasRegistered) {
                                this.interval = 0;
                            }
                            this.interval = nextInterval(this.interval);
                        }
                    }
                    synchronized (this) {
                        try {
                            wait(this.interval);
                        } catch (InterruptedException e2) {
                        }
                    }
                } catch (Exception e3) {
                    // The loop keeps going while running; a pass that throws waits with backoff.
                    Logger.e("Discovery.Lan", "Occured error when register to cloud!", e3);
                    this.interval = nextInterval(this.interval);
                    synchronized (this) {
                        try {
                            if (this.running.get()) {
                                wait(this.interval);
                            }
                        } catch (InterruptedException e4) {
                        }
                    }
                }
            }
            // Reached only once running is false; the early return during the first wait skips
            // this call.
            this.manager.onRegisterStopped();
            String str = "Discovery.Lan";
            Logger.v(str, "stop register to cloud!");
        }
    }
}
