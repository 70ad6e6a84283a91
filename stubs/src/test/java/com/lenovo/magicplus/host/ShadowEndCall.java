/*
 * Stand-in for the host: a phone's telecom service ends the call in progress when an app with the
 * right to do so asks; Robolectric's telecom shadow leaves endCall undone. This shadow ends it.
 */
package com.lenovo.magicplus.host;

import android.telecom.TelecomManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class ShadowEndCall extends ShadowTelecomManager {

    @Implementation
    @Override
    public boolean endCall() {
        boolean inCall = isInCall();
        setIsInCall(false);
        return inCall;
    }
}
