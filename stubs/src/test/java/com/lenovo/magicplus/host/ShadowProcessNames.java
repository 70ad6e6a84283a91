/*
 * Stand-in for the host: a phone reports the process name the manifest gives (android:process),
 * Robolectric reports the package name. This shadow makes the running process carry the manifest's name,
 * so LeApplication picks its setup as it does on a phone.
 */
package com.lenovo.magicplus.host;

import android.app.ActivityManager;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessNames extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        String manifestName = RuntimeEnvironment.getApplication().getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == android.os.Process.myPid() && manifestName != null) {
                info.processName = manifestName;
            }
        }
        return processes;
    }
}
