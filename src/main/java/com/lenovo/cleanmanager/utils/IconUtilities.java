package com.lenovo.cleanmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws an app icon into a bitmap of the launcher's icon size.
 */
final class IconUtilities {

    static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }
}
