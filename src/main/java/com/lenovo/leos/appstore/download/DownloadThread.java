/*
 * Downloads one URL over HTTP into an app-private file on its own background thread and reports
 * the outcome through an optional DownloadListener. run() checks the URL and file name, opens the
 * output file, follows 302 redirects until a 200 response arrives, then reads the body in large
 * chunks and writes them out. Once the file is open, every exit goes through one finally block,
 * which closes the streams and the client and then tells the listener, if set, 1 or 0.
 */
package com.lenovo.leos.appstore.download;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Process;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载线程
 */
public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";

    /**
     * Read buffer size, 65536 bytes; once less than a quarter of it (16384) is free, the filled
     * chunk is written to the file.
     */
    public static final int BUFFER_SIZE = 1024 * 64;
    private String mDownloadUrl;
    private Context mContext;
    private String mFileName;
	/**
	 * May be null; every callback site checks it first.
	 */
	private DownloadListener listener = null;

    public DownloadThread(Context context, String downloadUrl, String fileName, DownloadListener listener) {
        mContext = context;
        mDownloadUrl = downloadUrl;
        mFileName = fileName;
        this.listener = listener;

        // 忽略线程中未捕获的异常
        this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
            }
        });
    }

    /**
     * Returns null instead of throwing when the file can't be opened; MODE_PRIVATE replaces any
     * existing file of that name in the app's private files directory.
     */
    private static OutputStream openStreamForDownload(Context context, String fileName) {
        OutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (Exception e) {
        }
        return out;
    }

    @Override
    public void run() {
        AndroidHttpClient anClient = null;
        Uri uri = Uri.parse(mDownloadUrl);
        // An unparseable URL, a URL with no host, or an empty file name fails before any file is
        // touched, and 0 is reported.
        if (uri == null || TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(mFileName)) {
            LogHelper.e(TAG, "unkonwn uri:" + mDownloadUrl);
            if (listener != null) listener.downloadCompleted(0);
            return;
        }

        OutputStream stream = openStreamForDownload(mContext, mFileName);
        if (stream == null) {
            LogHelper.e(TAG, "can not write file:" + mFileName);
            if (listener != null) listener.downloadCompleted(0);
            return;
        }
        LogHelper.d(TAG, "start download:" + mDownloadUrl);
        // Lowered priority so the transfer competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        int contentLength = -1;
        int len;
        int totalBytesWrite = 0;
        InputStream inStream = null;
        // break download: 中止下载, 仍执行清理与完成回调
        download:
        try {
            byte[] readBuffer = new byte[BUFFER_SIZE];
            anClient = AndroidHttpClient.newInstance("Appstore3", mContext);
            anClient.disableCurlLogging();
            String url = mDownloadUrl;
            HttpGet get;
            HttpResponse response;
            while (true) {
                LogHelper.d(TAG, "execute download:" + url);
                get = new HttpGet(url);
                try {
                    response = anClient.execute(get);
                } catch (Exception e) {
                    LogHelper.e(TAG, "break download", e);
                    get.abort();
                    break download;
                }

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 302 with a Location header is followed, by restarting the loop with the
                // new URL; a 302 without one falls to the check below and ends the download.
                if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                    Header header = response.getFirstHeader("Location");
                    if (header != null) {
                        url = header.getValue();
                        get.abort();
                        continue;
                    }
                }
                if (statusCode != HttpStatus.SC_OK) {
                    LogHelper.e(TAG, "download result:" + statusCode);
                    break download;
                }
                Header header = response.getFirstHeader("Content-Length");
                String sContent = header == null ? null : header.getValue();
                if (sContent != null) {
                    // A non-numeric header throws NumberFormatException, which the outer catch
                    // handles, so 0 is reported.
                    contentLength = Integer.parseInt(sContent);
                }
                break;
            }
            // A missing or zero length ends the download, because success is judged by comparing
            // the bytes written against this value.
            if (contentLength <= 0) {
                LogHelper.e(TAG, "break download, contentLength:" + contentLength);
                get.abort();
                break download;
            }

            LogHelper.d(TAG, "response contentLength:" + contentLength);
            try {
                inStream = response.getEntity().getContent();
            } catch (IOException e) {
                LogHelper.e(TAG, "break download", e);
                get.abort();
                break download;
            }
            if (inStream == null) {
                LogHelper.e(TAG, "break download, entityStream is null");
                get.abort();
                break download;
            }
            readLoop:
            while (true) {
                int bufferSize = readBuffer.length;
                int totalRead = 0;
                len = -1;
                // Fills the buffer across several reads until less than a quarter of it is free;
                // for example, reads of 30000 and 25000 bytes leave 10536 free, which is below
                // 16384, so 55000 bytes are written at once. A read of 0 or -1 also ends the fill.
                while (bufferSize >= (BUFFER_SIZE >> 2)) {
                    try {
                        len = inStream.read(readBuffer, totalRead, bufferSize);
                    } catch (IOException e) {
                        LogHelper.e(TAG, "break read data", e);
                        get.abort();
                        break readLoop;
                    }
                    if (len <= 0) {
                        break;
                    }
                    totalRead += len;
                    bufferSize -= len;
                }
                if (totalRead > 0) {
                    try {
                        stream.write(readBuffer, 0, totalRead);
                    } catch (IOException e) {
                        LogHelper.e(TAG, "write file:" + mFileName, e);
                        get.abort();
                        // This break leaves readLoop, because the fill loop has already ended.
                        break;
                    }
                    totalBytesWrite += totalRead;
                }
                // Only end of stream ends the loop; a read that returns 0 starts another fill.
                if (len == -1) break;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "download thread", e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
            if (anClient != null) {
                try {
                    anClient.close();
                } catch (Exception e) {
                }

            }
            // The output is flushed and closed on every path, failures included, so a partial file
            // can remain.
            try {
                stream.flush();
                stream.close();
            } catch (Exception e) {
            }
            LogHelper.d(TAG, "download completed, contentLength:" + contentLength + ", bytesWritten:" + totalBytesWrite);
            if(listener != null){
                // Success means the written byte count equals the declared length: with a
                // Content-Length of 1000 and 800 bytes written, the listener gets 0.
                if(totalBytesWrite != contentLength){
		    	    listener.downloadCompleted(0);
                }else{
			        listener.downloadCompleted(1);
                }
	        }
        }
		
        LogHelper.d(TAG, "end of download thread.");
    }

	/**
	 * downloadCompleted is called on the download thread itself, and gets 1 only when the full
	 * declared length was written.
	 */
	public interface DownloadListener{
		/**
		 * 下载完成状态回调
		 * @param code 下载情况如下 0-网络异常或下载未完成  1-下载完成
		 */
		void downloadCompleted(int code);
	}
}
