package com.lenovo.leos.appstore.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.appstore.gallery.util.Log;

/**
 * Registered while photos are browsed: notes that the system wallpaper changed.
 */
public class SetWallpaperReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SetWallpaperReceiver", "wallpaper changed");
    }
}
