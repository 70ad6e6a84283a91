/*
 * Holds the content URIs for the trash table: one for the whole collection and one ending in #
 * that matches a single row by id.
 */
package com.lenovo.magicplus.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Purpose: 垃圾文件数据表常量
 */
public class TrashContract {

    public static final class TrashColumns implements BaseColumns {
    	public static final Uri CONTENT_URI = Uri
				.parse("content://leplus.trash/trash");
    	public static final Uri CONTENT_URI_ITEM = Uri
				.parse("content://leplus.trash/trash/#");	
    }
}
