/*
 * Holds the content URIs for the received table: one for the whole collection and one ending in #
 * that matches a single row by id.
 */
package com.lenovo.magicplus.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Purpose: 接收数据表常量
 */
public class ReceivedContract {

    public static final class ReceivedColumns implements BaseColumns {
    	public static final Uri CONTENT_URI = Uri
				.parse("content://leplus.received/received");
    	public static final Uri CONTENT_URI_ITEM = Uri
				.parse("content://leplus.received/received/#");	
    }
}
