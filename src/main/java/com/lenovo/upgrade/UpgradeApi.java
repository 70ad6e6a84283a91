/*
 * Public entry point that passes each UpgradeService call to a DefaultUpgradeService, which can be
 * wrapped in a logging proxy. Static fields hold shared settings. serverUrls is read by the
 * service on every request, so changing its URL affects the calls made after the change.
 * proxyEnabled is read only when an instance is constructed.
 */
package com.lenovo.upgrade;

import android.content.Context;

import com.lenovo.d.a.model.AppInfo;
import com.lenovo.d.a.model.AppLists;
import com.lenovo.d.a.model.PackageEntry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class UpgradeApi implements UpgradeService {

    public static boolean proxyEnabled = false;
    public static boolean loggingEnabled = false;
    public static String TAG = "DayDayUpApi";
    public static final ServerUrls serverUrls;

    static {
        serverUrls = new ServerUrls("http://up.appstore.example/");
    }

    UpgradeService service;

    public UpgradeApi(Context context) {
        // The current value of proxyEnabled is taken at construction; changing it later does not
        // affect existing instances.
        this(context, proxyEnabled);
    }

    public UpgradeApi(Context context, boolean enableProxy) {
        service = new DefaultUpgradeService(context);

        if (enableProxy) {
            // Wraps the service so that every call and its duration are logged.
            InvocationHandler proxy = new LoggingInvocationHandler(service);
            // The proxy implements only UpgradeService, so the wrapped service can no longer be
            // cast to DefaultUpgradeService.
            service = (UpgradeService) Proxy.newProxyInstance(
                    UpgradeService.class.getClassLoader(),
                    new Class[]{UpgradeService.class},
                    proxy);
        }
    }

    @Override
    public AppInfo getAppDetail(String appId, int versionCode, String sign, String key) throws UpgradeException {
        return service.getAppDetail(appId, versionCode, sign, key);
    }

    @Override
    public ArrayList<AppInfo> queryUpgrade(ArrayList<PackageEntry> packageEntries) throws UpgradeException {
        return service.queryUpgrade(packageEntries);
    }

    @Override
    public AppLists getOperableApps(ArrayList<PackageEntry> packageEntries) throws UpgradeException {
        return service.getOperableApps(packageEntries);
    }
}
