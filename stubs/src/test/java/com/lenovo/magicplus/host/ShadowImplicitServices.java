/*
 * Stand-in for the host: a phone lets an app that targets SDK 19 (as the manifest does) start and
 * bind services by implicit intents, and only warns; Robolectric refuses every implicit service
 * intent. This shadow applies the phone's rule (refuse from target 21 on).
 */
package com.lenovo.magicplus.host;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowImplicitServices extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
