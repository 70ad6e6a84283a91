package com.lenovo.leos.appstore.localmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app manager's update list holds the installed apps the store server has a newer version of (queryupgradeSmartv2). */
@RunWith(RobolectricTestRunner.class)
public class LocalManageDataLoadTest {

    @Test
    public void updatesAreTheInstalledAppsTheServerHasNewer() throws Exception {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        try (AmsServer ams = new AmsServer(); AddressServer lds = new AddressServer()) {
            lds.put("rapp002", ams.url());
            app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
            AmsSession.initAms(app);
            // notes 1 (the server has 3) and weather 20 (the server's own version)
            for (String[] installed : new String[][] { { "com.example.notes", "1" }, { "com.example.weather", "20" } }) {
                PackageInfo info = new PackageInfo();
                info.packageName = installed[0];
                info.versionCode = Integer.parseInt(installed[1]);
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = installed[0];
                shadowOf(app.getPackageManager()).installPackage(info);
            }

            LocalManageDataLoad.postInitData(app);
            // the installed list fills in the background
            for (int i = 0; i < 250 && (AbstractLocalManager.getAllInstalledAppList() == null || AbstractLocalManager.getAllInstalledAppList().size() < 2); i++) {
                Thread.sleep(20);
            }
            LocalManageDataLoad.refreshCanUpdateData(app, 0, "Init", false);

            List<Application> updates = AbstractLocalManager.getCanUpdateList();
            for (int i = 0; i < 100 && updates.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, updates.size());
            assertEquals("com.example.notes", updates.get(0).getPackageName());
            assertEquals("3", updates.get(0).getVersioncode());
        }
    }
}
