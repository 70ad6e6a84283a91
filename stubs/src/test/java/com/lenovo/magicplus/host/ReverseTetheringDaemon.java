/*
 * Stand-in for the reverse-tethering daemon app (another app that routes the phone's traffic
 * through the PC over USB): its start and stop services, registered with the host for the actions
 * the code binds. It keeps whether tethering is on; it routes nothing.
 */
package com.lenovo.magicplus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import com.lenovo.reversetethering.IReverseTetheringStart;
import com.lenovo.reversetethering.IReverseTetheringStop;

public final class ReverseTetheringDaemon {
    private static boolean on;

    private ReverseTetheringDaemon() {
    }

    public static void install(Application app) {
        on = false;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lenovo.reversetetheringdeamon.IReverseTetheringStart"),
                new ComponentName("com.lenovo.reversetetheringdeamon", "Start"),
                new IReverseTetheringStart.Stub() {
                    @Override
                    public android.os.IBinder asBinder() {
                        return this;
                    }

                    @Override
                    public String start() {
                        String result = on ? "already_on" : "on";
                        on = true;
                        return result;
                    }
                });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lenovo.reversetetheringdeamon.IReverseTetheringStop"),
                new ComponentName("com.lenovo.reversetetheringdeamon", "Stop"),
                new IReverseTetheringStop.Stub() {
                    @Override
                    public android.os.IBinder asBinder() {
                        return this;
                    }

                    @Override
                    public String stop() {
                        String result = on ? "off" : "already_off";
                        on = false;
                        return result;
                    }
                });
    }
}
