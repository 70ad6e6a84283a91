/*
 * Content URIs for received items: the collection and a pattern whose # matches one numeric id.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.net.Uri;

public class ReceivedUris {
    public static final Uri receivedUri = Uri.parse("content://leplus.received/received");
    public static final Uri receivedIdUri = Uri.parse("content://leplus.received/received/#");
}
