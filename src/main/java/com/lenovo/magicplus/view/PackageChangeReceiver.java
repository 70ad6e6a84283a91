/*
 * Reacts to package added and removed broadcasts for the two app store packages and updates
 * AppView's button to match. An install turns the button into a launcher backed by
 * LaunchAppStoreClickListener and deletes the downloaded APK. A removal restores the download
 * button and hides the search layout. Broadcasts for other packages change nothing.
 */
package com.lenovo.magicplus.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

import java.io.File;

class PackageChangeReceiver extends BroadcastReceiver {
    final AppView appView;

    PackageChangeReceiver(AppView appView) {
        this.appView = appView;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.debug("AppView", "action " + intent.getAction());
        Uri uri = intent.getData();
        if(uri != null)
        {
            String s = uri.toString();
            // The name is the text after package:. For example, package:com.lenovo.leos.appstore
            // has index 0, so i is 8 and the name is com.lenovo.leos.appstore. With no package:
            // prefix, index -1 makes i equal 7.
            int i = s.indexOf("package:");
            i = "package:".length() + i;
            String packageName = null;
            // A URI shorter than the computed offset makes substring throw. The exception is
            // logged and packageName stays null, so the UI is left unchanged.
            try
            {
                packageName = s.substring(i);
            }
            catch(IndexOutOfBoundsException e)
            {
                Logger.info("AppView", e.toString());
            }
            if(packageName != null && !packageName.contains("com.lenovo.magicplus") && ("com.lenovo.leos.appstore.pad".equals(packageName) || "com.lenovo.leos.appstore".equals(packageName)))
            {
                if(intent.getAction().contains("android.intent.action.PACKAGE_ADDED"))
                {
                    appView.appButton.setEnabled(true);
                    appView.appButton.setText(R.string.start_appstore);
                    appView.appButton.setOnClickListener(new LaunchAppStoreClickListener(this));
                    if(appView.downloadPath != null)
                    {
                        File file = new File(appView.downloadPath);
                        if(file != null && file.exists())
                        {
                            file.delete();
                            return;
                        }
                    }
                } else
                {
                    appView.appButton.setEnabled(true);
                    appView.appButton.setText(R.string.download_appstore);
                    appView.searchLayout.setVisibility(View.GONE);
                    return;
                }
            }
        }
    }
}
