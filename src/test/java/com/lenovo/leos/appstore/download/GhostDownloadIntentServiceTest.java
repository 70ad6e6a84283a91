package com.lenovo.leos.appstore.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.services.AutoUpdateIntentService;
import com.lenovo.leos.appstore.utils.LeApp;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the store closed, a network change lets the update check find the store's newer version on the store server;
 * it is fetched in the background to the ghost file in the store's download folder, which then counts as complete.
 */
@RunWith(RobolectricTestRunner.class)
public class GhostDownloadIntentServiceTest {

    @Test
    public void selfUpdateLandsInTheGhostFile() throws Exception {
        try (StoreHost store = new StoreHost()) {
            Application app = RuntimeEnvironment.getApplication();
            store.ams.offerSelfUpdate("99");
            LeApp.setLeStoreRunning(false);
            // as AppStoreNetworkReceiver starts it on a connectivity change
            Intent connectivity = new Intent(app, AutoUpdateIntentService.class)
                    .setAction(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("retry", false);
            Robolectric.buildIntentService(AutoUpdateIntentService.class, connectivity).create().startCommand(0, 1);
            Intent ghost = null;
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(GhostDownloadIntentService.class.getName())) {
                    ghost = next;
                }
            }
            assertNotNull(ghost);
            Robolectric.buildIntentService(GhostDownloadIntentService.class, ghost).create().startCommand(0, 2);

            assertEquals(200, DataModel.getGhostDownloadFileState(app.getPackageName(), "99"));
            File file = new File(Environment.getExternalStorageDirectory(), ".Magicplus/download/" + app.getPackageName() + "-99.lca");
            assertEquals(file.getPath(), DownloadUtil.getGhostDownloadFilePath(app.getPackageName(), "99").replace("//", "/"));
            byte[] served;
            try (InputStream in = new URL(store.ams.url() + "apk/store.apk").openStream()) {
                served = in.readAllBytes();
            }
            assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        }
    }
}
