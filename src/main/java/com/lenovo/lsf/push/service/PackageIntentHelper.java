package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;

/** Description:
 *  add package name when starting/stopping service.
 */
public class PackageIntentHelper
{
    
    /** Description: <br>
     *   add package name
     *  
     *  @param context context
     *  @param intent intent
     *  @return intent
     */
    public static Intent addPackageName(Context context, Intent intent)
    {
        // Puts the caller's package name in the "packageName" extra of the given intent and
        // returns that same intent object, addressed to this package when it names no component.
        String packageName = context.getPackageName();
        intent.putExtra("packageName", packageName);
        if (intent.getComponent() == null) {
            intent.setPackage(packageName);
        }
        return intent;
    }
    
}
