/*
 * Receives the icon loaded for a home-screen shortcut and broadcasts the launcher's
 * install-shortcut intent, whose shortcut opens the target URL with a VIEW intent.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.image.AsyncImageLoader;

class AppStoreJsInterfaceVersion1$12$1 implements AsyncImageLoader.ImageCallback{
    final AppStoreJsInterfaceVersion1$12 parent;

    /**
     * A cancelled load sends no broadcast, so no shortcut is created.
     */
    public void imageCanceled(String s) {
    	
    }

    public void imageLoaded(Drawable drawable,String s) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", parent.chortCutName);
        // With no drawable, the app's default icon is used so the shortcut still gets an image.
        if(drawable == null)
            drawable = parent.outer.mContext.getResources().getDrawable(R.drawable.default_app_icon);
        intent.putExtra("android.intent.extra.shortcut.ICON", ((BitmapDrawable)drawable).getBitmap());
        Intent intent1 = new Intent("android.intent.action.VIEW");
        // 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
        intent1.addFlags(0x4000000);
        intent1.setData(Uri.parse(parent.targetUrl));
        intent.putExtra("android.intent.extra.shortcut.INTENT", intent1);
        // The duplicate extra set to false asks the launcher not to add a shortcut that already
        // exists.
        intent.putExtra("duplicate", false);
        parent.outer.mContext.sendBroadcast(intent);
    }

	AppStoreJsInterfaceVersion1$12$1(AppStoreJsInterfaceVersion1$12 appStoreJsInterfaceVersion1$12) {
	        parent = appStoreJsInterfaceVersion1$12;
	    }
}
