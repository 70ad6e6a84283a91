/*
 * Holds the content URIs for the app table: one for the whole collection and one ending in # that
 * matches a single row by id.
 */
package com.lenovo.magicplus.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Purpose: 应用数据表常量
 */
public class AppContract {

    public static final class AppColumns implements BaseColumns {
    	public static final Uri CONTENT_URI = Uri
				.parse("content://leplus.app/app");
    	public static final Uri CONTENT_URI_ITEM = Uri
				.parse("content://leplus.app/app/#");
    }
}
