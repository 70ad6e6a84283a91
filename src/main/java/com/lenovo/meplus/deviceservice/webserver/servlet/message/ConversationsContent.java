/*
 * Holds the content URIs and column names used to query SMS/MMS conversation threads.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import android.net.Uri;

public class ConversationsContent {

    public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/conversations");
    public static final String COLUMN_THREAD_ID = "thread_id";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_DATE = "date";
    
    public static final Uri THREAD_ID_CONTENT_URI = Uri.parse(
            "content://mms-sms/threadID");
    
    /**
     * Package-private; the class only carries static constants.
     */
    ConversationsContent() {
    }
}
