package com.lenovo.lsf.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.lenovo.lsf.download.oper.FileOper;

import java.io.File;
import java.io.IOException;

/**
 * Picks where a download is saved: external storage when it is mounted and has room, else the
 * app's files folder. Sets the downloader's saveFileDir and saveFile.
 */
public class GetDownloadSavePath {
	private static final GetDownloadSavePath instance = new GetDownloadSavePath();

	public static GetDownloadSavePath getGetDownloadSavePath() {
		return instance;
	}

	/** A new download: false when no folder has room for it. */
	public boolean checkfilepath(String filename, FileDownloader downloader, Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& hasRoom(Environment.getExternalStorageDirectory(), downloader.fileSize)) {
			dir = new File(Environment.getExternalStorageDirectory(), "download");
		} else if (hasRoom(context.getFilesDir(), downloader.fileSize)) {
			dir = context.getFilesDir();
		}
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			return false;
		}
		return use(new File(dir, filename), downloader);
	}

	/** A resumed download: the path its record holds, else a new place. */
	public boolean checkoldfilepath(String filename, FileDownloader downloader, FileOper fileOper, Context context) {
		String path = fileOper.FilepathQuery(downloader.savefileopername, "fileSavePath");
		if (path != null && new File(path.trim()).exists()) {
			return use(new File(path.trim()), downloader);
		}
		downloader.hasdownloadSize = 0;
		return checkfilepath(filename, downloader, context);
	}

	private static boolean use(File file, FileDownloader downloader) {
		try {
			if (!file.exists() && !file.createNewFile()) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		downloader.saveFileDir = file.getParent();
		downloader.saveFile = file;
		return true;
	}

	private static boolean hasRoom(File dir, long size) {
		try {
			return new StatFs(dir.getPath()).getAvailableBytes() > size;
		} catch (Exception e) {
			return false;
		}
	}
}
