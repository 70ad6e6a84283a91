/*
 * Resolves a resource ID by type and name after prefixing "cleanmgr_"; getIdentifier returns 0
 * when no such resource exists.
 */
package com.lenovo.cleanmanager;

import android.content.Context;

public class ResUtil {
    private static final String CLEANMGR_PRE = "cleanmgr_";

    public static int getResourceId(Context context, String type, String name) {
        name = CLEANMGR_PRE + name;
        return context.getResources().getIdentifier(
                name, type, context.getPackageName());
    }
}
