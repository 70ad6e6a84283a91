/*
 * Opens the app store after it is installed. It asks the PackageManager for a launch intent for
 * the phone package, then for the pad package, and falls back to a VIEW intent on a leapp URI when
 * neither resolves. The chosen intent gets a from_source extra, is started from AppView's context,
 * and is followed by an analytics event.
 */
package com.lenovo.magicplus.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class LaunchAppStoreClickListener
    implements android.view.View.OnClickListener
{
    final PackageChangeReceiver receiver;

    LaunchAppStoreClickListener(PackageChangeReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;
        PackageManager packageManager = receiver.appView.context.getPackageManager();
        try
        {
            intent = packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore");
            if(intent == null)
                intent = packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore.pad");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // If the phone lookup throws, the pad package is still tried before the fallback.
            try
            {
                intent = packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore.pad");
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
        }
        if(intent == null)
        {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("leapp://ptn/page.do"));
        }
        try
        {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_source", "magicplus");
            receiver.appView.context.startActivity(intent);
            // The analytics event is tracked only when startActivity returned without throwing.
            // Any exception here is printed and swallowed.
            AnalyticsTracker.getInstance().trackEvent(receiver.appView.context.getResources().getString(R.string.app_category), receiver.appView.context.getResources().getString(R.string.sample_app_start), "app", 1);
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
    }
}
