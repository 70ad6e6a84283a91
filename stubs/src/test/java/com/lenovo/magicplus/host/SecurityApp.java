/*
 * Stand-in for the phone's security app (another app, not part of this program): its virus-scan,
 * health-check and power-center services, registered with the host for the actions the code binds.
 * A scan walks the installed packages; battery and app lists come from the host.
 */
package com.lenovo.magicplus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.RemoteException;
import com.lenovo.healthcheck.aidl.HealthCheckCallback;
import com.lenovo.healthcheck.aidl.HealthCheckService;
import com.lenovo.killvirus.aidl.ScanVirusCallback;
import com.lenovo.killvirus.aidl.ScanVirusService;
import com.lenovo.powercenter.appinfo.AppInfoService;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityApp {
    private SecurityApp() {
    }

    public static void install(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lenovo.safecenter.aidl.killvirus.RemoteScanVirus"),
                new ComponentName("com.lenovo.safecenter", "VirusService"), new VirusScan(app));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lenovo.safecenter.aidl.healthcheck.RemoteHealthCheck"),
                new ComponentName("com.lenovo.safecenter", "HealthService"), new HealthCheck());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lenovo.safe.powercenter.INTENT_ACTION.GET_APP_INFO"),
                new ComponentName("com.lenovo.safecenter", "PowerCenter"), new PowerCenter(app));
    }

    static String reply(String action, JSONObject data) {
        try {
            return new JSONObject().put("action", action).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class VirusScan extends ScanVirusService.Stub {
        private final Application app;
        private ScanVirusCallback callback;

        VirusScan(Application app) {
            this.app = app;
        }

        @Override
        public void registerCallback(ScanVirusCallback c) {
            callback = c;
        }

        @Override
        public void unregisterCallback(ScanVirusCallback c) {
            callback = null;
        }

        @Override
        public void notifyStatus(String command) throws RemoteException {
            List<PackageInfo> packages = app.getPackageManager().getInstalledPackages(0);
            try {
                callback.onResult(reply("killVirus_scanfinished",
                        new JSONObject().put("scanned", packages.size()).put("virus", 0)));
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
        }
    }

    static final class HealthCheck extends HealthCheckService.Stub {
        private HealthCheckCallback callback;

        @Override
        public void registerCallback(HealthCheckCallback c) {
            callback = c;
        }

        @Override
        public void unregisterCallback(HealthCheckCallback c) {
            callback = null;
        }

        @Override
        public void notifyStatus(String command) throws RemoteException {
            try {
                callback.onResult(reply("health_statuschange", new JSONObject().put("status_id", 1)));
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
        }
    }

    static final class PowerCenter extends AppInfoService.Stub {
        private final Application app;

        PowerCenter(Application app) {
            this.app = app;
        }

        @Override
        public String getAppVersion() {
            Intent battery = app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            return "{\"level\":" + level + "}";
        }

        @Override
        public String getAppLabel() {
            JSONArray apps = new JSONArray();
            for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
                apps.put(info.packageName);
            }
            return "{\"apps\":" + apps + "}";
        }

        @Override
        public String getAppInfo() {
            return "{\"whitelist\":[]}";
        }
    }
}
