/*
 * Downloads one package file over HTTP on its own thread, resuming from a partly written file when
 * the stored row allows it, and records the outcome in the downloads content provider and in trace
 * events. run() checks the BeanDownload, holds a partial wake lock, sends a GET (with Range and
 * If-Match when resuming), follows redirects while the redirect count stays below five, then
 * copies the response body to disk in buffered chunks and writes progress to the row as it goes.
 * Once past its early checks, each run ends in a finally block that closes the streams and the
 * client and passes the chosen status to notifyDownloadCompleted. That method checks the file on
 * disk, may correct or downgrade the status, and updates the row itself or through
 * notifyThroughDatabase. interrupt() is a second exit that marks the task hand-paused before
 * interrupting the thread, and the static client set and byte counter are shared by all instances.
 */
package com.lenovo.leos.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.leos.appstore.net.ConnectManager;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Each instance serves one BeanDownload; run() polls mInfo for pause and cancel flags between
 * chunks, so other code that changes those flags on the same object stops the transfer at the next
 * chunk boundary.
 */
public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";
    /** The HTTP clients of the downloads now running. */
    private static final java.util.Set<AndroidHttpClient> sClients = java.util.Collections
            .synchronizedSet(new java.util.HashSet<AndroidHttpClient>());
    /**
     * _minApkSize is 25 × 1024 = 25,600 bytes; notifyDownloadCompleted treats a finished file
     * below this size as suspect and checks it with Tool.checkApkFile when AppUtil.isLcaFile
     * accepts its name.
     */
    public static final long _1K = 1024;
    public static final long _minApkSize = 25 * _1K;
    /**
     * Running sum of entity content lengths across all download threads, added under the class
     * lock by addTotalBytes and read without it by getTotalBytes; volatile makes the latest boxed
     * value visible to that reader. A negative length, reported for a body of unknown size, is
     * added as it is.
     */
    private static volatile Long totalBytes = 0L;

    Context mContext;
    final BeanDownload mInfo;

    public DownloadThread(Context context, BeanDownload info) {
        mContext = context;
        mInfo = info;
        // The thread name "dw-<package>_<versionCode>" lets logs and the uncaught-exception
        // message identify the download.
        setName("dw-" + info.getPackageName() + "_" + info.getVersionCode());
        // The logging handler is installed only when the app is not debuggable; debuggable builds
        // keep the default handling of uncaught throwables.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable e) {
                    LogHelper.e(TAG, "uncaught exception in " + thread.getName(), e);
                }
            });
        }

    }

    /**
     * Synchronized on the class because += on a boxed Long is a read, an add and a new box
     * assigned back; two threads adding at once without the lock could lose one addition.
     */
    private static synchronized void addTotalBytes(long newTotalBytes) {
        totalBytes += newTotalBytes;
    }

    /**
     * Returns the on-disk length of mInfo's file, or -1 when there is no file name or no file yet;
     * -1 is the marker notifyDownloadCompleted tests for a missing file, so an existing empty file
     * (length 0) stays distinguishable from none.
     */
    final long getDownloadFileLength() {
        long length = -1;
        if (mInfo != null && !TextUtils.isEmpty(mInfo.mFileName)) {
            File file = AppUtil.buildFileForDownload(mContext, mInfo.mFileName);
            if (file != null && file.exists()) {
                length = file.length();
            }
        }
        return length;
    }

    /** Closes the connections the running downloads' clients hold but no longer use. */
    public static void closeIdleHttpClient() {
        // Iteration must hold the set's own lock because Collections.synchronizedSet guards only
        // single calls; without it a thread adding or removing its client in run() could make this
        // loop fail. Connections idle for 30 seconds or more are closed, and the clients stay
        // registered and usable.
        synchronized (sClients) {
            for (AndroidHttpClient client : sClients) {
                client.getConnectionManager().closeIdleConnections(30, java.util.concurrent.TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Reads the volatile counter without the class lock, so it may miss an addition that is in
     * progress.
     */
    public static Long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Final bookkeeping for a run, called from run()'s finally block with the status it chose. It
     * logs at least one trace event with the trimmed URL, the resolved IP, a one-letter fail type
     * and the status, plus an "inf" string of resume offset, disk length, hex of the first written
     * bytes, expected total and elapsed milliseconds. Depending on the status and the file on
     * disk, it may delete the file, count a failure, hand-pause the task or promote the status to
     * complete before writing the row.
     */
    private void notifyDownloadCompleted(int status, boolean countRetry, int retryAfter,
            int redirectCount, boolean gotData, String mimeType) {
        LogHelper.d("Downloads", "notifyDownloadCompleted:" + status + " for " + mInfo.mFileName + " uri:" + mInfo.getUri());
        // Milliseconds since run() stamped tickSoFarStart; elapsedRealtime is monotonic, so
        // wall-clock changes do not distort the cost.
        long downloadCost = SystemClock.elapsedRealtime() - tickSoFarStart;
        ContentValues insertValues = new ContentValues();
        insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
        insertValues.put("lop", mInfo.getFailNo());
        insertValues.put("ref", mInfo.mReferer);
        final int id = mInfo.getId();
        String failtype;
        String uri = mInfo.getUri();
        String url = uri;
        int hashPos = uri.indexOf("clientid");
        if (hashPos > 0) {
            url = uri.substring(0, hashPos);
        }
        // Uses the host of the stored URI, not of any redirect target run() followed, so the
        // logged IP is that of the first server.
        String domain = Uri.parse(uri).getHost();
        String ip = Tool.getIpForHostName(domain);
        // Read once and reused by every branch below; branches that delete the file set this local
        // to 0 so the row gets current_bytes 0.
        long downloadFileLength = getDownloadFileLength();
        // A cancelled run only traces, with fail type "k"; the row is left as it is.
        if (Downloads.isCanceledStatus(status)) {
            failtype = "k";
            insertValues.put(
                    "ret",
                    url + "|" + ip + "|" + failtype + "|" + status);
            insertValues.put(
                    "inf",
                    bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                    + mInfo.mTotalBytes + "|" + downloadCost);
            LeTracer.debugDownload("eD", insertValues);
        } else if (Downloads.isFileError(status)) {
            failtype = "e";
            insertValues.put(
                    "ret",
                    url + "|" + ip + "|" + failtype + "|" + status);
            insertValues.put(
                    "inf",
                    bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                    + mInfo.mTotalBytes + "|" + downloadCost);
            LeTracer.debugDownload("eD", insertValues);

            // pause the task on file errors
            final Uri appUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            values.put("handpause", 1);
            values.put("control", 1);
            values.put("status", DownloadInfo.DOWNLOAD_PENDING);
            values.put("uri", "http://norequest/");
            values.put("numfailed", 0);
            try {
                mContext.getContentResolver().update(appUri, values, null, null);
            } catch (Exception e) {
                LogHelper.d(TAG, "file error!download status change to pause");
            }
        } else {
            // file stays null when mInfo has no file name, which also makes downloadFileLength -1.
            File file = null;
            if (!TextUtils.isEmpty(mInfo.mFileName)) {
                file = AppUtil.buildFileForDownload(mContext, mInfo.mFileName);
            }
            // A non-complete status is upgraded when the disk already holds exactly the expected
            // bytes, e.g. a read error raised after the last chunk was written: length 5,000,000
            // equals mTotalBytes 5,000,000, so the run counts as complete and goes down the
            // success path below.
            if (status != DownloadInfo.DOWNLOAD_COMPLETE && downloadFileLength > 0
                    && downloadFileLength == mInfo.mTotalBytes) {
                status = DownloadInfo.DOWNLOAD_COMPLETE;
                LogHelper.d(
                        TAG,
                        "notifyDownloadCompleted(set status is success via fileLength:"
                                + downloadFileLength + "/" + mInfo.mTotalBytes
                                + ", for fileName:" + mInfo.mFileName);
            }
            // More bytes on disk than expected cannot be repaired by resuming: the status becomes
            // ready with one more counted failure, and the row is hand-paused with current_bytes 0
            // and the norequest URI; 416 is logged in place of the real status.
            if (downloadFileLength > mInfo.mTotalBytes) {
                failtype = "e";
                insertValues.put(
                        "ret",
                        url + "|" + ip + "|" + failtype + "|416");
                insertValues.put(
                        "inf",
                        bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                        + mInfo.mTotalBytes + "|" + downloadCost);
                LeTracer.debugDownload("eD", insertValues);

                // 返回的文件比请求长度长时候，删除文件
                if (file.exists()) {
                    file.delete();
                }

                mInfo.setStatus(DownloadInfo.DOWNLOAD_READY);
                mInfo.incFailNo();
                final Uri appUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
                ContentValues values = new ContentValues();
                values.put("handpause", 1);
                values.put("control", 1);
                values.put("status", DownloadInfo.DOWNLOAD_READY);
                values.put("uri", "http://norequest/");
                values.put("current_bytes", 0);
                values.put("numfailed", 0);
                try {
                    mContext.getContentResolver().update(appUri, values, null, null);
                } catch (Exception e) {
                }
            } else if (Downloads.isStatusError(status) || Downloads.isStatusInvalid(status)) {
                // An error or invalid status traces, sets the in-memory status to ready and counts
                // a failure unless Downloads.isPageNotfound accepts the status.
                failtype = "e";
                insertValues.put(
                        "ret",
                        url + "|" + ip + "|" + failtype + "|" + status);
                insertValues.put(
                        "inf",
                        bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                        + mInfo.mTotalBytes + "|" + downloadCost);
                LeTracer.debugDownload("eD", insertValues);

                mInfo.setStatus(DownloadInfo.DOWNLOAD_READY);
                if (!Downloads.isPageNotfound(status)) {
                    mInfo.incFailNo();
                }
                final Uri appUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
                ContentValues values = new ContentValues();

                // Example: when getFailNo() reaches 4, which is more than 3, the task is
                // hand-paused and its file deleted; a server error pauses at any count but keeps
                // the partial file for a later resume.
                if (mInfo.getFailNo() > 3 || Downloads.isStatusServerError(status)) {
                    // 超过3次或者服务器错误时暂停下载任务
                    values.put("handpause", 1);
                }
                if (mInfo.getFailNo() > 3) {
                    // 超过3次，删除文件
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    downloadFileLength = 0;
                }

                // current_bytes keeps the surviving file length so a later run resumes from it; -1
                // (no file) and a deleted file both store 0.
                values.put("control", 1);
                values.put("status", DownloadInfo.DOWNLOAD_READY);
                values.put("uri", "http://norequest/");
                values.put("current_bytes", downloadFileLength > 0 ? downloadFileLength : 0);
                values.put("numfailed", 0);
                try {
                    mContext.getContentResolver().update(appUri, values, null, null);
                } catch (Exception e) {
                }
            } else {
                // A success status is not taken on its own word: the file on disk is checked
                // first.
                if (Downloads.isStatusSuccess(status)) {
                    // && binds tighter than ||, so this reads: file missing, or length differs
                    // from mTotalBytes, or (length under 25,600 bytes and AppUtil.isLcaFile
                    // accepts the name and Tool.checkApkFile rejects the file). With mTotalBytes
                    // 4,096 and a 4,096-byte file, only the third test can fail the download.
                    if (downloadFileLength == -1 || downloadFileLength != mInfo.mTotalBytes
                            || downloadFileLength > -1 && downloadFileLength < _minApkSize
                                    && AppUtil.isLcaFile(mInfo.mFileName) && !Tool.checkApkFile(file)) {
                        failtype = "e";
                        insertValues.put(
                                "ret",
                                url + "|" + ip + "|" + failtype + "|" + status);
                        insertValues.put(
                                "inf",
                                bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                                + mInfo.mTotalBytes + "|" + downloadCost);
                        LeTracer.debugDownload("eD", insertValues);

                        // A failed check is handled as a failure: ready status, one more counted
                        // failure and a direct row write; the return skips notifyThroughDatabase
                        // and the completion intent.
                        mInfo.setStatus(DownloadInfo.DOWNLOAD_READY);
                        mInfo.incFailNo();
                        final Uri appUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
                        ContentValues values = new ContentValues();

                        // && again binds first: the task is hand-paused and the file deleted when
                        // getFailNo() exceeds 1, or when the file is longer than a positive
                        // mTotalBytes. With a fail count of 0 before this run, the first failed
                        // check leaves it at 1 and keeps the file; the next makes it 2 and
                        // discards it.
                        if (mInfo.getFailNo() > 1
                                || downloadFileLength > mInfo.mTotalBytes
                                && mInfo.mTotalBytes > 0) {
                            // 超过1次或者返回文件比请求更长时，删除文件
                            values.put("handpause", 1);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            downloadFileLength = 0;
                        }

                        values.put("control", 1);
                        values.put("status", DownloadInfo.DOWNLOAD_READY);
                        values.put("uri", "http://norequest/");
                        values.put("current_bytes",
                                downloadFileLength > 0 ? downloadFileLength : 0);
                        values.put("numfailed", 0);
                        try {
                            mContext.getContentResolver().update(appUri, values, null, null);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    // The check passed: the run traces with fail type "s", then logs a second
                    // event tagged "dV" with the disk length, expected total, file name and cost.
                    failtype = "s";
                    insertValues.put(
                            "ret",
                            url + "|" + ip + "|" + failtype + "|" + status);
                    insertValues.put(
                            "inf",
                            bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                            + mInfo.mTotalBytes + "|" + downloadCost);
                    LeTracer.debugDownload("eD", insertValues);

                    ContentValues logValues = new ContentValues();
                    logValues.put("app", insertValues.getAsString("app"));
                    logValues.put("inf", downloadFileLength + "|" + mInfo.mTotalBytes + "|" + mInfo.mFileName + "|" + downloadCost);
                    LeTracer.debugDownload("dV", logValues);
                } else {
                    // Other statuses trace as "p" when Downloads.isPauseStatus accepts them and as
                    // "e" otherwise; both fall through to the row update.
                    if (Downloads.isPauseStatus(status)) {
                        failtype = "p";
                    } else {
                        failtype = "e";
                    }
                    insertValues.put("ret", url + "|" + ip + "|" + failtype + "|" + status);
                    insertValues.put(
                            "inf",
                            bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                            + mInfo.mTotalBytes + "|" + downloadCost);
                    LeTracer.debugDownload("eD", insertValues);
                }
                // Reached for verified success and for every status the earlier branches did not
                // take; the in-memory status is set before the row is written, so the two agree.
                mInfo.setStatus(status);
                // Passes the possibly upgraded status and the disk length, which becomes
                // current_bytes.
                notifyThroughDatabase(status, downloadFileLength, countRetry, retryAfter, redirectCount, gotData, mimeType);
                // DownloadHelpers.sendIntentIfRequested runs only when Downloads.isStatusCompleted
                // accepts the status.
                if (Downloads.isStatusCompleted(status)) {
                    DownloadHelpers.sendIntentIfRequested(mContext, id);
                }
            }
        }

    }

    /**
     * Writes the run's result to the row: status, MIME type, current_bytes, a modification time, a
     * packed redirect/retry value and the failure counter. Update exceptions are swallowed, so the
     * row may keep its previous values.
     */
    private void notifyThroughDatabase(int status, long currentBytes, boolean countRetry,
            int retryAfter, int redirectCount, boolean gotData, String mimeType) {
        ContentValues values = new ContentValues();
        // A status Downloads.isStatusRunning accepts is stored as DOWNLOAD_PAUSE, since no thread
        // serves the row after this call.
        if (Downloads.isStatusRunning(status)) {
            values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
        } else {
            values.put("status", status);
        }
        values.put("mimetype", mimeType);
        // Negative lengths, such as -1 for a missing file, are stored as 0.
        values.put("current_bytes", currentBytes > 0 ? currentBytes : 0);
        values.put("lastmod", System.currentTimeMillis());

        // Packs the redirect count into bit 28 and above and the retry delay in milliseconds into
        // the low bits. Example: 2 redirects and retryAfter 45,000 give 536,870,912 + 45,000 =
        // 536,915,912. With 5 redirects and the largest delay, (86,400 + 30) × 1,000 = 86,430,000,
        // the sum 1,428,607,280 still fits a positive int, and the delay stays below 2^28, so the
        // two parts do not overlap.
        int method = (redirectCount << 28) + retryAfter;
        values.put("method", method);
        // Failure counter: 0 when no retry is counted, 1 when this run wrote data, otherwise
        // mNumFailed + 1. run() compares mNumFailed with 5 to choose between a counted retry and
        // giving up with 495.
        if (!countRetry) {
            values.put("numfailed", 0);
        } else if (gotData) {
            values.put("numfailed", 1);
        } else {
            values.put("numfailed", mInfo.mNumFailed + 1);
        }

        final Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, mInfo.getId());
        try {
            mContext.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to "LDownloadManager" when the BeanDownload has no user agent; the result is
     * passed to AndroidHttpClient.newInstance.
     */
    private String userAgent() {
        String userAgent = mInfo.mUserAgent;
        if (userAgent == null) {
            userAgent = "LDownloadManager";
        }
        return userAgent;
    }

    /**
     * Progress statistics of the current run, reported in the trace events.
     */
    long bytesSoFarStart = 0;
    /**
     * elapsedRealtime at which run() began the transfer, after the resume decision;
     * notifyDownloadCompleted and interrupt() subtract it to get the cost in milliseconds.
     */
    long tickSoFarStart = 0;
    /**
     * First 8 bytes of the first chunk this thread wrote, logged in hex as the start of the data
     * at the resume point; all zeros while nothing has been written.
     */
    final byte[] offsetHeadBytes = new byte[8];
    /**
     * Number of bytes copied into offsetHeadBytes; once it is positive, later chunks leave the
     * array alone.
     */
    private int offsetHeadBytesSoFar = 0;

    /**
     * Marks the download hand-paused before the thread is interrupted. It traces a "dE" event with
     * the interrupt message, then an "eD" event shaped like notifyDownloadCompleted's, sets the
     * in-memory status to paused with one more failure, writes handpause, paused status and
     * numfailed 1 to the row, clears the active-thread marker, calls DownloadHelpers.checkAction
     * and only then calls Thread.interrupt. This row update is not wrapped in a try, so a provider
     * exception reaches the caller before the thread is interrupted.
     */
    @Override
    public void interrupt() {
        LogHelper.w(TAG, "downloadThread(" + this.toString() + ") is interrupt");
        String failtype = "e";
        String uri = mInfo.getUri();
        String url = uri;
        int hashPos = uri.indexOf("clientid");
        if (hashPos > 0) {
            url = uri.substring(0, hashPos);
        }
        String domain = Uri.parse(uri).getHost();
        String ip = Tool.getIpForHostName(domain);

        ContentValues insertValues = new ContentValues();
        insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
        insertValues.put("ref", mInfo.mReferer);
        insertValues.put("url", url + "|" + ip);
        insertValues.put("msg", mInfo.getStatus() + "|interrupt");
        insertValues.put("lop", mInfo.getFailNo());
        LeTracer.debugDownload("dE", insertValues);

        // Disk length and cost are taken now, while run() may still be writing, so they describe
        // the moment of the interrupt.
        long downloadFileLength = getDownloadFileLength();
        long downloadCost = SystemClock.elapsedRealtime() - tickSoFarStart;

        insertValues.put(
                "ret",
                url + "|" + ip + "|" + failtype + "|" + mInfo.getStatus());
        insertValues.put(
                "inf",
                bytesSoFarStart + "|" + downloadFileLength + "|" + MD5Util.toHexString(offsetHeadBytes) + "|"
                + mInfo.mTotalBytes + "|" + downloadCost);
        insertValues.put("lop", mInfo.getFailNo());

        LeTracer.debugDownload("eD", insertValues);

        mInfo.setStatus(DownloadInfo.DOWNLOAD_PAUSE);
        mInfo.incFailNo();
        final long id = mInfo.getId();
        final Uri appUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
        ContentValues values = new ContentValues();

        values.put("handpause", 1);
        values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
        values.put("numfailed", 1);

        mContext.getContentResolver().update(appUri, values, null, null);
        mInfo.resetActiveThread();
        DownloadHelpers.checkAction(mContext);
        // Thread.interrupt is called last, after the row and the helpers have seen the pause.
        super.interrupt();
    }

    /**
     * Performs one transfer attempt. The early checks return without touching the row; once the
     * try block starts, every outcome leaves statusCode set either to a DownloadInfo constant or
     * to a numeric status, and the finally block hands it to notifyDownloadCompleted.
     */
    @Override
    public void run() {
        LogHelper.d(TAG, "Begin download thread[" + this.getName() + "] for:" + mInfo.getUri());
        final long downloadId = mInfo.getId();
        String uri = mInfo.getUri();
        if (mInfo.isStatusSuccess() || TextUtils.isEmpty(uri)
                || uri.startsWith("http://norequest/")) {
            DownloadHelpers.checkAction(mContext);
            return;
        }
        // A URI without a host cannot be requested.
        Uri parsedUri = Uri.parse(uri);
        if (parsedUri == null || TextUtils.isEmpty(parsedUri.getHost())) {
            DownloadHelpers.checkAction(mContext);
            return;
        }
        if (TextUtils.isEmpty(mInfo.mFileName)) {
            DownloadHelpers.checkAction(mContext);
            return;
        }
        // Returns without work when mInfo.checkHasActiveThread(this) is true; the matching clear
        // is mInfo.resetActiveThread in the finally block and in interrupt().
        if (mInfo.checkHasActiveThread(this)) {
            DownloadHelpers.checkAction(mContext);
            return;
        }

        String domain = parsedUri.getHost();
        // Resolved once and reused in every trace of this run, including after redirects to other
        // hosts.
        String ip = Tool.getIpForHostName(domain);

        // 491 stays in place when an unexpected exception ends the run before a branch sets
        // another status; countRetry, retryAfter, redirectCount, gotData and mimeType are also
        // handed to notifyDownloadCompleted at the end.
        int statusCode = 491;
        boolean countRetry = false;
        int retryAfter = 0;
        int redirectCount = mInfo.mRedirectCount;
        boolean gotData = false;
        String mimeType = Tool.sanitizeMimeType(mInfo.mMimeType);
        InputStream entityStream = null;
        FileOutputStream stream = null;
        AndroidHttpClient client = null;
        // Row URI for this download, built by appending the id to Downloads.CONTENT_URI as a
        // string.
        final Uri appUri = Uri.parse(Downloads.CONTENT_URI + "/" + downloadId);
        PowerManager.WakeLock wakeLock = null;

        try {
            // 32 KB read buffer, reused for every chunk.
            byte data[] = new byte[32768];
            long finalProgress = 0;
            String etag = null;
            // A partial wake lock keeps the CPU running with the screen off while the transfer
            // lasts; the finally block releases it last.
            wakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Downloads");
            wakeLock.acquire();
            File destFile = AppUtil.buildFileForDownload(mContext, mInfo.mFileName);
            boolean fileExists = destFile.exists();
            // Resume rules for a file left by an earlier run: without an ETag, the partial file is
            // kept only when mNoIntegrity is set, because If-Match cannot then guard it; an empty
            // file is deleted. Otherwise the stream is opened and finalProgress starts at the file
            // length, e.g. 1,200,000 bytes on disk.
            if (fileExists) {
                long fileLength = destFile.length();
                if (mInfo.mETag == null && !mInfo.mNoIntegrity) {
                    LogHelper.v(TAG, "Can't resume interrupted non-resumable download "
                            + mInfo.mFileName);
                    destFile.delete();
                } else if (fileLength <= 0) {
                    destFile.delete();
                } else {
                    LogHelper.v(TAG, "resume interrupted download " + mInfo.mFileName);
                    stream = AppUtil.openStreamForDownload(mContext, mInfo.mFileName);
                    finalProgress = fileLength;
                    etag = mInfo.mETag;
                }
            }
            // bytesSoFarStart fixes the resume offset for the trace events, and tickSoFarStart
            // starts the cost clock; both are set before any network work.
            bytesSoFarStart = finalProgress;
            tickSoFarStart = SystemClock.elapsedRealtime();

            // Same "clientid" trimming as in notifyDownloadCompleted; the trimmed url is used only
            // in traces, while requests use the full uri.
            int hashPos = uri.indexOf("clientid");
            String url = uri;
            if (hashPos > 0) {
                url = uri.substring(0, hashPos);
            }
            // Start-of-run trace: URL, IP and MIME type, resume offset over expected total, and
            // both getFailNo() and mNumFailed.
            ContentValues insertValues = new ContentValues();
            insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
            insertValues.put(
                    "url",
                    url + "|" + ip + "|"
                            + mimeType);
            insertValues.put(
                    "len",
                    finalProgress + "|" + mInfo.mTotalBytes);

            insertValues.put("lop", mInfo.getFailNo() + "|" + mInfo.mNumFailed);
            insertValues.put("ref", mInfo.mReferer);
            LeTracer.debugDownload("sD", insertValues);
            mInfo.setStatus(DownloadInfo.DOWNLOAD_RUN);
            ContentValues values = new ContentValues();
            // The row is marked running with current_bytes of at least 1, so a fresh start stores
            // 1 rather than 0, and a resumed run stores the bytes already on disk.
            if (finalProgress == 0) {
                values.put("current_bytes", 1);
            } else {
                values.put("current_bytes", finalProgress);
            }
            values.put("status", DownloadInfo.DOWNLOAD_RUN);
            mContext.getContentResolver().update(appUri, values, null, null);
            // No client is created on this path, so the finally block has no client to close, and
            // the closing "zD" trace is not written.
            if (mInfo.mTotalBytes > 1 && finalProgress == mInfo.mTotalBytes) {
                // the file is already complete, nothing to request
                statusCode = DownloadInfo.DOWNLOAD_COMPLETE;
            } else {
                // lastUpdateTime starts at client setup, so the 2-second progress rule can fire on
                // the first chunk after a slow connect.
                long lastUpdateTime = SystemClock.elapsedRealtime();
                client = AndroidHttpClient.newInstance(userAgent(), mContext);
                // Registered so closeIdleHttpClient can reach it; the finally block removes it
                // before closing.
                sClients.add(client);
                client.disableCurlLogging();

                // Routes through the proxy ConnectManager reports when one is needed and its host
                // is non-empty; the port is used as returned.
                if (ConnectManager.needProxy()) {
                    String proxyHost = ConnectManager.getProxy();
                    int proxyPort = ConnectManager.getProxyPort();
                    if (!TextUtils.isEmpty(proxyHost)) {
                        final HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    }
                }

                // Marks the end of client setup; the closing "zD" trace reports the time from here
                // to the end of the transfer.
                long clientReadyTicket = SystemClock.elapsedRealtime();
                HttpGet request = null;
                // Set only when a response body stream is ready; the loop below always exits by
                // break, either with startRead true or with statusCode chosen.
                boolean startRead = false;
                // the original request, then one more per redirect until the redirect limit
                while (true) {
                    // Checked on each pass, including after a redirect: if a known total (more
                    // than 1) has already been reached, the run is complete without sending a
                    // request.
                    if (finalProgress >= mInfo.mTotalBytes && mInfo.mTotalBytes > 1) {
                        statusCode = DownloadInfo.DOWNLOAD_COMPLETE;
                        break;
                    }
                    long connStartTicket = SystemClock.elapsedRealtime();
                    // A new HttpGet is built on each pass because a redirect replaces uri; the
                    // previous request was aborted before continuing.
                    request = new HttpGet(uri);
                    LogHelper.v(TAG, "initial download for " + uri);
                    if (mInfo.mReferer != null) {
                        request.addHeader("Referer", mInfo.mReferer);
                    }
                    // Resume headers: Range asks from finalProgress on, and If-Match, when an ETag
                    // is known, asks the server to refuse if the file changed. Example: 1,200,000
                    // bytes on disk and mTotalBytes 5,000,000 send "bytes=1200000-5000000".
                    if (finalProgress > 0) {
                        if (etag != null) {
                            request.addHeader("If-Match", etag);
                        }
                        request.addHeader("Range", "bytes=" + finalProgress + "-"
                                + mInfo.mTotalBytes);
                    }
                    HttpResponse response;
                    try {
                        // Each failure below logs a "dE" trace, calls
                        // LeTracer.trackDomainDetectEvent for the host, sets statusCode and
                        // aborts; none of them retries within this run.
                        response = client.execute(request);
                    } catch (IllegalArgumentException ex) {
                        LeTracer.trackDomainDetectEvent(domain);
                        insertValues = new ContentValues();
                        insertValues
                                .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|IllegalArgumentException:"
                                + ex.getMessage());
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("dE", insertValues);

                        LogHelper.e("Downloads",
                                "Arg exception trying to execute request for " + uri, ex);
                        // An IllegalArgumentException from execute is reported as 400.
                        statusCode = 400;
                        request.abort();
                        break;
                    } catch (IOException ex) {
                        LeTracer.trackDomainDetectEvent(domain);
                        insertValues = new ContentValues();
                        insertValues
                                .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|IOException:" + ex.getMessage());
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("dE", insertValues);

                        if (Util.isNetworkAvailable(mContext)) {
                            LogHelper.e("Downloads", "Execute Failed " + downloadId
                                    + ", Net Up", ex);
                        } else {
                            LogHelper.e("Downloads", "Execute Failed " + downloadId
                                    + ", Net Down", ex);
                        }
                        // IOException outcome: with the network down the task pauses without a
                        // counted failure; with it up and mNumFailed under 5 it pauses with
                        // countRetry set, so notifyThroughDatabase raises numfailed; from 5 on the
                        // run ends with 495. Example: mNumFailed 4 gives a counted pause and
                        // numfailed becomes 5, so the next such failure gives 495.
                        if (!Util.isNetworkAvailable(mContext)) {
                            statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                        } else if (mInfo.mNumFailed < 5) {
                            statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                            countRetry = true;
                        } else {
                            LogHelper.e("Downloads", "IOException trying to execute request for "
                                    + uri + " : " + ex);
                            statusCode = 495;
                        }
                        request.abort();
                        break;
                    } catch (Exception ex) {
                        LeTracer.trackDomainDetectEvent(domain);
                        insertValues = new ContentValues();
                        insertValues
                                .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|Exception:" + ex.getMessage());
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("dE", insertValues);
                        // Any other exception from execute ends the run with 496.
                        statusCode = 496;
                        request.abort();
                        break;
                    }
                    // Response codes are tested in a fixed order: 500/503, 404/403, 308/401,
                    // redirects, then resume and first-download mismatches; a code that passes all
                    // of these proceeds to reading the body.
                    int httpCode = response.getStatusLine().getStatusCode();
                    LogHelper.d("Downloads", "HTTP response code " + httpCode);
                    // 500/503 may carry a Retry-After header; retry later while retries remain
                    if (httpCode == 500 || httpCode == 503) {
                        insertValues = new ContentValues();
                        insertValues
                                .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|statusCode:"
                                + httpCode);
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("dE", insertValues);

                        LogHelper.v("Downloads", "got HTTP response code 503");
                        // Applies only while mNumFailed is under 5; from 5 on, a 500 or 503 falls
                        // through to the mismatch checks below, where it becomes 494 on a resume
                        // or the code itself on a first download.
                        if (mInfo.mNumFailed < 5) {
                            countRetry = true;
                            final String AFTER_HEADER = "Retry-After";
                            Header header = response.getFirstHeader(AFTER_HEADER);
                            if (header != null) {
                                try {
                                    LogHelper.v("Downloads",
                                            AFTER_HEADER + " :" + header.getValue());
                                    // Retry-After is read as seconds, clamped to 30..86,400,
                                    // increased by 0..30 random seconds and converted to
                                    // milliseconds. Example: "10" becomes 30, plus 17 gives 47, so
                                    // 47,000. A negative value becomes 0 and skips the jitter and
                                    // conversion; a non-numeric value leaves retryAfter at 0 but
                                    // still pauses.
                                    retryAfter = Integer.parseInt(header.getValue());
                                    if (retryAfter < 0) {
                                        retryAfter = 0;
                                    } else {
                                        if (retryAfter < 30) {
                                            retryAfter = 30;
                                        } else if (retryAfter > 86400) {
                                            retryAfter = 86400;
                                        }
                                        retryAfter += Helpers.getRandom().nextInt(31);
                                        retryAfter *= 1000;
                                    }
                                } catch (NumberFormatException ex) {
                                }
                                statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                            } else {
                                // Without the header the run ends with 500, for a 503 too, while
                                // countRetry stays set.
                                statusCode = 500;
                            }
                            request.abort();
                            break;
                        }
                    }
                    // not found: 404; forbidden: 403
                    if (httpCode == 404 || httpCode == 403) {
                        insertValues = new ContentValues();
                        insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|statusCode:" + httpCode);
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        // Both 404 and 403 are reported as 404.
                        statusCode = 404;
                        request.abort();
                        LeTracer.debugDownload("dE", insertValues);
                        break;

                    }

                    // Both 308 and 401 are reported as 308.
                    if (httpCode == 308 || httpCode == 401) {
                        insertValues = new ContentValues();

                        insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|statusCode:" + httpCode);
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);

                        LeTracer.debugDownload("dE", insertValues);
                        LogHelper.v("Downloads", "Expired clientId on cookies");
                        statusCode = 308;
                        request.abort();
                        break;
                    }

                    if (httpCode == 301 || httpCode == 302
                            || httpCode == 303 || httpCode == 307) {
                        LogHelper.v("Downloads", "got HTTP redirect " + httpCode);
                        // redirectCount starts from mInfo.mRedirectCount, so redirects from
                        // earlier runs count toward the limit; with a count of 5, the next
                        // redirect response ends the run with 497.
                        if (redirectCount >= 5) {
                            insertValues = new ContentValues();
                            insertValues
                                    .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                            insertValues.put("url", uri + "|" + ip);
                            insertValues.put("msg", mInfo.getStatus() + "|statusCode:"
                                    + httpCode);
                            insertValues.put("lop", mInfo.getFailNo());
                            insertValues.put("ref", mInfo.mReferer);
                            LeTracer.debugDownload("dE", insertValues);
                            LogHelper.e("Downloads", "too many redirects for download "
                                    + downloadId + " @ " + uri);
                            statusCode = 497;
                            request.abort();
                            break;
                        }
                        // A redirect without a Location header ends with 495.
                        Header header = response.getFirstHeader("Location");
                        if (header == null) {
                            insertValues = new ContentValues();
                            insertValues
                                    .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                            insertValues.put("url", uri + "|" + ip);
                            insertValues.put("msg", mInfo.getStatus() + "|statusCode:"
                                    + httpCode);
                            insertValues.put("lop", mInfo.getFailNo());
                            insertValues.put("ref", mInfo.mReferer);
                            LeTracer.debugDownload("dE", insertValues);
                            statusCode = 495;
                            request.abort();
                            break;
                        }
                        LogHelper.v("Downloads", "Location :" + header.getValue());
                        String newUri;
                        try {
                            // The Location value is resolved against the current uri, so a
                            // relative target such as "/b.apk" keeps the scheme and host; the
                            // counter rises only when resolution succeeds, and a malformed target
                            // ends with 400.
                            newUri = new URI(uri).resolve(new URI(header.getValue()))
                                    .toString();
                            ++redirectCount;
                        } catch (URISyntaxException ex) {
                            LogHelper.v("Downloads", "Couldn't resolve redirect URI "
                                    + header.getValue() + " for " + uri);
                            statusCode = 400;
                            request.abort();
                            break;
                        }
                        // An empty resolved URI pauses the download instead of requesting it.
                        if (TextUtils.isEmpty(newUri)) {
                            statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                            request.abort();
                            break;
                        }
                        insertValues = new ContentValues();
                        insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip + "|" + newUri);
                        insertValues.put("msg", mInfo.getStatus() + "|statusCode:" + httpCode);
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("rD", insertValues);

                        request.abort();
                        // The new target replaces uri for the rest of the run, including the next
                        // pass's request and the closing trace; the row's stored URI is not
                        // changed here.
                        uri = newUri;
                        continue;
                    }

                    // On a resume only 206 is accepted. A 200 means the server ignored the Range
                    // and is reported as 412; a 416 means nothing lies past finalProgress, so the
                    // total is rewritten and the run is complete; anything else gives 494.
                    if (finalProgress > 0 && httpCode != 206) {
                        insertValues = new ContentValues();
                        insertValues
                                .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|statusCode:"
                                + httpCode + "|" + finalProgress + "|" + mInfo.mTotalBytes);
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("dE", insertValues);
                        LogHelper.v("Downloads", "http error " + httpCode + " for " + uri
                                + " on continue");

                        if (httpCode == 200) {
                            statusCode = 412;
                        } else if (httpCode == 416) {
                            // Example: 3,000,000 bytes on disk, a stored total of 3,100,000 and a
                            // 416 reply set total_bytes to 3,000,000 in the row and in mInfo;
                            // notifyDownloadCompleted then finds length equal to total.
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("total_bytes", finalProgress);
                            mContext.getContentResolver().update(appUri, updateValues, null, null);
                            mInfo.mTotalBytes = (int) finalProgress;
                            statusCode = DownloadInfo.DOWNLOAD_COMPLETE;
                        } else {
                            statusCode = 494;
                        }
                        request.abort();
                        break;
                    }
                    // On a first download only 200 is accepted: 3xx codes not handled above give
                    // 493, 4xx and 5xx codes pass through as themselves, and anything else gives
                    // 494.
                    if (finalProgress <= 0 && httpCode != 200) {
                        insertValues = new ContentValues();
                        insertValues
                                .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|statusCode:"
                                + httpCode);
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("dE", insertValues);
                        LogHelper.v("Downloads", "http error " + httpCode + " for " + uri
                                + " on first download");

                        if (httpCode >= 300 && httpCode < 400) {
                            statusCode = 493;
                        } else if (httpCode >= 400 && httpCode < 600) {
                            statusCode = httpCode;
                        } else {
                            statusCode = 494;
                        }
                        request.abort();
                        break;
                    }
                    LogHelper.v("Downloads", "received response for " + uri + ", continue:"
                            + (finalProgress > 0));
                    // First download: the headers supply the MIME type, ETag and size, and the
                    // file name is settled before any data is stored.
                    if (finalProgress <= 0) {
                        Header header = response.getFirstHeader("Accept-Ranges");
                        String headerAcceptRanges = null;
                        if (header != null) {
                            headerAcceptRanges = header.getValue();
                        }
                        header = response.getFirstHeader("Content-Disposition");
                        String headerContentDisposition = null;
                        if (header != null) {
                            headerContentDisposition = header.getValue();
                        }

                        header = response.getFirstHeader("Content-Location");
                        String headerContentLocation = null;
                        if (header != null) {
                            headerContentLocation = header.getValue();
                        }

                        header = response.getFirstHeader("Content-Type");
                        if (header != null) {
                            mimeType = Tool.sanitizeMimeType(header.getValue());
                        }

                        header = response.getFirstHeader("ETag");
                        if (header != null) {
                            etag = header.getValue();
                        }

                        header = response.getFirstHeader("Transfer-Encoding");
                        String headerTransferEncoding = null;
                        if (header != null) {
                            headerTransferEncoding = header.getValue();
                        }

                        String headerContentLength = null;
                        // When any Transfer-Encoding is present, Content-Length is ignored.
                        if (headerTransferEncoding == null) {
                            header = response.getFirstHeader("Content-Length");
                            if (header != null) {
                                headerContentLength = header.getValue();
                            }
                        } else {
                            headerContentLength = null;
                            LogHelper.v("Downloads",
                                    "ignoring content-length because of xfer-encoding");
                        }

                        LogHelper.v("Downloads", "Accept-Ranges: " + headerAcceptRanges);
                        LogHelper.v("Downloads", "Content-Disposition: "
                                + headerContentDisposition);
                        LogHelper.v("Downloads", "Content-Length: " + headerContentLength);
                        LogHelper.v("Downloads", "Content-Location: " + headerContentLocation);
                        LogHelper.v("Downloads", "Content-Type: " + mimeType);
                        LogHelper.v("Downloads", "ETag: " + etag);
                        LogHelper.v("Downloads", "Transfer-Encoding: " + headerTransferEncoding);

                        // A stored MIME type that differs from the response's, ignoring case, ends
                        // the run with 406 before anything is written; an empty stored type
                        // accepts any.
                        if (!TextUtils.isEmpty(mInfo.mMimeType)
                                && !mInfo.mMimeType.equalsIgnoreCase(mimeType)) {
                            insertValues = new ContentValues();
                            insertValues
                                    .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                            insertValues.put("url", uri + "|" + ip);
                            insertValues.put("msg", mInfo.getStatus() + "|mimeType:" + mimeType);
                            insertValues.put("lop", mInfo.getFailNo());
                            insertValues.put("ref", mInfo.mReferer);
                            LeTracer.debugDownload("dE", insertValues);
                            statusCode = 406;
                            request.abort();
                            break;
                        }

                        // Size counts as unknown only when there is no Content-Length and the
                        // transfer is not chunked: "Transfer-Encoding: chunked" counts as known,
                        // "gzip" without a length does not. Unless mNoIntegrity is set, unknown
                        // size ends the run with 411.
                        boolean noSizeInfo = headerContentLength == null
                                && (headerTransferEncoding == null || !headerTransferEncoding
                                        .equalsIgnoreCase("chunked"));
                        if (!mInfo.mNoIntegrity && noSizeInfo) {
                            insertValues = new ContentValues();
                            insertValues
                                    .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                            insertValues.put("url", uri + "|" + ip);
                            insertValues.put("msg", mInfo.getStatus()
                                    + "|headerTransferEncoding:" + headerTransferEncoding);
                            insertValues.put("lop", mInfo.getFailNo());
                            insertValues.put("ref", mInfo.mReferer);
                            LeTracer.debugDownload("dE", insertValues);
                            LogHelper.d("Downloads",
                                    "can't know size of download, giving up");
                            statusCode = 411;
                            request.abort();
                            break;
                        }
                        // Integer.parseInt throws on a non-numeric length or one above
                        // 2,147,483,647; the exception reaches the outer catch and the run ends
                        // with 491.
                        int totalBytes = -1;
                        if (headerContentLength != null) {
                            totalBytes = Integer.parseInt(headerContentLength);
                        }
                        DownloadFileInfo fileInfo = null;
                        // Patch files keep their stored name; other files take the name
                        // Helpers.generateSaveFile derives from the MIME type and stored name. An
                        // empty name ends the run with the status the DownloadFileInfo carries.
                        if (LeStorePatchUtil.isPatchFile(mInfo.mFileName)) {
                            fileInfo = new DownloadFileInfo(mInfo.mFileName, 0);
                        } else {
                            fileInfo = Helpers.generateSaveFile(mimeType,
                                    mInfo.mFileName);
                        }

                        String filename = fileInfo.getFileName();
                        if (TextUtils.isEmpty(filename)) {
                            insertValues = new ContentValues();
                            insertValues
                                    .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                            insertValues.put("url", uri + "|" + ip);
                            insertValues.put("msg", mInfo.getStatus() + "|fileNameException:null");
                            insertValues.put("lop", mInfo.getFailNo());
                            insertValues.put("ref", mInfo.mReferer);
                            LeTracer.debugDownload("dE", insertValues);
                            statusCode = fileInfo.getStatus();
                            request.abort();
                            break;
                        }

                        // Only changed or known values go to the row: _data when the name differs,
                        // etag and mimetype when present, total_bytes when positive. The row is
                        // written before mInfo is updated to match it.
                        ContentValues updateValues = new ContentValues();
                        if (TextUtils.isEmpty(mInfo.mFileName)
                                || !mInfo.mFileName.equals(filename)) {
                            updateValues.put("_data", filename);
                        }
                        if (etag != null) {
                            updateValues.put("etag", etag);
                        }
                        if (!TextUtils.isEmpty(mimeType)) {
                            updateValues.put("mimetype", mimeType);
                        }
                        if (totalBytes > 0) {
                            updateValues.put("total_bytes", totalBytes);
                        }
                        mContext.getContentResolver().update(appUri, updateValues, null, null);
                        if (TextUtils.isEmpty(mInfo.mFileName)
                                || !mInfo.mFileName.equals(filename)) {
                            mInfo.mFileName = filename;
                        }
                        if (totalBytes > 0) {
                            mInfo.mTotalBytes = totalBytes;
                        }
                    } else {
                        // Resume with 206: the MIME type is checked the same way, with 406 on a
                        // mismatch.
                        Header header = response.getFirstHeader("Content-Type");
                        if (header != null) {
                            mimeType = Tool.sanitizeMimeType(header.getValue());
                        }
                        if (!TextUtils.isEmpty(mInfo.mMimeType)
                                && !mInfo.mMimeType.equalsIgnoreCase(mimeType)) {
                            insertValues = new ContentValues();
                            insertValues
                                    .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                            insertValues.put("url", uri + "|" + ip);
                            insertValues.put("msg", mInfo.getStatus() + "|mimeType:" + mimeType);
                            insertValues.put("lop", mInfo.getFailNo());
                            insertValues.put("ref", mInfo.mReferer);
                            LeTracer.debugDownload("dE", insertValues);
                            statusCode = 406;
                            request.abort();
                            break;

                        }

                        int totalBytes = -1;
                        header = response.getFirstHeader("Content-Length");
                        String headerContentLength = null;
                        if (header != null) {
                            headerContentLength = header.getValue();
                        }

                        if (headerContentLength != null) {
                            totalBytes = Integer.parseInt(headerContentLength);
                        }
                        // A 206 Content-Length counts only the remaining bytes, so it replaces the
                        // total only when larger than the stored one; e.g. a stored 5,000,000 and
                        // a remaining 3,800,000 leave the total unchanged. A parse failure here
                        // also ends with 491.
                        if (totalBytes > mInfo.mTotalBytes) {
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("total_bytes", totalBytes);
                            mContext.getContentResolver().update(appUri, updateValues, null, null);
                            mInfo.mTotalBytes = totalBytes;
                        }

                        // An ETag on the 206 reply replaces the local etag, which the integrity
                        // tests after a read error or a short body then use.
                        header = response.getFirstHeader("ETag");
                        if (header != null) {
                            etag = header.getValue();
                        }
                    }
                    HttpEntity buffer;
                    try {
                        // Connection time for the trace, measured from the start of this pass to
                        // the received response.
                        LeTracer.cdnConnClient(ip, SystemClock.elapsedRealtime()
                                - connStartTicket);

                        buffer = response.getEntity();
                        // The entity's content length, negative when unknown, is added to the
                        // shared counter once before reading starts, not as bytes arrive.
                        addTotalBytes(buffer.getContentLength());
                        entityStream = buffer.getContent();
                    } catch (FileNotFoundException ex) {
                        // FileNotFoundException is rethrown so the outer catch reports it as 492;
                        // other IOExceptions follow the same pause, counted pause or 495 rule as a
                        // failed execute.
                        throw ex;
                    } catch (IOException ex) {
                        insertValues = new ContentValues();
                        insertValues
                                .put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|getContent|IOException:"
                                + ex.getMessage());
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("rE", insertValues);
                        if (Util.isNetworkAvailable(mContext)) {
                            LogHelper.i("Downloads", "Get Failed " + downloadId
                                    + ", Network Up");
                        } else {
                            LogHelper.i("Downloads", "Get Failed " + downloadId
                                    + ", Network Down");
                        }

                        if (!Util.isNetworkAvailable(mContext)) {
                            statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                        } else if (mInfo.mNumFailed < 5) {
                            statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                            countRetry = true;
                        } else {
                            LogHelper.v("Downloads", "IOException getting entity for " + uri,
                                    ex);
                            statusCode = 495;
                        }
                        request.abort();
                        break;

                    }

                    // A response without a body stream ends with 495.
                    if (entityStream == null) {
                        insertValues = new ContentValues();
                        insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                        insertValues.put("url", uri + "|" + ip);
                        insertValues.put("msg", mInfo.getStatus() + "|entityStream:null");
                        insertValues.put("lop", mInfo.getFailNo());
                        insertValues.put("ref", mInfo.mReferer);
                        LeTracer.debugDownload("rE", insertValues);
                        statusCode = 495;
                        request.abort();
                        break;
                    }
                    // The only exit with a body ready; the request is not aborted, because its
                    // stream is read next.
                    startRead = true;
                    break;
                }
                if (startRead) {
                    // progress is written to the database after "step" bytes and 500ms,
                    // after "partialContentLength" bytes or after 2s
                    long step = Math.max(mInfo.mTotalBytes / 100, 32768L);
                    // Progress-write thresholds come from the expected total. Example: 10,000,000
                    // bytes give step max(100,000, 32,768) = 100,000 and partialContentLength
                    // min(400,000, 131,072) = 131,072; 1,048,576 bytes give 32,768 and 41,943.
                    long partialContentLength = Math.min(mInfo.mTotalBytes / 25, 131072L);

                    LogHelper.v("Downloads", "begin to read data for " + uri + ", continue:"
                            + (finalProgress > 0));
                    // bytesSoFar counts bytes on disk; from here finalProgress means the bytes
                    // last written to the row, and every exit from the loop sets it to bytesSoFar.
                    long bytesSoFar = finalProgress;
                    readLoop:
                    while (true) {
                        // mInfo.resetDownloadTime() is called before each chunk, so it is
                        // refreshed as long as data keeps arriving.
                        mInfo.resetDownloadTime();
                        // Each chunk starts with an empty buffer: bytesNoticed counts the bytes
                        // gathered, bytesLeft the free space.
                        int bytesLeft = data.length;
                        int bytesRead = -1;
                        int bytesNoticed = 0;
                        while (true) {
                            // keep filling the buffer while more than 16K of it is free
                            if (bytesLeft > 16384) {
                                try {
                                    // Example: reads of 8,192 bytes leave 24,576 and then 16,384
                                    // bytes free; 16,384 is not above the limit, so 16,384 bytes
                                    // are written. A read returning 0 or -1 stops gathering early.
                                    bytesRead = entityStream.read(data, bytesNoticed, bytesLeft);
                                } catch (IOException ex3) {
                                    insertValues = new ContentValues();
                                    insertValues.put("app", mInfo.getPackageName() + "#"
                                            + mInfo.getVersionCode());
                                    insertValues.put("url", uri + "|" + ip);
                                    insertValues.put("msg", mInfo.getStatus() + "read||IOException:"
                                            + ex3.getMessage());
                                    insertValues.put("lop", mInfo.getFailNo());
                                    insertValues.put("ref", mInfo.mReferer);
                                    LeTracer.debugDownload("rE", insertValues);

                                    if (Util.isNetworkAvailable(mContext)) {
                                        LogHelper.i("Downloads", "Read Failed " + downloadId
                                                + ", Network is Available");
                                    } else {
                                        LogHelper.i("Downloads", "Read Failed " + downloadId
                                                + ", Network is Down");
                                    }

                                    // A read error with integrity required and no ETag ends with
                                    // 412, since the partial file cannot be resumed safely;
                                    // otherwise the network and mNumFailed rule used elsewhere
                                    // applies.
                                    if (!mInfo.mNoIntegrity && etag == null) {
                                        LogHelper
                                                .d("Downloads",
                                                        "can't resume interrupted download with no ETag");
                                        statusCode = 412;
                                    } else if (!Util.isNetworkAvailable(mContext)) {
                                        statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                                    } else if (mInfo.mNumFailed < 5) {
                                        statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                                        countRetry = true;
                                    } else {
                                        LogHelper.v(
                                                "Downloads",
                                                "download IOException for "
                                                        + uri, ex3);
                                        statusCode = 495;
                                    }
                                    request.abort();
                                    // Setting finalProgress to the bytes on disk on each exit lets
                                    // the closing trace report them.
                                    finalProgress = bytesSoFar;
                                    break readLoop;
                                }
                                if (bytesRead > 0) {
                                    bytesLeft -= bytesRead;
                                    bytesNoticed += bytesRead;
                                    continue;
                                }
                            }

                            if (bytesNoticed > 0) {
                                try {
                                    // The output stream is opened on the first write of a fresh
                                    // download; a resumed run opened it before the request.
                                    if (stream == null) {
                                        stream = AppUtil.openStreamForDownload(mContext, mInfo.mFileName);
                                    }
                                    // A null stream is traced with the storage mount state and the
                                    // free and total space, and ends the run with 492.
                                    if (stream == null) {
                                        insertValues = new ContentValues();
                                        insertValues.put("app", mInfo.getPackageName() + "#"
                                                + mInfo.getVersionCode());
                                        insertValues.put("url", uri + "|" + ip);
                                        long[] sizes = AppUtil.getExternalStorageSpace(mInfo.mFileName);
                                        insertValues.put(
                                                "msg",
                                                mInfo.getStatus() + "|stream:null|mounted="
                                                        + AppUtil.isExternalStorageMounted() + "|free"
                                                        + sizes[0] + "total" + sizes[1] + "|"
                                                        + mInfo.mFileName);
                                        insertValues.put("lop", mInfo.getFailNo());
                                        insertValues.put("ref", mInfo.mReferer);

                                        LeTracer.debugDownload("rE", insertValues);
                                        statusCode = 492;
                                        request.abort();
                                        finalProgress = bytesSoFar;
                                        break readLoop;
                                    }
                                    // Flushing after every chunk makes the disk length, read later
                                    // by notifyDownloadCompleted and by a resume, cover all
                                    // counted bytes.
                                    stream.write(data, 0, bytesNoticed);
                                    stream.flush();
                                    gotData = true;
                                    bytesSoFar += bytesNoticed;
                                    // Copies the first 8 bytes of the first written chunk, once
                                    // per thread.
                                    if (offsetHeadBytesSoFar <= 0) {
                                        int copyOffset = Math.min(offsetHeadBytes.length, data.length);
                                        if (copyOffset > 0) {
                                            System.arraycopy(data, 0, offsetHeadBytes, 0, copyOffset);
                                            offsetHeadBytesSoFar = copyOffset;
                                        }
                                    }
                                } catch (IOException ex3) {
                                    insertValues = new ContentValues();
                                    insertValues.put("app", mInfo.getPackageName() + "#"
                                            + mInfo.getVersionCode());
                                    insertValues.put("url", uri + "|" + ip);
                                    insertValues.put("msg", mInfo.getStatus() + "write|"
                                            + "IOException:" + ex3.getMessage());
                                    insertValues.put("lop", mInfo.getFailNo());
                                    insertValues.put("ref", mInfo.mReferer);
                                    LeTracer.debugDownload("rE", insertValues);

                                    // A write error asks DownloadHelpers.discardPurgeableFiles to
                                    // free 32,768 bytes, then ends the run with 492.
                                    DownloadHelpers.discardPurgeableFiles(mContext, 32768L);

                                    statusCode = 492;
                                    request.abort();
                                    finalProgress = bytesSoFar;
                                    break readLoop;
                                }
                            }

                            // bytesRead is -1 only when the last read hit the end of the stream;
                            // otherwise the chunk is reported, the control flags are polled and a
                            // new chunk starts.
                            if (bytesRead != -1) {
                                if (bytesNoticed > 0) {
                                    // notifyBytes is the growth since the last row write.
                                    long notifyBytes = bytesSoFar - finalProgress;

                                    long curTime = SystemClock.elapsedRealtime();
                                    long notifyTime = curTime - lastUpdateTime;

                                    LogHelper.d(TAG, "check notify bytesSoFar:" + bytesSoFar
                                            + ", bytesNotified:" + finalProgress + ", dBytes: "
                                            + notifyBytes + ", dMillis:" + notifyTime + " for "
                                            + mInfo.mPackageName);

                                    // Reaching mTotalBytes forces a final write and ends the run
                                    // as complete without waiting for the end of the stream.
                                    boolean lastCheck = bytesSoFar >= mInfo.mTotalBytes;

                                    // Example with step 100,000 and partialContentLength 131,072:
                                    // 98,304 new bytes after 1.5 s wait, while 114,688 bytes after
                                    // 600 ms trigger a write.
                                    if (lastCheck || notifyBytes >= step && notifyTime >= 500
                                            || notifyBytes >= partialContentLength || notifyTime >= 2000) {

                                        ContentValues updateValues = new ContentValues();
                                        updateValues.put("current_bytes", bytesSoFar);
                                        mContext.getContentResolver().update(appUri, updateValues, null,
                                                null);
                                        lastUpdateTime = curTime;
                                        finalProgress = bytesSoFar;
                                    }

                                    LogHelper.v(TAG, "downloaded " + bytesSoFar + " for " + uri);

                                    if (lastCheck) {
                                        request.abort();
                                        LogHelper.v("Downloads", "download completed for " + uri);
                                        statusCode = DownloadInfo.DOWNLOAD_COMPLETE;
                                        finalProgress = bytesSoFar;
                                        break readLoop;
                                    }
                                }

                                // Pause is checked before cancel; both are polled only between
                                // chunks, so a blocked read delays them.
                                if (mInfo.isControlPaused()) {
                                    LogHelper.v(TAG, "paused " + uri);
                                    statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                                    request.abort();
                                    finalProgress = bytesSoFar;
                                    break readLoop;
                                }

                                // A cancelled BeanDownload ends the run with 490.
                                if (mInfo.isStatusCanceled()) {
                                    LogHelper.v(TAG, "canceled " + uri);
                                    statusCode = 490;
                                    request.abort();
                                    finalProgress = bytesSoFar;
                                    break readLoop;
                                }
                                // start over with an empty buffer
                                break;
                            }

                            // end of the entity stream
                            ContentValues updateValues = new ContentValues();
                            // End of stream: the final count is always written to the row, then
                            // compared with mTotalBytes.
                            updateValues.put("current_bytes", bytesSoFar);
                            mContext.getContentResolver().update(appUri, updateValues, null, null);
                            // A short body is not complete: with integrity required and no ETag it
                            // ends with 411; otherwise the network and mNumFailed rule chooses
                            // between a pause, a counted pause and 495.
                            if (bytesSoFar < mInfo.mTotalBytes) {
                                insertValues = new ContentValues();
                                insertValues.put("app", mInfo.getPackageName() + "#"
                                        + mInfo.getVersionCode());
                                insertValues.put("url", uri + "|" + ip);
                                insertValues.put("msg", mInfo.getStatus() + "|" + bytesSoFar
                                        + ":" + mInfo.mTotalBytes);
                                insertValues.put("lop", mInfo.getFailNo());
                                insertValues.put("ref", mInfo.mReferer);
                                LeTracer.debugDownload("rE", insertValues);

                                if (!mInfo.mNoIntegrity && etag == null) {
                                    LogHelper.d("Downloads", "mismatched content length " + uri);
                                    statusCode = 411;
                                } else if (!Util.isNetworkAvailable(mContext)) {
                                    statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                                } else if (mInfo.mNumFailed < 5) {
                                    statusCode = DownloadInfo.DOWNLOAD_PAUSE;
                                    countRetry = true;
                                } else {
                                    LogHelper.v("Downloads", "closed socket for " + uri);
                                    statusCode = 495;
                                }
                                request.abort();
                                finalProgress = bytesSoFar;
                                break readLoop;
                            }
                            LogHelper.v("Downloads", "download completed for " + uri);
                            // Reaching the end of the stream with at least mTotalBytes on disk
                            // counts as complete.
                            statusCode = DownloadInfo.DOWNLOAD_COMPLETE;
                            finalProgress = bytesSoFar;
                            break readLoop;
                        }
                    }
                }

                // Closing "zD" trace: resume offset, bytes at the end, expected total and time
                // since client setup. It is written after every exit from the request loop, but
                // not when an exception escapes to the catches below.
                long endTick = SystemClock.elapsedRealtime();
                hashPos = uri.indexOf("clientid");
                url = uri;
                if (hashPos > 0) {
                    url = uri.substring(0, hashPos);
                }
                insertValues = new ContentValues();
                insertValues.put("app", mInfo.getPackageName() + "#" + mInfo.getVersionCode());
                insertValues.put("url", url + "|" + ip + "|" + mimeType);
                insertValues.put("len", bytesSoFarStart + "|" + finalProgress + "|" + mInfo.mTotalBytes
                        + "|" + (endTick - clientReadyTicket));
                insertValues.put("lop", mInfo.getFailNo());
                insertValues.put("ref", mInfo.mReferer);
                LeTracer.debugDownload("zD", insertValues);
            }
        } catch (FileNotFoundException ex) {
            // Also the path for the FileNotFoundException rethrown from getContent.
            statusCode = 492;
        } catch (Exception ex) {
            LogHelper.e("Downloads", "Exception for " + uri, ex);
            // Any other exception, including a Content-Length that fails to parse, ends the run
            // with 491.
            statusCode = 491;
        } finally {
            // Cleanup runs for every path through the try block.
            if (entityStream != null) {
                try {
                    entityStream.close();
                } catch (Exception ex) {
                    LogHelper.e("Downloads", "entityStream.close()", ex);
                }
            }
            if (client != null) {
                // Removed from sClients before closing, so closeIdleHttpClient, which holds the
                // set's lock while iterating, does not reach a client this thread has closed.
                sClients.remove(client);
                try {
                    client.close();
                } catch (Exception ex) {
                    LogHelper.e("Downloads", "client.close()", ex);
                }
            }
            // The file stream is closed before notifyDownloadCompleted reads the file length and
            // may delete the file.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception ex) {
                    LogHelper.e("Downloads", "stream.close()", ex);
                }
            }
            // notifyDownloadCompleted may revise statusCode from the disk length, e.g. a failure
            // with the whole file already on disk becomes complete.
            notifyDownloadCompleted(statusCode, countRetry, retryAfter, redirectCount, gotData,
                    mimeType);
            // The active-thread marker is cleared and checkAction called only after the row has
            // its final values.
            mInfo.resetActiveThread();
            DownloadHelpers.checkAction(mContext);
            // Released last; wakeLock is null only when getting the PowerManager or creating the
            // lock failed.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
}
