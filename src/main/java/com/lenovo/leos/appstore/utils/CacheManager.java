/*
 * Keeps a cache of downloaded images as files in a hidden folder on external storage, and a cache
 * of serialized page objects in the app's cache directory with an in-memory map in front of those
 * object files. Every cache file name comes from getFileName, which turns a URL-like path into a
 * name under one of the two roots, so writers, readers, existence checks and deletions agree on
 * the same file. Image operations and object disk access first require isSdCardMounted; the
 * in-memory lookups do not. preloadCacheViews fills the map from disk, readCacheObjectData takes
 * entries out of it, and writeCacheObjectData drops any stale entry before writing the file.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public final class CacheManager {
	public static final String TAG = "CacheManager";

	/**
	 * Built once at class initialization from the external storage directory; every image file and
	 * every clearing method works under this root.
	 */
	private static final String rootPathPic = Environment
			.getExternalStorageDirectory() + "/.MagicplusStore/pic";
	/**
	 * Evaluated at class initialization, so LeApp.getContext() is called when this class is first
	 * used; object cache files live here.
	 */
	private static final String rootPathView = LeApp.getContext()
			.getCacheDir() + "/view";

	/**
	 * 缓存全局管理类
	 */
	private static final Map<String, Serializable> globalCacheMap = Collections
			.synchronizedMap(new CacheLRU<String, Serializable>(5, 10));

	private CacheManager() {

	}

	/**
	 * Boolean clearCacheObjectData<br>
	 * 清除缓存图片缓存 <br>
	 * 
	 */
	public static Boolean clearCacheObjectData() {
		// Returns false only when external storage is not usable; otherwise the picture root ends
		// up as an existing, emptied directory.
		Boolean result = false;
		if (isSdCardMounted()) {
			String pathStr = rootPathPic;
			File dir = new File(pathStr);
			if (dir.exists()) {
				// A plain file sitting on the root path is replaced by a directory so that later
				// writes can create files inside it.
				if (dir.isFile()) {
					dir.delete();
					dir.mkdirs();
					result = true;
				} else {
					// Passing false keeps the root directory itself, while its contents,
					// subfolders included, are removed.
					result = clearPathAndFile(pathStr, false);
				}
			} else {
				dir.mkdirs();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Boolean clearCacheObjectData<br>
	 * 清除指定缓存图片 <br>
	 * 
	 * @param filepath
	 */
	public static Boolean clearCacheObjectData(String filepath) {
		// Removes the one image file that getImgFileName maps this path to; a missing file still
		// counts as success, while empty input or unmounted storage gives false.
		Boolean result = false;

		if (isSdCardMounted()) {
			if (TextUtils.isEmpty(filepath)) {
				result = false;
			} else {
				String pathStr = rootPathPic;
				File dir = new File(pathStr);
				if (dir.exists()) {
					if (dir.isFile()) {
						dir.delete();
						dir.mkdirs();
						result = true;
					} else {
						String key = getImgFileName(filepath);
						File file = new File(key);
						if (file.exists()) {
							file.delete();
						}
						result = true;
					}
				} else {
					dir.mkdirs();
					result = true;
				}

			}

		}
		return result;
	}

	/**
	 * Boolean clearCacheObjectData<br>
	 * 根据图片扩展名清除缓存图片 <br>
	 * 
	 * @param ext
	 *            后缀名
	 */
	public static Boolean clearCacheObjectDataByExt(final String ext) {
		// Deletes files directly inside the picture root whose names end with ext, such as every
		// name ending ".png" for ext ".png"; subfolders are not searched, and a missing root
		// returns true without being created.
		Boolean result = false;

		if (isSdCardMounted()) {
			if (TextUtils.isEmpty(ext)) {
				result = false;
			} else {
				String pathStr = rootPathPic;
				File dir = new File(pathStr);
				if (!dir.exists()) {
					result = true;
				} else {
					String[] filelist = dir.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.endsWith(ext);
						}
					});

					// list returns null when the folder cannot be read, and the null check turns
					// that into zero iterations.
					for (int i = 0; filelist != null && i < filelist.length; i++) {
						File cachefile = new File(dir, filelist[i]);
						cachefile.delete(); // 删除缓存
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Boolean clearCacheObjectDataByPath<br>
	 * 清除指定路径下的文件缓存 <br>
	 * 
	 * @param keyPath
	 *            需要删除文件的路径，比如存在/cache目录下的所有文件将会被删除
	 */
	public static Boolean clearCacheObjectDataByPath(String keyPath) {
		// keyPath is relative to the picture root, so "cache" clears rootPathPic/cache; missing
		// folders are created and reported as success, and an existing folder is emptied but kept.
		Boolean result = false;

		if (isSdCardMounted()) {
			if (TextUtils.isEmpty(keyPath)) {
				result = false;
			} else {
				String pathStr = rootPathPic;
				File dir = new File(pathStr);
				if (!dir.exists()) {
					dir.mkdirs();
					result = true;
				} else {
					String keyPathStr = pathStr + File.separator + keyPath;
					File dir_sub = new File(keyPathStr);
					if (!dir_sub.exists()) {
						dir_sub.mkdirs();
						result = true;
					} else {
						result = clearPathAndFile(keyPathStr, false);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Boolean clearCacheObjectDataByPath<br>
	 * 清除指定路径下的指定扩展名的缓存图片 <br>
	 * 
	 * @param keyPath
	 *            路径
	 * @param ext
	 *            后缀名
	 */
	public static Boolean clearCacheObjectDataByPath(String keyPath,
			final String ext) {
		// Like the one-argument form, but deletes only the files directly in rootPathPic/keyPath
		// whose names end with ext; both arguments must be non-empty.
		Boolean result = false;
		if (isSdCardMounted()) {
			if (TextUtils.isEmpty(keyPath) || TextUtils.isEmpty(ext)) {
				result = false;
			} else {
				String pathStr = rootPathPic;
				File dir = new File(pathStr);
				if (!dir.exists()) {
					dir.mkdirs();
					result = true;
				} else {
					String keyPathStr = pathStr + File.separator + keyPath;
					File dir_sub = new File(keyPathStr);
					if (!dir_sub.exists()) {
						dir_sub.mkdirs();
						result = true;
					} else {
						String[] filelist = dir_sub.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.endsWith(ext);
							}
						});

						for (int i = 0; filelist != null && i < filelist.length; i++) {
							File cachefile = new File(dir_sub, filelist[i]);
							cachefile.delete(); // 删除缓存
						}
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Deletes depth-first: each child is visited with isDeletePath true, so subfolders are removed
	 * once emptied, while the top call's flag decides whether basePath itself goes. For example,
	 * clearing pic that holds a/b.jpg deletes b.jpg, then a, and keeps pic. Returns false for an
	 * empty or missing path and true otherwise, even if a delete fails.
	 */
	private static boolean clearPathAndFile(String basePath, boolean isDeletePath) {
		if (TextUtils.isEmpty(basePath)) {
			return false;
		}
		
		File file = new File(basePath);
		if (!file.exists()) {
			return false;
		}
		
		if (file.isDirectory()) {
			String[] filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				clearPathAndFile(basePath + File.separator + filelist[i], true);
			}
			if (isDeletePath) {
				file.delete();
			}
		} else {
			file.delete();
		}
		return true;
	}

	/**
	 * boolean existCacheObjectData <br>
	 * 判断是否存在指定缓存图片 <br>
	 * 
	 * @param filepath
	 *            路径
	 */
	public static boolean existCacheObjectData(String filepath) {
		// Checks the same file name that writeCacheData produces for this path, so true means the
		// file exists, not that it is readable.
		boolean result = false;

		if (isSdCardMounted()) {
			if (!TextUtils.isEmpty(filepath)) {
				String key = getImgFileName(filepath);
				File file = new File(key);
				if (file.exists()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * getFileName<br>
	 * 获取文件名称<br>
	 * 
	 * @param fileType}
	 * @param filepath}
	 * @param ext}
	 */
	private static String getFileName(String fileType, String filepath,
			String ext) {
		String key = "";

		int last = filepath.lastIndexOf('/');
		if (last >= 0) {
			// The substring starts at the slash, so the leading "/" is kept and separates the name
			// from the root.
			key = filepath.substring(last);
		} else {
			key = filepath;
		}

		int hidx = key.indexOf('?');
		// A '?' at index 0 is left in place so the name is never cut to nothing; otherwise
		// everything from the '?' on is dropped.
		if (hidx > 0) {
			key = key.substring(0, hidx);
		}
		String slash = "";
		// Only a path containing no '/' at all arrives here without a leading slash, and one is
		// added so the file lands inside fileType.
		if (!key.startsWith("/")) {
			slash = "/";
		}
		// an extension found in an image name replaces the given one
		int idx = key.lastIndexOf('.');
		// For the view root the name's own extension stays in the name and the caller's ext is
		// appended, e.g. "/list.json" becomes "/list.json" + hash + ".v", so view files always end
		// with ".v" and match the preload filter.
		if (idx > 0 && !rootPathView.equals(fileType)) {
			String name = key.substring(0, idx);
			ext = key.substring(idx);
			key = name;
		}
		// String.hashCode can be negative, which only adds a '-' to the name.
		key = fileType + slash + key + filepath.hashCode() + ext;
		return key;
	}

	/**
	 * getImgFileName<br>
	 * 获取缓存图片名称<br>
	 * 
	 * @param filepath}
	 */
	public static String getImgFileName(String filepath) {
		// Paths whose last segment has no extension are stored with ".jpg" as the file extension.
		return getImgFileName(filepath, ".jpg");
	}

	private static String getImgFileName(String filepath, String ext) {
		return getFileName(rootPathPic, filepath, ext);
	}

	/**
	 * getViewFileName<br>
	 * 获取View文件名称<br>
	 * 
	 * @param filepath}
	 * @param ext}
	 */
	public static String getViewFileName(String filepath, String ext) {
		return getFileName(rootPathView, filepath, ext);
	}

	/**
	 * isCachedObjectData<br>
	 * 判断是否有页面缓存数据<br>
	 * 
	 * @param filepath}
	 */
	public static boolean isCachedObjectData(String filepath) {
		// Only the in-memory map is consulted, so an object that exists only on disk reports false
		// here even though readCacheObjectData could still read it.
		boolean result = false;

		if (!TextUtils.isEmpty(filepath)) {
			String key = getViewFileName(filepath, ".v");
			if (globalCacheMap.containsKey(key)) {
				Log.e("cache", filepath + " has cache");
				result = true;
			} else {
				Log.e("cache", filepath + " no cache");
			}
		}
		return result;
	}

	/**
	 * isSdCardMounted<br>
	 * 判断SD卡是否已存在<br>
	 * 
	 */
	private static boolean isSdCardMounted() {
		// True only when storage reports mounted, the directory exists and its canonical path does
		// not start with "/data" in any letter case; an exception while resolving the path leaves
		// false.
		boolean result = false;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			File sdDir = Environment.getExternalStorageDirectory();

			if (sdDir != null && sdDir.exists()) {

				try {
					if (!sdDir.getCanonicalPath().toLowerCase()
							.startsWith("/data")) {
						result = true;
					}
				} catch (Exception e) {

				}
			}

		}
		return result;
	}

	/**
	 * preloadCacheDataByPath<br>
	 * preload cache data<br>
	 * 
	 * @param keyPath}
	 * @param ext}
	 */
	private static boolean preloadCacheDataByPath(String keyPath,
			final String ext) {
		// Deserializes every file directly in keyPath whose name ends with ext into the map, keyed
		// by its absolute path; files that fail are skipped, since readCacheFileData deletes them
		// and returns null. A missing folder is created and counts as success.
		boolean result = false;
		if (!TextUtils.isEmpty(keyPath) && !TextUtils.isEmpty(ext)
				&& isSdCardMounted()) {
			File dir = new File(keyPath);
			if (!dir.exists()) {
				dir.mkdirs();
				result = true;
			} else {
				String[] filelist = dir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {

						return name.endsWith(ext);
					}
				});

				for (int i = 0; filelist != null && i < filelist.length; i++) {
					File cachefile = new File(dir, filelist[i]);
					String key = cachefile.getAbsolutePath();
					Serializable obj = readCacheFileData(key);
					if (obj != null) {
						Log.e("cache", "load cache:" + key);
						globalCacheMap.put(key, obj);
					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * preloadCacheViews<br>
	 * preload cache views<br>
	 * 
	 */
	public static boolean preloadCacheViews() {
		return preloadCacheDataByPath(rootPathView, ".v");
	}

	/**
	 * readCacheData<br>
	 * 读取上下文缓存数据<br>
	 * 
	 * @param context}
	 * @param filepath}
	 */
	public static byte[] readCacheData(Context context, String filepath) {
		// context is not used; this is the same as readCacheData(filepath).
		return readCacheData(filepath);
	}

	/**
	 * readCacheData<br>
	 * 读取上下文缓存数据<br>
	 * 
	 * @param context}
	 * @param filepath}
	 * @param ext}
	 */
	public static byte[] readCacheData(Context context, String filepath,
			String ext) {
		// Both context and ext are ignored.
		return readCacheData(filepath, ext);
	}

	/**
	 * readCacheData<br>
	 * 读取缓存图片数据<br>
	 * 
	 * @param filepath}
	 */
	public static byte[] readCacheData(String filepath) {
		// Returns the whole image file, or null when storage is unusable, the path is empty, the
		// file is missing or reading fails.
		byte[] bufferdata = null;

		if (isSdCardMounted()) {
			if (!TextUtils.isEmpty(filepath)) {
				String key = getImgFileName(filepath);
				File file = new File(key);

				if (file.exists()) {
					FileInputStream fis = null;

					try {
						fis = new FileInputStream(file);
						// The length is cast to int, and the loop keeps reading because one read
						// call may return fewer bytes than asked; it stops at end of stream.
						int len = (int) file.length();
						bufferdata = new byte[len];
						int read = 0;
						int pos = 0;

						while (pos < len && read >= 0) {
							read = fis.read(bufferdata, pos, len - pos);
							pos += read;
						}
						// Returning here skips the delete below, so only a caught exception or
						// OutOfMemoryError removes the file.
						return bufferdata;
					} catch (Exception e) {
						LogHelper.e(TAG, "readCacheData", e);
						bufferdata = null;
					} catch (OutOfMemoryError oom) {
						LogHelper.e(TAG, "readCacheData", oom);
						bufferdata = null;
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}
						} catch (IOException ex) {
						}
					}
					// an unreadable cache file is dropped
					file.delete();
				}
			}
		}
		return bufferdata;
	}

	/**
	 * readCacheData<br>
	 * 读取缓存数据<br>
	 * 
	 * @param filepath}
	 * @param ext}
	 */
	public static byte[] readCacheData(String filepath, String ext) {
		// ext is ignored; the file name still comes from getImgFileName.
		return readCacheData(filepath);
	}

	/**
	 * readCacheFileData<br>
	 * read object cache<br>
	 * 
	 * @param key}
	 */
	private static Serializable readCacheFileData(String key) {

		// Any failure to open or deserialize, including an unknown class, deletes the file and
		// returns null.
		Serializable result = null;

		File file = new File(key);

		if (file.exists()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;

			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				result = (Serializable) ois.readObject();
			} catch (Exception e) {
				LogHelper.e(TAG, "readCacheFileData(file:" + key, e);
				file.delete();
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}

			}
		}
		return result;
	}

	/**
	 * readCacheObjectData<br>
	 * read object cache<br>
	 * 
	 * @param filepath}
	 */
	public static Serializable readCacheObjectData(String filepath) {
		// Serves each in-memory entry once: a hit is removed from the map, so the next call for
		// the same path falls back to the file on disk, which this read leaves in place.
		Serializable result = null;
		if (!TextUtils.isEmpty(filepath)) {
			String key = getViewFileName(filepath, ".v");

			if (globalCacheMap.containsKey(key)) {
				Log.e("cache", "read cache:" + key);
				result = globalCacheMap.remove(key);

			} else if (isSdCardMounted()) {
				result = readCacheFileData(key);
			}
		}
		return result;
	}

	/**
	 * writeCacheData<br>
	 * 写入文件缓存<br>
	 * 
	 * @param context}
	 * @param filepath}
	 * @param bufferdata}
	 */
	public static Boolean writeCacheData(Context context, String filepath,
			byte[] bufferdata) {
		// context is ignored.
		return writeCacheData(filepath, bufferdata);
	}

	/**
	 * writeCacheData<br>
	 * 写入文件缓存<br>
	 * 
	 * @param context}
	 * @param filepath}
	 * @param bufferdata}
	 * @param ext}
	 */
	public static Boolean writeCacheData(Context context, String filepath,
			byte[] bufferdata, String ext) {
		// context and ext are ignored.
		return writeCacheData(filepath, bufferdata, ext);
	}

	/**
	 * Boolean writeCacheData(String filepath, Bitmap bitmap) <br>
	 * 写入bitmap缓存 <br>
	 * 
	 * @param filepath
	 *            为uri
	 * @param bitmap
	 *            为图片数据
	 */
	public static synchronized Boolean writeCacheData(String filepath,
			Bitmap bitmap) {
		// Synchronized on the class, like the other two writers, so no two of these writes run at
		// the same time.
		Boolean result = false;
		if (!isSdCardMounted()) {
			result = false;
		} else if (TextUtils.isEmpty(filepath)) {
			result = false;
		} else {
			String pathstr = rootPathPic;
			File pathdir = new File(pathstr);
			if (!pathdir.exists()) {
				pathdir.mkdirs();
			}
			String key = getImgFileName(filepath);
			File file = new File(key);

			FileOutputStream fos = null;

			try {
				// An existing file is deleted first so that createNewFile can succeed; if
				// createNewFile still returns false, nothing is written and the result stays
				// false.
				if (file.exists()) {
					file.delete();
				}

				if (file.createNewFile()) {
					fos = new FileOutputStream(file);
					String _filepath = filepath.toLowerCase();
					if (_filepath.endsWith(".jpg")
							|| (_filepath.contains(".jpg?"))) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} else if (_filepath.endsWith(".png")
							|| (_filepath.contains(".png?"))) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					}
					fos.flush();
					result = true;
				}
			} catch (IOException e) {
				LogHelper.e(TAG, "writeCacheData(file:" + key, e);
				// The stream is closed before the partial file is deleted; the finally block may
				// close it again, which has no effect.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				file.delete();
				result = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Boolean writeCacheData(String filepath, byte[] bufferdata) <br>
	 * 写入文件缓存 <br>
	 * 
	 * @param filepath
	 *            为uri
	 * @param bufferdata
	 *            为图片数据
	 */
	public static synchronized Boolean writeCacheData(String filepath,
			byte[] bufferdata) {
		// Same steps as the Bitmap form, but the given bytes are written unchanged.
		Boolean result = false;

		if (!isSdCardMounted()) {
			result = false;
		} else if (TextUtils.isEmpty(filepath)) {
			result = false;
		} else {
			String pathStr = rootPathPic;
			File pathDir = new File(pathStr);
			if (!pathDir.exists()) {
				pathDir.mkdirs();
			}
			String key = getImgFileName(filepath);
			File file = new File(key);
			FileOutputStream fos = null;

			try {
				if (file.exists()) {
					file.delete();
				}
				if (file.createNewFile()) {
					fos = new FileOutputStream(file);
					fos.write(bufferdata);
					fos.flush();
					result = true;
				}
			} catch (IOException ex) {
				LogHelper.e(TAG, "writeCacheData(file:" + key, ex);
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				file.delete();
				result = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * writeCacheData<br>
	 * 写入文件缓存<br>
	 * 
	 * @param filepath}
	 * @param bufferdata}
	 * @param ext}
	 */
	public static Boolean writeCacheData(String filepath, byte[] bufferdata,
			String ext) {
		// ext is ignored.
		return writeCacheData(filepath, bufferdata);
	}

	/**
	 * writeCacheObjectData<br>
	 * write object cache<br>
	 * 
	 * @param filepath}
	 * @param obj}
	 */
	public static synchronized Boolean writeCacheObjectData(String filepath,
			Serializable obj) {
		// Writes only when isSdCardMounted holds; the file itself goes under rootPathView.
		Boolean result = false;

		if (TextUtils.isEmpty(filepath)) {
			result = false;
		} else {
			if (isSdCardMounted()) {
				String pathStr = rootPathView;
				File pathDir = new File(pathStr);
				if (!pathDir.exists()) {
					pathDir.mkdirs();
				}
				String key = getViewFileName(filepath, ".v");
				File file = new File(key);
				// Any in-memory copy is dropped first so readCacheObjectData cannot return the old
				// object; the new object is not put in the map and is read from disk until a later
				// preload.
				globalCacheMap.remove(key);
				FileOutputStream fos = null;
				try {
					if (file.exists()) {
						file.delete();
					}
					if (file.createNewFile()) {
						Log.e("cache", "write cache:" + key);
						fos = new FileOutputStream(file);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(obj);
						oos.flush();
						// Closing the object stream also closes fos, so the second close in
						// finally has no effect.
						oos.close();
						result = true;
					}
				} catch (Exception ex) {
					LogHelper.e(TAG, "writeCacheObjectData(file:" + key, ex);
					// A partly written file is removed so that later reads do not deserialize it;
					// the result stays false.
					file.delete();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return result;
	}
}
