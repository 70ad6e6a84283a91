/*
 * Throttled runnable that writes pending actions to the database, gated by two timestamps shared
 * through DownloadHelpers.
 */
package com.lenovo.leos.download;

import android.content.Context;

final class CheckActionTask implements Runnable {
    final Context context;

    CheckActionTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        final long currentTimeMillis = System.currentTimeMillis();

        // Requires an action newer than the last write, plus either 500 ms since that action or
        // 1000 ms since the last write.
        if ((currentTimeMillis - DownloadHelpers.lastCheckActionTime >= 500L
            || currentTimeMillis - DownloadHelpers.lastDoCheckActionTime >= 1000L)
            && DownloadHelpers.lastDoCheckActionTime < DownloadHelpers.lastCheckActionTime) {
            DownloadHelpers.lastDoCheckActionTime = currentTimeMillis;
            DownloadHelpers.checkActionToDB(context);
        }
    }
}
