/*
 * Stand-in for the host: a phone's ActivityGroup starts its child activities in its own window
 * (LocalActivityManager through ActivityThread.startActivityNow). Under Robolectric that path asks
 * whether the intent is an SDK sandbox activity with the process's system context, which Robolectric
 * leaves null; no app here is an SDK sandbox, so the host answers no, as a phone does for them.
 * The store's app manager and second-level screens embed their pages this way.
 */
package com.lenovo.magicplus.host;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowEmbeddedActivities {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
