package com.lenovo.lsf.push.ui;

import android.graphics.drawable.Drawable;

/** Gets an image that ResourcesManager loaded (null when it failed). */
interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
