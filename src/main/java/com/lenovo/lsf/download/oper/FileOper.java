package com.lenovo.lsf.download.oper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The download record of one file: a preferences file named after it (shared_prefs/NAME.xml,
 * which GetDownloadInfo checks for) holding its size, downloaded length and save path.
 */
public class FileOper {
	private static FileOper instance;
	private final Context context;

	private FileOper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FileOper getFileOper(Context context) {
		if (instance == null) {
			instance = new FileOper(context);
		}
		return instance;
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int FileQuery(String name, String key) {
		return prefs(name).getInt(key, 0);
	}

	public String FilepathQuery(String name, String key) {
		return prefs(name).getString(key, null);
	}

	public void FileInsert(String name, String key, int value) {
		prefs(name).edit().putInt(key, value).commit();
	}

	public void FilesaveInsert(String name, String key, String value) {
		prefs(name).edit().putString(key, value).commit();
	}

	public void FileModify(String name, String key, int value) {
		FileInsert(name, key, value);
	}

	public void FileModify(String name, String key, String value) {
		FilesaveInsert(name, key, value);
	}

	public void FileClear(String name) {
		prefs(name).edit().clear().commit();
	}
}
