/*
 * Stand-in for the host: the phone's SMS service. Robolectric's SmsManager shadow records the
 * messages sent, but SmsManager asks the missing system SMS service for its subscription before it
 * splits a text; this one answers with the phone's default SMS subscription, as a phone with one SIM does.
 */
package com.lenovo.meplus.host;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowHostSms extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }
}
