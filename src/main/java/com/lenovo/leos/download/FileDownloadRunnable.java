/*
 * Downloads one application package over HTTP into a storage folder chosen by free space, without
 * installing it. run() calls download(), which checks the URL and Application, follows 302
 * redirects, requires a positive Content-Length, picks a path with getSaveFileName(), opens a
 * stream with openStreamForDownload() and copies the body in buffered chunks. The outcome becomes
 * a DownloadResult that is stored for getResult(), passed to the listener and then signalled
 * through the latch. cancel() sets a volatile flag that the copy loop checks between writes.
 */
package com.lenovo.leos.download;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载文件
 * <p>仅下载文件，不触发安装；<br/>
 * 可以在后台线程调用。</p>
 *
 */
public class FileDownloadRunnable implements Runnable {
	private static final String TAG = "FileDownloadRunnable";
	public static final int BUFFER_SIZE = 64 * 1024;
	
	/**
	 * Sizes in bytes: 30 << 20 is 30 MiB and 100 << 20 is 100 MiB; SD_SIZE and EMMCS_SIZE are
	 * reserves that must stay free on a volume, and DEFAULT_SIZE is the space wanted when the
	 * length is not positive.
	 */
	private static final long PHONE_SIZE = 30 << 20;	// 机身可用空间大小
	private static final long SD_SIZE = 100 << 20;	// SD卡可用空间大小
	private static final long EMMCS_SIZE = 100 << 20;	// SDCARDSTORAGE可用空间大小
	private static final long DEFAULT_SIZE = 50 << 20;	// 默认可用空间大小
	
	private String mDownloadUrl;
	private Application mApplication;
	private Context mContext;
	private DownloadListener listener = null;
	
	/**
	 * Optional; counted down once at the end of run() so a thread waiting on it can then read
	 * getResult().
	 */
	private CountDownLatch mCountDownLatch = null;
	private DownloadResult mResult;
	/**
	 * Written by cancel() from another thread; volatile so the copy loop sees the change.
	 */
	private volatile boolean cancelFlag = false;
	
	/**
	 * 下载文件
	 * @param countDownLatch
	 * @param context
	 * @param downloadUrl
	 * @param application
	 * @param listener
	 */
	public FileDownloadRunnable(
			CountDownLatch countDownLatch,
			Context context, String downloadUrl, Application application, DownloadListener listener) {
		this.mCountDownLatch = countDownLatch;
		
		this.mContext = context;
		this.mDownloadUrl = downloadUrl;
		this.mApplication = application;
		this.listener = listener;
	}

	/**
	 * Returns null when the URL, host or application data are missing; otherwise a result whose
	 * isSuccess is true only when the bytes written equal a positive Content-Length, so a
	 * cancelled or broken transfer gives false together with the partial file path.
	 */
	private DownloadResult download() {
		if (TextUtils.isEmpty(mDownloadUrl)) {
			return null;
		}
		
		Uri newuri = Uri.parse(mDownloadUrl);
		if (newuri == null || TextUtils.isEmpty(newuri.getHost())) {
			// 未知的uri
			LogHelper.e(TAG, "unkonwn uri:" + mDownloadUrl);
			return null;
		}
		if ( (mApplication == null)
				|| (TextUtils.isEmpty(mApplication.getPackageName()))
				|| (TextUtils.isEmpty(mApplication.getVersioncode()))
				) {
			// application 信息不正确
			return null;
		}
		LogHelper.d(TAG, "start download:" + mDownloadUrl);
		// Lowers this thread's priority so the transfer yields to foreground work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		byte[] buf = new byte[BUFFER_SIZE];
		String downloadFileName = null;
		AndroidHttpClient httpClient = null;
		OutputStream fos = null;
		InputStream entityStream = null;
		
		long contentLength = -1;
		long current = 0;
		try {
			httpClient = AndroidHttpClient.newInstance("Appstore3", mContext);
			httpClient.disableCurlLogging();
			
			// Each failure inside this labeled block leaves with break transfer, skipping the
			// remaining steps while the finally block still closes what was opened and a result is
			// still built from the bytes written so far.
			transfer: {
				String url = mDownloadUrl;
				HttpGet httpget;
				HttpResponse response;
				int statusCode;
				// Re-requests the Location target for each 302 response; any other status, or a
				// 302 without Location, ends the loop, and each followed redirect aborts the
				// previous request to release its connection.
				do {
					LogHelper.d(TAG, "execute download:" + url);
					httpget = new HttpGet(url);
					
					try {
						response = httpClient.execute(httpget);
					} catch (Exception e) {
						LogHelper.e(TAG, "break download", e);
						httpget.abort();
						break transfer;
					}
					statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != 302) {
						break;
					}
					// 获取重定向的URL
					Header location = response.getFirstHeader("Location");
					if (location == null) {
						break;
					}
					url = location.getValue();
					
					httpget.abort();
				} while (true);
				
				if (statusCode != 200) {
					LogHelper.e(TAG, "download result:" + statusCode);
					break transfer;
				}
				
				// Determine size
				String estimatedStr = null;
				Header header = response.getFirstHeader("Content-Length");
				if (header != null) {
					estimatedStr = header.getValue();
				}
				
				if (estimatedStr != null) {
					// A missing header leaves contentLength at -1, which the next check rejects.
					contentLength = Integer.parseInt(estimatedStr);
				}
				if (contentLength <= 0) {
					LogHelper.e(TAG, "break download, contentLength:" + contentLength);
					httpget.abort();
					break transfer;
				}
				LogHelper.d(TAG, "response contentLength:" + contentLength);
				
				/* 获取文件名 */
				downloadFileName = getSaveFileName(mApplication, contentLength);
				if (TextUtils.isEmpty(downloadFileName)) {
					httpget.abort();
					break transfer;
				}
				
				fos = openStreamForDownload(mContext, downloadFileName);
				if (fos == null) {
					httpget.abort();
					break transfer;
				}
				
				try {
					entityStream = response.getEntity().getContent();
				} catch (IOException e) {
					LogHelper.e(TAG, "break download", e);
					httpget.abort();
					break transfer;
				}
				
				if (entityStream == null) {
					LogHelper.e(TAG, "break download, entityStream is null");
					httpget.abort();
					break transfer;
				}
				// pos is how much of buf is filled; readCount keeps the last read result so -1
				// ends the copy only after the buffered bytes are written.
				int pos = 0;
				int readCount = -1;
				do {
					int restsize = buf.length;
					// 尽量填满缓冲区后再写入文件
					while (restsize >= 16 * 1024) {
						try {
							readCount = entityStream.read(buf, pos, restsize);
						} catch (IOException e) {
							LogHelper.e(TAG, "break read data", e);
							httpget.abort();
							break transfer;
						}
						if (readCount <= 0) {
							break;
						}
						pos += readCount;
						restsize -= readCount;
					}
					
					if (pos > 0) {
						try {
							fos.write(buf,  0, pos);
							current += pos;
						} catch (IOException e) {
							LogHelper.e(TAG, "write file:" + downloadFileName, e);
							httpget.abort();
							// Leaves the copy loop; current then falls short of contentLength, so
							// the result reports failure.
							break;
						}
					}
					
					pos = 0;
					if (readCount == -1) {
						// EOF
						break;
					}
					// Checked only after each buffer is written, so up to one more buffer may be
					// copied after cancel().
					if (cancelFlag) {
						// 被取消
						break;
					}
				} while (true);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "download thread", e);
		} finally {
			// Each close is wrapped separately and its errors ignored, so one failing close does
			// not skip the others.
			if (entityStream != null) {
				try {
					entityStream.close();
				} catch (Exception e2) {
				}
			}
			
			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (Exception e2) {
				}
			}
			
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e2) {
				}
			}
		}
		
		LogHelper.d(TAG, "download completed, contentLength:" + contentLength 
				+ ", bytesWritten:" + current);
		
		DownloadResult result = new DownloadResult();
		result.application = mApplication;
		result.filePath = downloadFileName;
		// E.g. contentLength 5000 with 5000 bytes written succeeds; a cancel after 4096 bytes
		// fails.
		if ((current == contentLength) && (contentLength > 0)) {
			// 下载成功
			result.isSuccess = true;
		} else {
			// 下载失败
			result.isSuccess = false;
		}
		return result;
	}

	/**
	 * 返回下载的(Le app)文件名。优先顺序先sd卡,再机身扩展存储,再机身开放空间；<br/>
	 * @param app 应用软件信息
	 * @param contentLength 下载文件大小
	 * @return 返回下载的(Le app)文件名；若获取文件名失败，则返回null
	 */
	public static String getSaveFileName(Application app, long contentLength) {
		// Takes the first volume whose free space minus its 100 MiB reserve exceeds remain; e.g. a
		// 20 MiB file needs 60 MiB, so 200 MiB free passes (100 > 60) while 150 MiB free does not
		// (50).
		String path = null;
		
		long remain = DEFAULT_SIZE;
		if (contentLength > 0) {
			remain = contentLength * 3;
		}
		
		long extern = StorageUtil.getExtStorageAvailableSpace();
		//优先使用sd卡
		if (extern - SD_SIZE > remain) {
			path = Environment.getExternalStorageDirectory() + File.separator 
					+ ".LeStore/cps/";
			File file = new File(path);
			// Makes sure the .LeStore/cps/ folder exists as a directory, deleting a plain file
			// that holds that name.
			if (!file.exists()) {
				file.mkdirs();
			} else if (!file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}
		} else {
			extern = StorageUtil.getSdcard2StorageAvailableSpace();
			if (extern - SD_SIZE > remain) {
				path = StorageUtil.getSdcard2StorageDirectory() + File.separator 
						+ ".LeStore/cps/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				} else if (!file.isDirectory()) {
					file.delete();
					file.mkdirs();
				}
			} else {
				extern = StorageUtil.getEMMCStorageAvailableSpace();
				if (extern - EMMCS_SIZE > remain) {
					path = StorageUtil.getEMMCStorageDirectory() + File.separator 
							+ ".LeStore/cps/";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					} else if (!file.isDirectory()) {
						file.delete();
						file.mkdirs();
					}
				} else {
					// 无存储空间
					LogHelper.e(TAG, "No space for file to download.");
					return null;
				}
			}
		}
		String folder = path;
		// The file name is packageName-versioncode.lca inside the chosen folder.
		path = path + app.getPackageName() + "-" 
				+ app.getVersioncode() + ".lca";
		// Rejects package or version text that would place the file outside the folder, such as a
		// name with ../ segments.
		if (!isInsideFolder(folder, path)) {
			LogHelper.e(TAG, "invalid file name:" + path);
			return null;
		}
		LogHelper.i(TAG, "download file as:" + path);
		return path;
	}
	
	/**
	 * Canonical paths resolve .. segments and symbolic links; the trailing separator stops a
	 * sibling such as cps2 from matching cps, and any I/O error counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String filePath) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 返回可写数据流
	 * <p>根据filename参数创建数据流；内部存储路径下的文件以world可读方式打开。<br/>
	 * 返回数据流支持write(), flush(), close().
	 * </p>
	 * @param context app context
	 * @param filename 文件名，包括目录
	 * @return 创建失败则返回null
	 */
	private static OutputStream openStreamForDownload(Context context, String filename) {
		// Any exception leaves fos null, which download() treats as a failure.
		OutputStream fos = null;
		try {
			if (StorageUtil.isInternalStoragePath(filename)) {
				// 用户开放区，须设置为world read
				fos = AppUtil.openStreamForInternalFile(context, filename, 
						Context.MODE_WORLD_READABLE);
			} else {
				// false truncates an existing file of the same name instead of appending to it.
				fos = new FileOutputStream(filename, false);
			}
		} catch (Exception e) {
		}
		return fos;
	}
	
	/**
	 * 取消下载
	 */
	public void cancel() {
		this.cancelFlag = true;
	}

	/**
	 * 返回下载结果
	 * @return 返回结果信息
	 */
	public DownloadResult getResult() {
		return mResult;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		/* 设置异常处理器 */
		thread.setUncaughtExceptionHandler(new FileDownloadRunnableUncaughtHandler(this));
		mResult = download();
		// download() returns null for invalid input; a failed result is built instead so the
		// listener and getResult() always receive an object.
		if (mResult == null) {
			// 无mResult返回
			mResult = new DownloadResult();
			mResult.isSuccess = false;
			mResult.application = mApplication;
		}
		if (listener != null) {
			listener.downloadCompleted(mResult);
		}
		// Counted down after the listener returns, so a waiting thread resumes only after the
		// result has been reported.
		if (mCountDownLatch != null) {
			try {
				mCountDownLatch.countDown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogHelper.d(TAG, "end of download thread.");
	}


	/**
	 * Called on the download thread once per run with a non-null result.
	 */
	public static interface DownloadListener {
		public void downloadCompleted(DownloadResult result);
	}
	
	public static class DownloadResult {
		/**
		 * 下载是否成功。true下载成功，false下载失败。
		 */
		public boolean isSuccess;
		
		/**
		 * 下载的应用软件信息
		 */
		public Application application;
		
		/*
		 * 下载文件的完整路径
		 */
		public String filePath;
		
		/**
		 * Falls back to a shorter form when filePath or application is null, since new File(null)
		 * and the getters throw; filePath is null when the download stopped before a name was
		 * chosen.
		 */
		@Override
		public String toString() {
			try {
				File file = new File(filePath);
				StringBuilder sb = new StringBuilder();
				
				sb.append("isSuccess: ");
				sb.append(this.isSuccess);
				
				sb.append("|PackageName: ");
				sb.append(this.application.getPackageName());
				
				sb.append("|Versioncode: ");
				sb.append(this.application.getVersioncode());
				
				sb.append("|filePath: ");
				sb.append(filePath);
				
				sb.append("|file exists: ");
				sb.append(file.exists());
				
				sb.append("|file size: ");
				sb.append(file.length());
				sb.append("bytes");
				
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuilder sb = new StringBuilder();
			
			sb.append("isSuccess: ");
			sb.append(isSuccess);
			
			sb.append("|application: ");
			sb.append(application);
			
			return sb.toString();
		};
		
	}
}
