package com.lenovo.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.lenovo.d.a.model.AppInfo;
import com.lenovo.d.a.model.AppLists;
import com.lenovo.d.a.model.PackageEntry;
import com.lenovo.lsf.host.UpgradeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeApiTest {
    private final String defaultUrl = UpgradeApi.serverUrls.getBaseUrl();

    @After
    public void restoreServer() {
        UpgradeApi.serverUrls.setUrl(defaultUrl);
    }

    private static ArrayList<PackageEntry> installedApps(Context context) throws Exception {
        PackageInfo own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        PackageEntry entry = new PackageEntry();
        entry.packageName = own.packageName;
        entry.versionCode = own.versionCode;
        ArrayList<PackageEntry> entries = new ArrayList<>();
        entries.add(entry);
        return entries;
    }

    @Test
    public void queriesAnswerWhatTheUpgradeServerHolds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (UpgradeServer server = new UpgradeServer()) {
            server.add(context.getPackageName(), 99, "9.9").add("com.example.other", 3, "3.0");
            UpgradeApi.serverUrls.setUrl(server.url());
            UpgradeApi api = new UpgradeApi(context);

            ArrayList<AppInfo> upgrades = api.queryUpgrade(installedApps(context));
            assertEquals(1, upgrades.size());
            assertEquals("9.9", upgrades.get(0).versionName);

            AppLists lists = api.getOperableApps(installedApps(context));
            assertEquals(context.getPackageName(), lists.appList.get(0).packageName);
            assertEquals("com.example.other", lists.otherAppList.get(0).packageName);

            assertEquals(3, api.getAppDetail("com.example.other", 1, "", "").versionCode);
            try {
                api.getAppDetail("com.example.missing", 1, "", "");
                fail();
            } catch (UpgradeException e) {
                assertEquals(404, e.result);
            }
        }
    }

    @Test
    public void refusedConnectionGivesUpgradeException() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UpgradeServer server = new UpgradeServer();
        server.close();
        UpgradeApi.serverUrls.setUrl(server.url());
        try {
            new UpgradeApi(context).queryUpgrade(installedApps(context));
            fail();
        } catch (UpgradeException e) {
            assertEquals(-2, e.result);
        }
    }
}
