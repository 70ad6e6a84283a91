/*
 * Accepts broadcasts but ignores them, since onReceive has an empty body.
 */
package com.lenovo.magicplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
