/*
 * Builds the intents this app uses to open itself, an app's detail page, a search, a web page or
 * any browsable URI. Every method only fills in and returns an Intent, and the caller starts it.
 * The app-detail intents use a private action with either a whole Application object or a package
 * name and version code as extras.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.leos.appstore.Application;

public class IntentUtility {
    public static Intent getIntent(Context context) {
		// Relaunches this app through its launcher entry; SINGLE_TOP reuses the top activity if it
		// is already on screen.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
 
    public static Intent getIntent(Application application) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.leos.appstore.intent.action.application");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the whole Application object as an extra, whereas getAppIntent sends only the
        // package name and version code for the same action.
        intent.putExtra("com.lenovo.leos.appstore.intent.extra.application", application);
        return intent;
    }
    
    public static Intent getIntent(String publicPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(publicPath));
        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }
     
    /** Opens a link of this app (magicplus://...) from a web page, inside this app. */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static Intent getAppIntent(String packageName, String versionCode) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.leos.appstore.intent.action.application");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.lenovo.leos.appstore.intent.extra.packagename", packageName);
        intent.putExtra("com.lenovo.leos.appstore.intent.extra.versioncode", versionCode);
        return intent;
    }
     
    public static Intent getSearchIntent(String keyword) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.lenovo.leos.appstore.intent.extra.keyword", keyword);
        return intent;
    }

	public static Intent getWebIntent(Context context,
			String uri) {
		// Targets the web activity class supplied by LeApp at runtime, with the address under the
		// "web.uri.key" extra.
		Intent intent = new Intent(context, LeApp.getLeWebActionActivityClass());
		intent.putExtra("web.uri.key", uri);
		return intent;
	}
	
}
