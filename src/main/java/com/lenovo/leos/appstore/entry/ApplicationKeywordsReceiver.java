/*
 * Answers a keywords request broadcast by reading a local keywords file on a background handler
 * and broadcasting its text back under the "keywords" extra. onReceive only filters the action and
 * schedules the work, and the posted task does the file lookup, the read and the reply broadcast.
 * Requests are answered only when the app-store existence check returns false.
 */
package com.lenovo.leos.appstore.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.SearchKeywordUtil;

/**
 * <p>
 * 响应热门搜索关键字请求，以广播回传本地关键字文件内容。
 *
 */
public class ApplicationKeywordsReceiver extends BroadcastReceiver {

    private static final String REQUEST_KEYWORDS = "com.lenovo.leos.appstore.intent.ACTION_KEYWORDS_REQ";

    private static final String RESPONSE_KEYWORDS = "com.lenovo.leos.appstore.intent.ACTION_KEYWORDS_RES";

    private static final String TAG = "ApplicationKeywordsReceiver";

    private static final String RESPONSE_EXTRA = "keywords";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any intent, even a matching request, is dropped whenever this check returns true.
        if (LeAppStoreUtil.isAppStoreExist(context)) {
            return;
        }
        String action = intent.getAction();
        if (REQUEST_KEYWORDS.equals(action)) {
            // 收到请求，开始查找文件Send
            LeApp.getBusiness0Handler().post(new Runnable() {

                // The file read and reply run on the business handler instead of inside onReceive.
                @Override
                public void run() {
                    try {
                        // If no file path is found, the reply is still sent, carrying an empty
                        // string.
                        String content = "";
                        String path = SearchKeywordUtil.getKeywordsFilePath(context);
                        if (path != null) {
                            content = SearchKeywordUtil.getKeywordsFromLocalFile(path);
                        }
                        Intent res = new Intent(RESPONSE_KEYWORDS);
                        res.putExtra(RESPONSE_EXTRA, content);
                        context.sendBroadcast(res);
                    } catch (Exception e) {
                        // Any failure during lookup, read or send is only logged, and then no
                        // reply is broadcast.
                        LogHelper.w(TAG, e.getMessage());
                    }
                }
            });

        }
    }

}
