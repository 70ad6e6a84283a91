/*
 * Turns package added, changed and removed broadcasts into service start requests that carry the
 * affected package name. The name is cut from the intent's data URI after "package:". Broadcasts
 * whose name contains this app's own package prefix are dropped, and so are replacements.
 */
package com.lenovo.magicplus.providers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.magicplus.util.Logger;

public class AppsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            Uri uri = intent.getData();
            if (uri != null) {
                String ssp = uri.toString();
                String packagename = null;
                // For "package:com.example.app", indexOf gives 0 and the index becomes 8, leaving
                // "com.example.app". Without the prefix, -1 becomes 7, and a URI shorter than 7
                // characters throws, so packagename stays null.
                int index = ssp.indexOf("package:");
                index += "package:".length();

                try {
                    packagename = ssp.substring(index);
                } catch (IndexOutOfBoundsException e) {
                    Logger.info("AppsService", e.toString());
                }

                // The match is by substring, so any package whose name merely contains this prefix
                // is also ignored.
                if (packagename == null || packagename.contains("com.lenovo.magicplus")) {
                    return;
                }
                Logger.info("AppsService", "packagename: " + packagename);
                Logger.info("AppsService", "action: " + action);

                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

                    // The service is started by an implicit action string with the name under
                    // "package_name", so it is reached only if a service declares this action.
                    Intent tmp = new Intent("com.lenovo.leplus.providers.PACKAGE_REMOVED");
                    tmp.putExtra("package_name", packagename);
                    context.startService(tmp);

                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    // replacements are not forwarded to the service
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

                    Intent tmp = new Intent("com.lenovo.leplus.providers.PACKAGE_ADDED");
                    tmp.putExtra("package_name", packagename);
                    context.startService(tmp);

                } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {

                    Intent tmp = new Intent("com.lenovo.leplus.providers.PACKAGE_CHANGED");
                    tmp.putExtra("package_name", packagename);
                    context.startService(tmp);
                }
            }
        }
    }
}
