/*
 * App-table content URIs: the collection, and a pattern whose # matches a numeric id.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.net.Uri;

public class AppUris {
    public static final Uri appUri = Uri.parse("content://leplus.app/app");
    public static final Uri appIdUri = Uri.parse("content://leplus.app/app/#");
}
