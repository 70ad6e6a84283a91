/*
 * Fetches wallpaper lists and categories from the AMS service through a SQLite response cache, and
 * manages downloaded wallpaper images on storage. getWallPaperList and getWallPaperType look up
 * the cache through the shared dao and fall back to network requests. They pass successful network
 * bytes to saveCacheContent, which writes them on a background thread under DBUtil.writeLock.
 * saveWallPaper picks a storage folder, builds the download URL and file name, and stores the
 * image. setWallPaper and the delete methods work on files found by scanning the same
 * ".MagicplusStore/WallPaper/" folders and the internal storage directory. Every member is static
 * and the private constructor blocks instances.
 */
package com.lenovo.leos.appstore.wallpaper.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.dao.impl.AllCacheDataImpl;
import com.lenovo.leos.appstore.datacenter.db.entity.CacheContentResponse;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.BitmapUtils;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.StorageUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperDownloadRequest;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperListRequest;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperListResponse;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperTypeRequest;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperTypeResponse;
import com.lenovo.leos.appstore.wallpaper.utils.Tools;
import com.lenovo.leos.net.HttpReturn;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WallPaperDataCenter {
    private static final String TAG = "WallpaterCategoryDataCenter";
    private static final String MSG = "WallpaterCategoryDataCenter";
    /**
     * Shared by the cache reads on the caller's thread and the cache writes on the threads started
     * by saveCacheContent.
     */
    static final AllCacheDataImpl dao = new AllCacheDataImpl();

    private WallPaperDataCenter() {
    }

    /**
     * Returns the id plus the URL's extension, defaulting to "jpg"; for example "42" with
     * ".../img.png" gives "42.png", and a URL ending in "." keeps "jpg".
     */
    public static String buildWallPaperFileName(String wallPaperId,
                                                String wallPaperImageUrl) {
        // 获取图片后缀名
        String extension = "jpg";
        if (wallPaperImageUrl != null) {
            int index = wallPaperImageUrl.lastIndexOf('.') + 1;
            // The text after the last dot is taken only when it is 1 to 5 characters long, so
            // ".../a.jpeg" gives "jpeg" but ".../a.php?id=12345" keeps "jpg".
            if (index > -1 && index < wallPaperImageUrl.length()
                    && wallPaperImageUrl.length() - index < 6) {
                extension = wallPaperImageUrl.substring(index);
            }
        }
        String newImageName = wallPaperId + "." + extension;
        return newImageName;
    }

    /**
     * 删除已下载的壁纸
     */
    public static int deleteLocalWallPaperList(Context context, String wallPaperId) {
        int deleteCount = 0;
        // Uses the non-distinct list so that every copy of the id in every scanned folder is
        // matched, not just the largest.
        List<WallPaper> localList = getLocalWallPaperList(false);
        // 删除sdcard中可能重复的壁纸
        for (WallPaper wp : localList) {
            // The id match ignores case, and the count only grows for files that were actually
            // deleted.
            if (wallPaperId.equalsIgnoreCase(wp.getId())) {
                if (new File(wp.getLocalUrl()).delete()) {
                    deleteCount++;
                    try {
                        String filePath = wp.getLocalUrl();
                        // The folder is rescanned and the file removed from the gallery;
                        // exceptions here are swallowed so they do not affect the returned count.
                        int lastSlash = filePath.lastIndexOf("/");
                        String dirPath = filePath.substring(0, lastSlash);
                        Tools.scanPhotos(dirPath, context);
                        Tools.deleteFromGallery(filePath, context);
                    } catch (Exception e) {
                        // nothing can do
                    }
                }
            }
        }
        return deleteCount;
    }

    /**
     * 删除已下载的壁纸
     */
    public static int deleteLocalWallPaperList(String wallPaperId) {
        // Same as the two-argument form, using the application context for the media updates.
        return deleteLocalWallPaperList(LeApp.getApplicationContext(), wallPaperId);
    }

    /**
     * Sets the wallpaper from the paper's downloaded file, downloading it first when there is none.
     */
    public static boolean setWallPaper(Context context, WallPaper paper) {
        String path = paper.getLocalUrl();
        if (TextUtils.isEmpty(path)) {
            // Passing false allows a save to internal storage, so a path can come back even when
            // no external folder qualifies.
            path = saveWallPaper(context, paper.getId(), false);
        }
        // An empty path means no storage folder was found or the download failed.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Records the new path on the paper when hasLocal reports no local copy, so the next call
        // can reuse the file instead of downloading it again.
        if (!paper.hasLocal()) {
            paper.setLocalUrl(path);
        }
        return BitmapUtils.setWallpaper(context, path);
    }

    /**
     * 删除已下载的壁纸
     */
    public static int deleteWallPaper(String wallPaperId,
                                      String wallPaperImageUrl) {
        // Tries the same relative path under every root folder returned by AppUtil and counts each
        // folder where the delete helper reports success.
        String filePath = ".MagicplusStore/WallPaper/"
                + buildWallPaperFileName(wallPaperId, wallPaperImageUrl);
        List<String> storageFolders = AppUtil.localFileRootFolderList(filePath);
        int deleteCount = 0;
        for (String folder : storageFolders) {
            String fullPath = folder + filePath;
            if (deleteWallPaper(fullPath)) {
                deleteCount++;
            }
        }
        return deleteCount;
    }

    /**
     * 删除已下载的壁纸
     */
    private static boolean deleteWallPaper(String wallPaperPath) {
        boolean success = false;
        if (TextUtils.isEmpty(wallPaperPath)) {
            success = false;
        } else {
            File file = new File(wallPaperPath);
            if (file.exists()) {
                success = file.delete();
            } else {
                // A file that does not exist counts as deleted, so the public overload also counts
                // folders that never held the wallpaper.
                success = true;
            }
        }
        return success;
    }

    /**
     * Builds a paged list request and runs it synchronously through AmsSession; the caller checks
     * the returned code.
     */
    public static HttpReturn fetchWallPaperListFromHttp(Context context,
                                                        int start, int count, String wpType,
                                                        String sortField) {
        WallPaperListRequest req = new WallPaperListRequest(context);
        req.setData(start, count, wpType, sortField);
        return AmsSession.execute(context, req);
    }

    public static HttpReturn fetchWallPaperTypeFromHttp(Context context) {
        WallPaperTypeRequest req = new WallPaperTypeRequest(context);
        return AmsSession.execute(context, req);
    }

    /**
     * 获取本地壁纸列表，默认去重
     * <p/>
     * 优先返回较大的壁纸列表
     *
     * @return 壁纸列表
     */
    public final static List<WallPaper> getLocalWallPaperList() {
        return getLocalWallPaperList(true);
    }

    /**
     * 获取本地壁纸列表
     * <p/>
     * 优先返回较大的壁纸列表
     *
     * @param distinct 是否根据id去重
     */
    public static List<WallPaper> getLocalWallPaperList(boolean distinct) {
        // External roots get ".MagicplusStore/WallPaper/" appended, while the internal storage
        // directory is read as it is and only its .jpg/.jpeg files are taken.
        List<WallPaper> result = new ArrayList<WallPaper>();
        List<String> wallPaperDirs = AppUtil.localFileRootFolderList(".MagicplusStore/WallPaper/");
        // 内部存储壁纸目录
        wallPaperDirs.add(StorageUtil.getInternalStorageDirectory() + File.separator);

        HashMap<String, WallPaper> cacheMap = new HashMap<>();
        for (String wallPaperDir : wallPaperDirs) {
            boolean isInternal = StorageUtil.isInternalStoragePath(wallPaperDir);
            if (!isInternal) {
                wallPaperDir += ".MagicplusStore/WallPaper/";
            }
            File localDir = new File(wallPaperDir);
            if (localDir.isDirectory()) {
                String[] fileList = localDir.list();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        // The extension filter applies only to the internal directory; any file
                        // name in an external wallpaper folder is accepted.
                        if (isInternal && !fileList[i].endsWith(".jpg") && !fileList[i].endsWith(".jpeg")) {
                            continue;
                        }
                        WallPaper wp = new WallPaper();
                        String filePath = wallPaperDir + fileList[i];
                        // The id is the file name without its extension, so "123.jpg" and
                        // "123.png" in different folders count as the same wallpaper.
                        String id = getWallPaperIdByFileName(fileList[i]);
                        wp.setId(id);
                        wp.setLocalUrl(filePath);
                        // With distinct set, a same-id file is skipped only when the one already
                        // seen is still present and larger; otherwise it replaces that one.
                        if (distinct && cacheMap.get(wp.getId()) != null) {
                            WallPaper singleCache = cacheMap.get(wp.getId());
                            File first = new File(singleCache.getLocalUrl());
                            File second = new File(wp.getLocalUrl());
                            // 已有的壁纸更大时跳过当前壁纸
                            if (first.exists() && (first.length() > second.length())) {
                                continue;
                            }
                            // The earlier copy is dropped so that only one entry per id stays in
                            // the result.
                            result.remove(singleCache);
                        }
                        result.add(wp);
                        // The map always points at the entry currently kept for that id, which the
                        // next size comparison uses.
                        cacheMap.put(wp.getId(), wp);
                    }
                }
            }

        }
        return result;
    }

    private static String getWallPapeSaveFullFolder() {
        String usefulFolder = null;
        // Asks AppUtil for a storage folder, passing 1 MiB; an empty result means no folder is
        // returned.
        String filePath = AppUtil.getStorageFullFolder(1024L * 1024L);
        if (TextUtils.isEmpty(filePath)) {
            usefulFolder = null;
        } else {
            // External roots get the wallpaper subfolder appended; the internal storage path is
            // used directly.
            if (!StorageUtil.isInternalStoragePath(filePath)) {
                filePath += ".MagicplusStore/WallPaper/";
            }
            usefulFolder = filePath;
        }
        return usefulFolder;
    }

    public static String getWallPaperDownloadUrl(Context context, String id) {
        // Only builds the request URL for the id; no network call is made here.
        WallPaperDownloadRequest downloadRequest = new WallPaperDownloadRequest(context);
        downloadRequest.setData(id);
        return downloadRequest.getUrl();
    }

    public static String getWallPaperIdByFileName(String filename) {
        String id = filename;
        // Drops everything up to the first slash when the slash is not the first character, then
        // drops the extension; for example "dir/55.png" gives "55", and ".nomedia" stays whole
        // because its dot is at index 0.
        int index = id.indexOf('/');
        if (index > 0) {
            id = id.substring(index + 1);
        }

        index = id.lastIndexOf('.');
        if (index >= 1) {
            id = id.substring(0, index);
        }
        return id;
    }

    /**
     * 获取壁纸列表，走缓存
     */
    public static WallPaperListResponse getWallPaperList(Context context,
                                                         int start, int count, String wpType, String sortField) {
        WallPaperListResponse response = new WallPaperListResponse();

        // The cache key holds every request parameter, for example "wallPaper:3:hot:0:20", so each
        // page and sort order is cached separately.
        String id = "wallPaper" + ":" + wpType
                + ":" + sortField + ":" + start + ":" + count;
        HttpReturn hr = new HttpReturn();
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            boolean fromDb = true;
            CacheContentResponse cache = dao.getCacheContentResponse(id, db);
            // A cache over 2 bytes is used only before its version time passes, but with no
            // network the cache is used whatever its age.
            if (cache != null && (cache.getContent().length > 2
                    && System.currentTimeMillis() < cache.getVersion()
                    || !Tool.isNetworkAvailable(context))) {
                LogHelper.d(TAG, "getWallPaperList form DB :" + id);
                hr.code = HttpURLConnection.HTTP_OK;
                hr.bytes = cache.getContent();
                fromDb = true;
            } else {
                hr = fetchWallPaperListFromHttp(context, start, count, wpType, sortField);
                fromDb = false;
            }
            if (hr.code == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
                if (fromDb) {
                    // A cached body that parses as failed or with zero items triggers one network
                    // refetch; if that refetch is not HTTP 200, the parsed cached data is kept.
                    if (!response.getIsSuccess() || response.getAllCount() == 0) {
                        hr = fetchWallPaperListFromHttp(context, start, count, wpType, sortField);
                        if (hr.code == HttpURLConnection.HTTP_OK) {
                            response.parseFrom(hr.bytes);
                            fromDb = false;
                        }
                    }
                }
                // Only successful, non-empty network responses are cached; the version is hr.time,
                // which the check above treats as the time the entry stops being fresh.
                if (!fromDb && response.getIsSuccess() && response.getWallPaperList().size() > 0) {
                    CacheContentResponse resp = new CacheContentResponse();
                    resp.setContent(hr.bytes);
                    resp.setId(id);
                    resp.setVersion(hr.time);
                    saveCacheContent(context, resp);
                }
            }
        } catch (Exception e) {
            // Any exception, including a failure to open the database, falls back to a direct
            // fetch; the response is returned even when that fetch fails, in which case it is left
            // unparsed.
            HttpReturn returnHr = fetchWallPaperListFromHttp(context, start, count, wpType, sortField);
            if (returnHr.code == HttpURLConnection.HTTP_OK) {
                response.parseFrom(returnHr.bytes);
            }
            Log.e(TAG, MSG, e);
            return response;
        } finally {
            // Runs on both the normal path and the early return from the catch block, so the
            // database is always closed.
            DBUtil.closeDatabase(db);
        }

        return response;
    }

    public static String getWallPaperSaveFullPath(String wallPaperId,
                                                  String wallPaperImageUrl) {
        // Unlike saveWallPaper, this path is always under an external root folder and never in
        // internal storage.
        String filename = ".MagicplusStore/WallPaper/"
                + buildWallPaperFileName(wallPaperId, wallPaperImageUrl);

        return AppUtil.localFileRootFolder(filename) + filename;
    }

    /**
     * 获取壁纸类别，走缓存
     */
    public static WallPaperTypeResponse getWallPaperType(Context context) {

        WallPaperTypeResponse response = new WallPaperTypeResponse();
        // There is a single cache entry for the category list, so the category list has no paging.
        String id = "wallPaper:TypeList";
        HttpReturn hr = new HttpReturn();
        SQLiteDatabase db = null;
        try {
            db = DBUtil.openDatabase(context);
            boolean fromDb = true;
            CacheContentResponse cache = dao.getCacheContentResponse(id, db);
            if (cache != null && (cache.getContent().length > 2
                    && System.currentTimeMillis() < cache.getVersion()
                    || !Tool.isNetworkAvailable(context))) {
                Log.d(TAG, "getWallPaperType form DB :");
                hr.code = HttpURLConnection.HTTP_OK;
                hr.bytes = cache.getContent();
                fromDb = true;
            } else {
                hr = fetchWallPaperTypeFromHttp(context);
                fromDb = false;
            }
            if (hr.code == HttpURLConnection.HTTP_OK) {
                response.parseFrom(hr.bytes);
                // Unlike the list method, a successful category response is cached even when it
                // holds no items.
                if (!fromDb && response.getIsSuccess()) {
                    CacheContentResponse resp = new CacheContentResponse();
                    resp.setContent(hr.bytes);
                    resp.setId(id);
                    resp.setVersion(hr.time);
                    saveCacheContent(context, resp);
                } else if (!response.getIsSuccess()) {
                    // A failed parse, whether from the cache or the network, gets one more network
                    // attempt, and that attempt is cached only if it succeeds.
                    hr = fetchWallPaperTypeFromHttp(context);
                    if (hr.code == HttpURLConnection.HTTP_OK) {
                        response.parseFrom(hr.bytes);
                        if (response.getIsSuccess()) {
                            CacheContentResponse resp = new CacheContentResponse();
                            resp.setContent(hr.bytes);
                            resp.setId(id);
                            resp.setVersion(hr.time);
                            saveCacheContent(context, resp);
                        }
                    }
                }

            }

        } catch (Exception e) {
            Log.e(TAG, MSG, e);
            // The bytes are parsed without checking the status code.
            HttpReturn fetchHR = fetchWallPaperTypeFromHttp(context);
            response.parseFrom(fetchHR.bytes);
            return response;
        } finally {
            DBUtil.closeDatabase(db);
        }
        return response;
    }

    private static void saveCacheContent(final Context context,
                                         final CacheContentResponse response) {
        // 开启线程保存到DB
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Serializes this write with other code that locks DBUtil.writeLock; the
                // transaction is ended and the database closed in finally, even after an error.
                synchronized (DBUtil.writeLock) {
                    SQLiteDatabase db = null;
                    try {
                        db = DBUtil.openDatabase(context);
                        db.beginTransaction();
                        dao.insertOrUpdateCacheContentResponse(response, db);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogHelper.d(TAG, TAG, e);
                    } finally {
                        DBUtil.endTransaction(db);
                        DBUtil.closeDatabase(db);
                    }
                }
            }
        }).start();
    }

    /**
     * 保存壁纸
     *
     * @param wallPaperId   壁纸ID
     * @param ignoreInternl 保存在内部存储时是否忽略
     * @return 壁纸保存地址
     */
    public static String saveWallPaper(Context context, String wallPaperId,
                                       boolean ignoreInternl) {
        String wallPaperSavePath = null;
        String filePath = getWallPapeSaveFullFolder();
        if (!TextUtils.isEmpty(filePath)) {
            File tempFile = new File(filePath);
            // A plain file with the folder's name would stop mkdirs, so it is deleted first.
            if (tempFile.exists() && !tempFile.isDirectory()) {
                // 如果不是目录,就删除文件
                tempFile.delete();
            }
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            // The download URL also supplies the extension for the saved file name.
            String fullpath = getWallPaperDownloadUrl(context, wallPaperId);
            if (StorageUtil.isInternalStoragePath(filePath)) {
                // 如果保存在内部存储,是否忽略该结果
                if (ignoreInternl) {
                    // Returns null, so callers that must not use internal storage get no path.
                    return wallPaperSavePath;
                }
                // 如果不忽略,则图片以0001命名
                wallPaperId = "0001";
            }
            // Returns whatever ImageCenter reports as the saved path; the method returns null when
            // no folder is available.
            wallPaperSavePath = ImageCenter.saveImageFromUrl(fullpath, filePath
                    + buildWallPaperFileName(wallPaperId, fullpath), 3);
        }
        return wallPaperSavePath;
    }

}
