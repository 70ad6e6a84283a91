/*
 * Downloads an image from a URL into local storage and returns the saved path. getDownImage runs
 * the transfer on a new thread but joins it, so the caller blocks until the worker writes
 * returnpath. getfilepath picks external storage, then internal storage, whichever has room for
 * the file plus 3 MB. resolveInside keeps a file name inside its base directory. checkfileExit
 * finds a file saved earlier under the name taken from the URL.
 */
package com.lenovo.lsf.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lenovo.lsf.download.inner.DownloadImageOnChangeListener;
import com.lenovo.lsf.download.oper.NetWorkSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;


public class DownloadImage {
	Context mContext = null;
	/**
	 * Running byte count added to by every getDownImage call on this instance; it is never reset.
	 */
	long downloadfilesize;
	HttpURLConnection conn;
	InputStream inputStream;
	DownloadImageOnChangeListener monListenerChange;
	Handler mHandler;
	/**
	 * Written by the worker thread and read after join, so the read sees the worker's final value.
	 */
	String returnpath = null;

	public DownloadImage(Context context) {
		mContext = context;
	}

	public DownloadImage(Handler Handler, Context context) {
		mHandler = Handler;
		mContext = context;
	}

	public void setlistener(DownloadImageOnChangeListener monListenerChange) {
		this.monListenerChange = monListenerChange;
	}

	// keeps 3 MB free beside the file; external storage is preferred
	final String getfilepath(String softName, Context context, long filesize) {
		// The new instance is not kept; both sizes come from static methods.
		new NetWorkSetting(mContext);
		long externalSize = NetWorkSetting.getAvailableExternalMemorySize();
		long internalSize = NetWorkSetting.getAvailableInternalMemorySize();
		// Example: a 1048576-byte file needs at least 4194304 free bytes externally, else the same
		// amount internally; otherwise null.
		if (externalSize >= filesize + 3145728L) {
			return resolveInside(Environment.getExternalStorageDirectory(), softName);
		} else if (internalSize >= 3145728L + filesize) {
			return resolveInside(context.getFilesDir(), softName);
		}
		return null;
	}

	/**
	 * Canonicalizes the base and base/name and accepts the name only if it resolves strictly below
	 * the base, so "../x" gives null; the returned path joins the uncanonicalized base and name
	 * with "/".
	 */
	private static String resolveInside(File base, String name) {
		try {
			String basePath = base.getCanonicalPath();
			String path = new File(base, name).getCanonicalPath();
			if (path.startsWith(basePath + File.separator)) {
				return base.toString() + "/" + name;
			}
		} catch (IOException e) {
			// A canonicalization failure also gives null, the same as a rejected name.
			e.printStackTrace();
		}
		return null;
	}

	public void checkPicturePath(String getpath) {

		if (null != getpath) {
			// Takes the text after the last '/'; without a '/', lastIndexOf gives -1 and the whole
			// string is used.
			String str = getpath.subSequence(getpath.lastIndexOf("/") + 1, getpath.length()).toString();
			if (str.equals("lepay_bg.png")) {
			}

			if (str.equals("lepay_close.png")) {
			}
			if (str.equals("lepay_lenovo_logo.png")) {

			}
			if (str.equals("lepay_union_finish_icon.png")) {
			}
		} else {
			Log.i("checkimgdir", " getpath is null====>");
		}
	}

	public String checkfileExit(String downloadUrl, Context context) {
		// The name is the text after the last '='; for "...?f=a.png" it is "a.png".
		String filename = downloadUrl.substring(downloadUrl.lastIndexOf("=") + 1, downloadUrl.length()).toString();
		String saveFilePath = null;
		saveFilePath = resolveInside(Environment.getExternalStorageDirectory(), filename);
		// External storage is tried first; internal storage is used when the external path is
		// rejected or missing, and the result is null if that file does not exist either.
		if (saveFilePath == null || !new File(saveFilePath).exists()) {
			saveFilePath = resolveInside(context.getFilesDir(), filename);
			if (saveFilePath != null && !new File(saveFilePath).exists())
				saveFilePath = null;
		}

		return saveFilePath;
	}

	/**
	 * Returns the saved path, or null if the transfer failed, the size was unknown or no storage
	 * had room.
	 */
	public String getDownImage(final String Imgurl) {

		// Cleared so that a failed call does not return the previous call's path.
		returnpath = null;
		Thread worker = new Thread() {
			public void run() {

				String imgurl = Imgurl;
				String softName = null;
				// These locals shadow the fields of the same names, which the worker does not
				// touch.
				HttpURLConnection conn = null;
				InputStream inputStream = null;
				try {
					Log.i("imgurl", "imgurl=====>" + imgurl);
					URL url = new URL(imgurl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					// Only a 10-second connect timeout is set; reads have no timeout.
					conn.setConnectTimeout(10000);
					conn.connect();

					inputStream = conn.getInputStream();
					long filesize = conn.getContentLength();

					// A content length of -1 (unknown) or 0 is treated as failure; the exception
					// is caught below and returnpath stays null.
					if (filesize <= 0)
						throw new RuntimeException(" can not get the inputStream ");
					if (inputStream == null)
						throw new RuntimeException("stream is null");

					softName = imgurl.substring((imgurl.lastIndexOf("=") + 1), imgurl.length());
					String savefilePath = getfilepath(softName, mContext, filesize);
					Log.i("savePath", "savePath===========>" + savefilePath);
					// A null path means no storage had room or the name was rejected; then nothing
					// is written.
					if (savefilePath != null) {

						File saveFile = new File(savefilePath);
						FileOutputStream fos = new FileOutputStream(saveFile);
						try {
							// Copies in 4 KB chunks until read returns -1; fos is closed in
							// finally even if a write throws.
							byte[] blob = new byte[4096];
							int len;
							while ((len = inputStream.read(blob)) != -1) {
								fos.write(blob, 0, len);
								downloadfilesize += len;
							}
						} finally {
							fos.close();
						}

						// Set only after the whole body is copied, so an error part-way still
						// returns null.
						returnpath = savefilePath;
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {

						inputStream = null;
					}
					if (conn != null) {
						// disconnect releases the connection; the stream reference is only
						// cleared.
						conn.disconnect();
						conn = null;
					}
				}
			};

		};
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the method returns whatever returnpath holds at
			// that moment, possibly null.
			Thread.currentThread().interrupt();
		}

		return returnpath;

	}
	
}
