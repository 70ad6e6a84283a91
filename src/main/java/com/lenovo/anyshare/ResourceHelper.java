package com.lenovo.anyshare;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's own package; 0 when the name is not defined.
 */
public class ResourceHelper {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getId(context, type, name);
    }

    public static int getResourceId(Context context, String type, String name) {
        return getId(context, type, name);
    }
}
