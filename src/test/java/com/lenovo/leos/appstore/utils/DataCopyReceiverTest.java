package com.lenovo.leos.appstore.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data-copy broadcast reaches the store's receiver, which starts the copy service. */
@RunWith(RobolectricTestRunner.class)
public class DataCopyReceiverTest {

    @Test
    public void theBroadcastStartsTheCopyService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(DataCopyReceiver.ACTION_DATA_COPY));
        shadowOf(Looper.getMainLooper()).idle();
        Intent copy = shadowOf(app).getNextStartedService();
        assertEquals(DataCopyIntentService.class.getName(), copy.getComponent().getClassName());
        assertEquals(DataCopyIntentService.class.getName(), app.getPackageManager().resolveService(copy, 0).serviceInfo.name);
    }
}
