/*
 * Handles a throwable that escapes a download thread. It logs the throwable and sends two download
 * trace events with the shortened url, host IP, status and progress figures. It then marks the
 * download paused and failed, both in the thread's mInfo and in its row of the Downloads provider.
 * Last, it resets the thread's active link and calls DownloadHelpers.checkAction.
 */
package com.lenovo.leos.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemClock;

import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.Tool;

class DownloadThreadUncaughtHandler implements Thread.UncaughtExceptionHandler {
    final DownloadThread downloadThread;

    DownloadThreadUncaughtHandler(DownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        LogHelper.e("DownloadThread", "DownloadThread(" + thread.toString() + ").uncaughtException:", th);
        String url = downloadThread.mInfo.getUri();
        int cid_index = url.indexOf("clientid");
        // Strip the client id part before reporting the url
        String shortUrl = url;
        // Everything from the first "clientid" onward is cut off; no match, or a match at index 0,
        // leaves the url whole.
        if (cid_index > 0) {
            shortUrl = url.substring(0, cid_index);
        }
        String ip = Tool.getIpForHostName(Uri.parse(url).getHost());
        ContentValues values = new ContentValues();
        values.put("app", downloadThread.mInfo.getPackageName() + "#" + downloadThread.mInfo.getVersionCode());
        values.put("ref", downloadThread.mInfo.mReferer);
        values.put("url", shortUrl + "|" + ip);
        String msg = th.getLocalizedMessage();
        // A throwable without a message still gives "ClassName: null".
        msg = th.getClass().getName() + ": " + msg;

        values.put("msg", downloadThread.mInfo.getStatus() + "|" + "uncaughtException:" + msg);
        values.put("lop", Integer.valueOf(downloadThread.mInfo.getFailNo()));
        LeTracer.debugDownload("dE", values);

        long fileLength = downloadThread.getDownloadFileLength();
        long elapsedTime = SystemClock.elapsedRealtime() - downloadThread.tickSoFarStart;

        // The same values object is reused, so "eD" also carries the app, ref, url and msg entries
        // from "dE", with lop set again.
        values.put("ret", shortUrl + "|" + ip + "|e|" + downloadThread.mInfo.getStatus());
        values.put("inf", downloadThread.bytesSoFarStart + "|" + fileLength + "|" + MD5Util.toHexString(downloadThread.offsetHeadBytes) + "|" + downloadThread.mInfo.mTotalBytes + "|" + elapsedTime);
        values.put("lop", Integer.valueOf(downloadThread.mInfo.getFailNo()));
        LeTracer.debugDownload("eD", values);

        downloadThread.mInfo.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
        downloadThread.mInfo.incFailNo();
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadThread.mInfo.getId());
        ContentValues updateValues = new ContentValues();
        updateValues.put("handpause", Integer.valueOf(1));
        updateValues.put("status", Integer.valueOf(DownloadInfo.DOWNLOAD_PAUSE));
        // The row's numfailed is set to 1, while the in-memory count is raised through incFailNo.
        updateValues.put("numfailed", Integer.valueOf(1));
        downloadThread.mContext.getContentResolver().update(uri, updateValues, null, null);

        downloadThread.mInfo.resetActiveThread();
        DownloadHelpers.checkAction(downloadThread.mContext);
        if (th instanceof Error) {
        }
    }
}
