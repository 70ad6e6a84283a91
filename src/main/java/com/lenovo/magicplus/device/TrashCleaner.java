/*
 * Scans device storage and installed packages for removable data, reports each finding as a JSON
 * string through the listener's onResult, and deletes chosen items on request. handleMessage is
 * the entry point: it dispatches on the "action" field to start a scan, clean a group or a path,
 * cancel, run a deep scan for large files, or total app caches. Results arrive asynchronously
 * through the scanner Listener callbacks and package-stats observers, which append TrashItem
 * entries to per-group lists that a later clean of the same key deletes. Two flags, trashCancelled
 * and deepCancelled, gate the normal and deep flows separately. Each reply echoes the caller's
 * "context" value, kept in msgContext, deepContext or checkupContext.
 */
package com.lenovo.magicplus.device;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.appinfo.DeepSdCardFileScanner;
import com.lenovo.magicplus.appinfo.ExternalSdDetector;
import com.lenovo.magicplus.appinfo.PackageEntry;
import com.lenovo.magicplus.appinfo.SdCardFileScannerEx;
import com.lenovo.magicplus.providers.TrashContract;
import com.lenovo.magicplus.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 垃圾清理扫描引擎
 */
public class TrashCleaner implements DeepSdCardFileScanner.Listener,
										SdCardFileScannerEx.Listener {
	/**
	 * Substrings tested against the lowercased absolute path of each top-level folder in
	 * scanSoftTrash; any hit skips the folder. Because the whole absolute path is tested, a
	 * keyword inside the storage root itself would exclude every folder under it. Example:
	 * "/storage/sdcard0/TencentFiles" lowercases to contain "tencent" and is skipped.
	 */
	private static final String EXCLUDED_DIR_KEYWORDS[] = {
		"360download", "91 wireless", "android", "book", "camera",
		"cache", "data", "icon", "image",  "ime", "leplus", "lestore", "lums", "magicplus",
		"meplus", "music", "picture", "photo", "record",
		"resource", "secure", "sina", "susdownload", "tencent", "video",
		"wandoujia", "weibo",
	};
	/**
	 * Pairs of lowercase extension and category read by getFileCategory. Each extension appears
	 * once, so the lookup has one possible match. The "audio" and "video" categories keep files
	 * out of deleteRecursive and out of computeFileSize, and the category is sent as "type" for
	 * large files.
	 */
	private static final String EXTENSION_CATEGORIES[][] = {
		{ "mp3",  "audio" },
		{ "m4a",  "audio" },
		{ "wav",  "audio" },
		{ "amr",  "audio" },
		{ "wma",  "audio" },
		{ "ogg",  "audio" },
		{ "aac",  "audio" },
		{ "mka",  "audio" },
		{ "flac", "audio" },
		{ "ape",  "audio" },
		
		{ "mp4",  "video" },
		{ "m4v",  "video" },
		{ "3gp",  "video" },
		{ "wmv",  "video" },
		{ "mkv",  "video" },
		{ "avi",  "video" },
		{ "ts",   "video" },
		{ "rm",   "video" },
		{ "rmvb", "video" },
		{ "mpeg", "video" },
		{ "mpg",  "video" },
		{ "mov",  "video" },
		{ "flv",  "video" },
		{ "vob" , "video" },
		{ "m2ts", "video" },
		
		{ "jpg",  "image" },
		{ "webp", "image" },
		{ "gif",  "image" },
		{ "png",  "image" },
		{ "jpeg", "image" },
		{ "bmp",  "image" },
		{ "wbmp", "image" },
		
		{ "doc",  "document" },
		{ "docx", "document" },
		{ "rtf",  "document" },
		{ "ppt",  "document" },
		{ "pptx", "document" },
		{ "pps",  "document" },
		{ "xls",  "document" },
		{ "xlsx", "document" },
		{ "pdf",  "document" },
		{ "txt",  "document" },
		
		{ "apk", "application" },
		{ "lca", "application" },

		{ "zip", "archive" },
		{ "rar", "archive" },
		{ "7z",  "archive" },
		{ "iso", "archive" },
		{ "tar", "archive" },
		
	};
	
	/**
	 * Receives every outgoing JSON string and supplies the device id; when it is null, messages
	 * are dropped and the id is "".
	 */
	private LocationCallback listener = null;
	private Context context = null;
	/**
	 * Also the target of the reflective calls to getPackageSizeInfo and freeStorageAndNotify,
	 * which are looked up by name on its runtime class.
	 */
	PackageManager packageManager = null;
	private ActivityManager activityManager = null;
	/**
	 * Holds a list of installed applications taken once in the constructor, so
	 * countRunningProcesses cannot match apps installed later.
	 */
	private ApplicationLookup appLookup = null;
	/**
	 * Replaced by a new scanner on every start_trash_scan; cancel_trash stops whichever one this
	 * field holds at that moment.
	 */
	private SdCardFileScannerEx scanner = null;
	private DeepSdCardFileScanner deepScanner = null;
	
	/**
	 * The "context" of the latest scan or clean request. Asynchronous callbacks read it when they
	 * fire, so replies still arriving from an earlier scan carry the newest request's context.
	 */
	String msgContext = "";
	/**
	 * Set by checkup_mobile and optimize_mobile; get_mobile_trash does not set it, so its reply
	 * reuses whatever value is already here.
	 */
	String checkupContext = "";
	private String deepContext = "";
	/**
	 * Set by cancel_trash and cleared at the start of each scan or clean and at the end of
	 * onFinished. Loops and callbacks of the normal flow check it and stop or drop their output.
	 */
	private boolean trashCancelled = false;
	/**
	 * The deep-scan counterpart of trashCancelled, set by deep_cancel and cleared by
	 * start_deep_scan and start_deep_clean.
	 */
	private boolean deepCancelled = false;
	
	/**
	 * Running sum in bytes of package cache sizes for checkup_mobile. The observers add to it
	 * while holding this object's lock, because stats callbacks can run on binder threads.
	 */
	long checkupTotal = 0L;
	/**
	 * Set to zero at the start of measureMobileTrash and sent as "sys_trash" by
	 * MobileTrashObserver.
	 */
	long mobileTrashTotal = 0L;
	
	/**
	 * Per-group results of the normal scan, filled by the Listener callbacks and emptied by
	 * clearScanResults. A clean of the matching key deletes every path in the list. Items stay in
	 * the list after cleaning, so a second clean visits the same paths again; deleteRecursive
	 * returns at once for paths that no longer exist.
	 */
	private ArrayList<TrashItem> logFiles = new ArrayList<TrashItem>();
	private ArrayList<TrashItem> tmpFiles = new ArrayList<TrashItem>();
	private ArrayList<TrashItem> emptyDirs = new ArrayList<TrashItem>();
	private ArrayList<TrashItem> redundantApks = new ArrayList<TrashItem>();
	private ArrayList<TrashItem> softTrash = new ArrayList<TrashItem>();
	/**
	 * Filled by onLargeFile and emptied only at the start of a deep scan. Deep cleaning works from
	 * the path sent in the request, not from this list.
	 */
	private ArrayList<TrashItem> largeFiles = new ArrayList<TrashItem>();
	private ArrayList<TrashItem> thumbnails = new ArrayList<TrashItem>();
	
	ArrayList<ItemRecord> scanItems = new ArrayList<ItemRecord>();
	/**
	 * Rebuilt by countRunningProcesses; every entry has passed hasActivities, so getPackageName is
	 * safe to call on it.
	 */
	ArrayList<ProcessDetail> runningProcesses = new ArrayList<ProcessDetail>();
	/**
	 * Total RAM in MB, read once at construction by readMemTotal.
	 */
	double totalMemory = 0.0;
	
	private File extraSdcard = null;		// extra sd card, null if not inserted
	/**
	 * Captured once at construction and used for the storage report only; the scans and
	 * isOnStorage query the storage roots again on each call.
	 */
	private File externalStorage = null; 
	
	final String getSourceDeviceId() {
		if (listener != null)
			return listener.getDeviceId();
		else
			return "";
		
	} // getSourceDeviceId
	
	// Initialize the object
	public TrashCleaner(Context context, LocationCallback listener){
		// The context has to be stored first, since every later step here, including the provider
		// query in loadTrashDbIfEmpty and the StorageManager lookup in findExtraSdcard, goes
		// through it.
		this.context = context;
		this.listener = listener;
		this.packageManager = this.context.getPackageManager();
		this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		appLookup = new ApplicationLookup(this.context);
		totalMemory = readMemTotal();
		// Runs a provider query, and on an empty table a resource read and a bulk insert, on the
		// constructing thread before the object is usable.
		loadTrashDbIfEmpty();
		externalStorage = ExternalSdDetector.StorageType.EXTERNAL_STORAGE.getDisk();
		extraSdcard = findExtraSdcard();
	}
	
	/**
	 * A key, a name and a size in bytes; scanItems is only cleared here.
	 */
	public static class ItemRecord {
		String key = "";
		String name = "";
		long size =0L;
	}
	
	/**
	 * Wraps one running process. Callers must call resolveApplicationInfo, then loadPackageInfo,
	 * then hasActivities: loadPackageInfo does nothing until appInfo is set, and hasActivities is
	 * false until both lookups have succeeded.
	 */
	public static class ProcessDetail{
		private ApplicationInfo appInfo = null;				// application info
		private PackageInfo packageInfo = null;				// package info
		private ActivityManager.RunningAppProcessInfo processInfo = null;	// running process information
		private String tag = null;
		private PackageManager packageManager = null;
		
		public ProcessDetail(Context context, ActivityManager.RunningAppProcessInfo processInfo){
			this.processInfo = processInfo;
			this.packageManager = context.getApplicationContext().getPackageManager(); 
		}

		/**
		 * Loads the package with its activities only once and only after appInfo is known. An
		 * unknown package leaves packageInfo null, so hasActivities stays false.
		 */
		public void loadPackageInfo(){
			if(this.packageInfo == null && this.appInfo != null){
				try{
					this.packageInfo = this.packageManager.getPackageInfo(
									this.appInfo.packageName, PackageManager.GET_ACTIVITIES);
				}catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Resolves at most once; if no installed app has this process name, appInfo stays null.
		 */
		public void resolveApplicationInfo(ApplicationLookup lookup){
			if(this.appInfo == null){
				this.appInfo = lookup.findByProcessName(processInfo.processName);
			}
		}
		
		/**
		 * True only for a process whose app was found and whose package declares at least one
		 * activity. Services-only packages and unmatched processes are filtered out this way.
		 */
		public boolean hasActivities(){
			return (this.processInfo != null && this.appInfo != null && this.packageInfo != null 
						&& this.packageInfo.activities != null 
						 && this.packageInfo.activities.length > 0);
		}
		
		/**
		 * Dereferences appInfo directly, so it throws NullPointerException unless
		 * resolveApplicationInfo found a match.
		 */
		public String getPackageName() {
			return this.appInfo.packageName;
		}
	}
	
	/**
	 * Matches process names against the installed-app list. GET_UNINSTALLED_PACKAGES also includes
	 * apps that were removed but kept their data.
	 */
	public static class ApplicationLookup{
		private PackageManager packageManager;
		private List<ApplicationInfo> installedApps;
		
		public ApplicationLookup(Context context){
			packageManager = context.getApplicationContext().getPackageManager();
			installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		}
		
		/**
		 * Linear search that returns the first app whose processName equals the argument exactly.
		 * For example, "com.example:remote" does not match an app whose processName is
		 * "com.example". A null name returns null without searching.
		 */
		public ApplicationInfo findByProcessName(String processName){
			if(processName != null){
				for(ApplicationInfo applicationInfo: installedApps){
					if(processName.equals(applicationInfo.processName)){
						return applicationInfo;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Asks the system to kill the background processes of each listed package, skipping null or
	 * empty names. Each getPackageName call requires that entry's appInfo to be resolved.
	 */
	private void killRunningProcesses(ArrayList<ProcessDetail> processDetails) {
		int size = processDetails.size();
		for (int i = 0 ; i<size ; i++) {
			String packageName = processDetails.get(i).getPackageName();
			if (packageName == null || packageName.equals("")) continue;
			activityManager.killBackgroundProcesses(packageName);
			Logger.debug("TrashClean", "killRunningProc=" + packageName);
		}
	}	// killRunningProcesses
	
	/**
	 * Takes the text after the last dot, lowercases it and looks it up in EXTENSION_CATEGORIES.
	 * Examples: "Movie.MP4" gives "mp4" and so "video"; "README" has no dot and gives "unknown";
	 * "notes." has an empty extension and gives "unknown"; ".nomedia" gives "nomedia", which is
	 * not listed, so "unknown".
	 */
	private String getFileCategory(File file) {
		String category = "unknown";
		String name = file.getName();
		if (name.lastIndexOf(".") >= 0) {
			String extension = name.substring(name.lastIndexOf(".")+1, name.length()).toLowerCase();
			if (extension.equals("")) return category;
			int length = EXTENSION_CATEGORIES.length;
			for (int i=0 ; i<length ; i++) {
				if (extension.equals(EXTENSION_CATEGORIES[i][0])) {
					category = EXTENSION_CATEGORIES[i][1];
				}
			}
		}
		return category;
	}
	
	
	/**
	 * Requests cache sizes for all installed packages except names containing either skipped
	 * substring, through the hidden getPackageSizeInfo method reached by reflection. Each request
	 * returns at once, and the observer later sends an app_cache message unless the scan was
	 * cancelled. The scan argument is not read. With an empty package list, get(size-1) throws and
	 * the outer catch logs it.
	 */
	private void collectPackageSizes(final boolean scan) {
		try {
				Method getSizeInfo = packageManager.getClass().getMethod(
						"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
				int size = pkgList.size();
				// Stops one short of the end; the final package is requested after the loop.
				for(int i=0; i<size-1; i++) {
					// Returns before the final request, so a cancelled scan issues no further size
					// queries.
					if (trashCancelled) return;
					PackageInfo curPkgInfo = pkgList.get(i);
					if(curPkgInfo.packageName != null) {
						// Matching uses contains, so any package whose name includes either
						// substring is skipped, not only an exact name.
						if(curPkgInfo.packageName.contains("magicplus")){
							// own package is skipped
						}else if(curPkgInfo.packageName.contains("leos.appstore")){
							// app store package is skipped
						}else{
							getSizeInfo.invoke(packageManager, curPkgInfo.packageName, 
							new PackageStatsCollector(curPkgInfo));
						}
					}
				}	// for
				// the last package gets its own observer
				PackageInfo curPkgInfo = pkgList.get(size-1);
				// Applies the same cancel flag and the same two skip rules as the loop.
				if (!trashCancelled && curPkgInfo.packageName != null
						&& !curPkgInfo.packageName.contains("magicplus")
						&& !curPkgInfo.packageName.contains("leos.appstore")) {
					getSizeInfo.invoke(packageManager, curPkgInfo.packageName, 
						new FilteredAppCacheStatsObserver(curPkgInfo));
				}
			} catch (Exception e) {
				Logger.errorWithThrowable("TrashClean", "get package size error", e);
				e.printStackTrace();
			}
	
	} // collectPackageSizes()

	/**
	 * Returns false when the query gives no cursor, so a provider that fails to answer does not
	 * cause the table to be seeded again.
	 */
	private boolean isTrashDbEmpty(){
		boolean dbEmpty = false;
 		Cursor cursor = context.getContentResolver().query(TrashContract.TrashColumns.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			dbEmpty = cursor.getCount() == 0;
			cursor.close();
		}
		return dbEmpty;
	}
	
	/**
	 * Reads the raw cachepath resource as UTF-8 and joins its lines without separators, which is
	 * harmless for JSON. On an exception it returns whatever had been read so far, possibly "",
	 * and writeTrashDb then fails to parse it and only logs the error.
	 */
	private String readCachePathJson() {
		
		InputStream in = context.getApplicationContext().getResources().openRawResource(R.raw.cachepath);
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader isr = new InputStreamReader(in, "utf-8");
			BufferedReader reader = new BufferedReader(isr);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			Logger.info("TrashClean", "getJsonFromFile success!");
			reader.close();
			isr.close();
			in.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("TrashClean", "getJsonFromFile fail!");
		} 
		return sb.toString();
	}
	
	/**
	 * Builds zero, one or two objects with "path", "total" and "avail" in bytes. Primary storage
	 * comes from the value captured at construction; the extra card is included only if it still
	 * exists and is a directory.
	 */
	private JSONArray getStorageInfoJson() {
		JSONArray storageinfo = new JSONArray();
		try {
			if (externalStorage != null) {
				JSONObject sdcard = new JSONObject();
                
				sdcard.put("path", externalStorage.getAbsolutePath());
				sdcard.put("total", externalStorage.getTotalSpace());
				sdcard.put("avail", externalStorage.getFreeSpace());
				storageinfo.put(sdcard);
			}
			if (extraSdcard != null && extraSdcard.exists() && extraSdcard.isDirectory()) {
					JSONObject sdcard = new JSONObject();
					sdcard.put("path", extraSdcard.getAbsolutePath());
					sdcard.put("total", extraSdcard.getTotalSpace());
					sdcard.put("avail", extraSdcard.getFreeSpace());
					storageinfo.put(sdcard);
			}
		}catch(JSONException e){
            e.printStackTrace();
        }
		return storageinfo;
	}	
	
	/**
	 * Every outgoing message goes through here; without a listener it is silently discarded.
	 */
	final void sendMessage(String message) {
		if (this.listener != null)
			listener.onResult(message);
	} // sendMessage(String)

	
	/**
	 * Empties the normal-scan lists before a new scan so the callbacks of that scan start from
	 * nothing. largeFiles is left alone, so a normal scan keeps the deep-scan results.
	 */
	private void clearScanResults() {
		
		scanItems.clear();
		logFiles.clear();
		tmpFiles.clear();
		emptyDirs.clear();
		redundantApks.clear();		//安装包
		thumbnails.clear();
		softTrash.clear();
		
	}
	
	/**
	 * One row of the trash-path table: the owning package, its category, two display names, and
	 * the folder path relative to the storage root.
	 */
	public static class SoftTrashEntry {
		private String packageName = "";
		private String category = "";
		private String chineseName = "";
		private String englishName = "";
		private String trashPath = "";
		
		public SoftTrashEntry(String packageName, 
				String category,				//分类
				String chineseName,				//中文名称
				String englishName,				//英文名称
				String trashPath) {
				this.packageName = packageName;
				this.category = category;
				this.chineseName = chineseName;
				this.englishName = englishName;
				this.trashPath = trashPath;
		}

	}
	
	/**
	 * Parses a JSON array whose elements must each have seven string fields, with "_id" holding a
	 * decimal integer. All rows go to the provider in one bulkInsert. A missing field throws
	 * JSONException before the insert, so nothing is written for that input.
	 */
	private void writeTrashDb(String json) {
		
		try {
			JSONArray trashArray = new JSONArray(json);
			int length = trashArray.length();
            ContentValues[] infoArray = new ContentValues[length];
            
            long timeStart = System.currentTimeMillis();
            for(int i = 0; i < length; i++) {    	
            	JSONObject trashObject = trashArray.getJSONObject(i);            	
            	int id = Integer.parseInt(trashObject.getString("_id"));           	
            	String category = trashObject.getString("category");
            	String vendor = trashObject.getString("vendor");
            	String softchinesename = trashObject.getString("softChinesename");
            	String softenglishname = trashObject.getString("softEnglishname");
            	String packageName = trashObject.getString("packageName");
            	String trashFilePath = trashObject.getString("trashFilePath");            	
            	
            	ContentValues values = new ContentValues();
            	values.put("_id", id);
            	values.put("category", category);
            	values.put("vendor", vendor);
            	values.put("softChinesename", softchinesename);
            	values.put("softEnglishname", softenglishname);
            	values.put("packageName", packageName);
            	values.put("trashFilePath", trashFilePath);
            	infoArray[i] = values;
            } 
                     
    		try {
    			int insertNum = context.getContentResolver().bulkInsert(TrashContract.TrashColumns.CONTENT_URI, infoArray);
    			// A zero or negative count is only logged; the table then stays empty and the
    			// constructor tries to seed it again next time.
    			if (insertNum <= 0) {
    				Logger.info("TrashClean", "writeDB : insert fail!");
    			} else {
    				Logger.info("TrashClean", "writeDB : insert success!");
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

            long timeEnd = System.currentTimeMillis();
            Logger.debug("TrashClean", "writeDB time used " + (timeEnd-timeStart));            
		} catch (JSONException e) {
			e.printStackTrace();
		}
           
	}
	
	private void clearLargeFiles() {
		largeFiles.clear();
	}
	
	/**
	 * Accepts a path only if, once canonical, it lies strictly inside primary storage or the extra
	 * card. Canonicalizing resolves ".." and symlinks: "/storage/sdcard0/../data/x" becomes
	 * "/storage/data/x" and is rejected. Adding the separator stops "/storage/sdcard0x/a" from
	 * matching root "/storage/sdcard0", and the root itself is rejected. Empty input and
	 * IOException give false.
	 */
	private boolean isOnStorage(String path) {
		if (TextUtils.isEmpty(path)) return false;
		try {
			String target = new File(path).getCanonicalPath();
			File[] roots = { ExternalSdDetector.StorageType.EXTERNAL_STORAGE.getDisk(), findExtraSdcard() };
			for (File root : roots) {
				if (root == null) continue;
				String base = root.getCanonicalPath();
				if (!base.endsWith(File.separator)) base += File.separator;
				if (target.startsWith(base)) return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Case-insensitive substring test of the path against EXCLUDED_DIR_KEYWORDS; it stops at the
	 * first hit.
	 */
	private boolean isExcludedDir(String path) {
		boolean excluded = false;
		String lowerPath = path.toLowerCase();
		int length = EXCLUDED_DIR_KEYWORDS.length; 
		for (int i=0 ; i<length ; i++) {
			if (lowerPath.contains(EXCLUDED_DIR_KEYWORDS[i])) {
				excluded = true;
				break;
			}
		}
		return excluded;
	}	// isExcludedDir
	
	/**
	 * 查找外置SD卡路径
	 */
	private File findExtraSdcard() {
		// Reads the volume paths through the hidden getVolumePaths method, skips the one equal to
		// primary external storage, and keeps the last remaining path that exists, because the
		// loop does not break. It returns null if there is none or if the reflection fails.
		File ret = null;
		String internal = Environment.getExternalStorageDirectory().getPath();
		Logger.debug("TrashClean", "getExtraSdcard#externalPath="+ internal);
		StorageManager sm =(StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        String paths[] = null;
        Method getVolumePaths = null;
        try {
                    getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
                    getVolumePaths.setAccessible(true);              
                    paths = (String [])getVolumePaths.invoke(sm);
                    
                    if(paths != null){
                    	for(String path : paths) {
                    		Logger.info("TrashClean", path);
                    		// Exact string equality, so the primary volume is skipped only when
                    		// both methods spell its path the same way.
                    		if (internal.equals(path)) {
                    			continue;
                    		}
                    		File f = new File(path);
                    		if (f.exists()){
                    			ret = f;
                    			Logger.debug("TrashClean", "getExtraSdcard#extra_sd=" + path);
                    		} 
                    	}
                    }
        } catch (NoSuchMethodException e) {
                    e.printStackTrace();
        } catch (IllegalArgumentException e) {
                    e.printStackTrace();
        } catch (IllegalAccessException e) {
                    e.printStackTrace();
        } catch (InvocationTargetException e) {
                    e.printStackTrace();
        }
        return ret;
	} // findExtraSdcard()
	
	/**
	 * Calls the hidden freeStorageAndNotify method on the package manager through reflection. The
	 * observer does nothing, so no completion message is sent for an app_cache clean, and a failed
	 * lookup or invoke is only printed.
	 */
	private void freeAppCache() {
		Class<?>[] typeArgs = { long.class, IPackageDataObserver.class };
		try {
			Method method = packageManager.getClass().getMethod(
					"freeStorageAndNotify", typeArgs);
			// asking for nearly the whole data partition makes the system clear app caches
			Long storageSize = getDataPartitionSize() - 1;
			Object[] args = new Object[2];
			args[0] = storageSize;
			// The Long unboxes to the long parameter type that the reflective lookup asked for.
			method.invoke(packageManager, storageSize, new PackageCacheClearObserver());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断手机内部存储空间
	 */
	private long getDataPartitionSize() {
		// Total size of the data partition in bytes, the block count times the block size; it is 0
		// if the directory or its path is missing. Both values are held as long before
		// multiplying, so 4096 × 3,000,000 gives 12,288,000,000 without int overflow.
		long dataSize = 0;
		File datafile = Environment.getDataDirectory();
		if (datafile != null) {
			String filePath = datafile.getPath();
			if (filePath != null && !filePath.equals("")) {
				StatFs dataStateFs = new StatFs(filePath);
				long size = dataStateFs.getBlockSize();
				long total = dataStateFs.getBlockCount();
				dataSize = total * size;
			}
		}
		return dataSize;
	}

	/**
	 * Total memory in MB, read from the first line of /proc/meminfo.
	 */
	private double readMemTotal() {
		// Splits the first line on runs of whitespace and reads the second token as kB. Example:
		// "MemTotal:   1882012 kB" gives 1882012; divided by 1024 that is 1837.902…, which rounds
		// half-up to 1837.9. An empty file or an IOException gives 0.0.
		double total = 0.0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = reader.readLine();
			if (line != null) {
				String[] parts = line.split("\\s+");
				int length = parts.length;
				for (int i = 0; i < length; i++) {
					Logger.info("TrashClean", parts[i] + "\t");
				}
				int memKb = Integer.valueOf(parts[1]);
				total = new BigDecimal(memKb / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			} else {
				total = 0.0;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * Available memory in MB.
	 */
	final double availableMemory() {
		// availMem is in bytes; shifting by 10 gives whole kilobytes and dividing by 1024.0 gives
		// MB, rounded half-up to two places. Example: 524,288,000 bytes becomes 512,000 KB, which
		// is 500.0 MB.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return new BigDecimal((memoryInfo.availMem >> 10) / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Refreshes the list of running user processes that have activities and returns its size.
	 */
	final int countRunningProcesses() {
		// A null list returns 0 without clearing runningProcesses, so the previous contents
		// remain.
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		int count;
		if (processes == null) {
			count = 0;
		} else {
			runningProcesses.clear();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Leaves out the "system" process and any process whose name starts with one of
				// the four listed prefixes.
				if (!info.processName.equals("system") && !info.processName.startsWith("android.")
						&& !info.processName.startsWith("com.android.") && !info.processName.startsWith("com.mediatek.")
						&& !info.processName.startsWith("com.lenovo.")) {
					ProcessDetail detail = new ProcessDetail(context, info);
					detail.resolveApplicationInfo(appLookup);
					detail.loadPackageInfo();
					if (detail.hasActivities()) {
						runningProcesses.add(detail);
						Logger.debug("TrashClean", "DetailProcess=" + detail.getPackageName());
					}
				}
			}
			count = runningProcesses.size();
		}
		return count;
	}

	
	/**
	 * Reports the cache size of the last package in collectPackageSizes. Its message has the same
	 * fields as PackageStatsCollector's, and the stored pkginfo is not read. Nothing is sent if
	 * the stats call failed or the scan was cancelled.
	 */
	private class FilteredAppCacheStatsObserver extends IPackageStatsObserver.Stub {
		final PackageInfo pkginfo;
		FilteredAppCacheStatsObserver(PackageInfo pkginfo) {
			this.pkginfo = pkginfo;
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			if (succeeded && !trashCancelled) {    
				long safeCacheSize = pStats.cacheSize;
				JSONObject jo_send = new JSONObject();
				try {
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "trash_scanning");
					jo_send.put("is_junk", true);
					jo_send.put("group", "app_cache");
					jo_send.put("key", pStats.packageName);
					jo_send.put("name", pStats.packageName);
					// JSONObject.put with a null value removes the key, so the null fields here
					// are absent from the sent JSON; "path" by contrast is the literal string
					// "null".
					jo_send.put("name_cn", null);
					jo_send.put("pkg_name", pStats.packageName);
					jo_send.put("ver_name", null);
					jo_send.put("ver_code", null);
					jo_send.put("category", null);
					jo_send.put("is_install", null);
					jo_send.put("size", safeCacheSize);
					jo_send.put("path", "null");
					jo_send.put("level", 1);
					jo_send.put("context", msgContext);
					sendMessage(jo_send.toString());	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	} //FilteredAppCacheStatsObserver


	/**
	 * The completion callback for freeAppCache; it ignores the result.
	 */
	private class PackageCacheClearObserver extends IPackageDataObserver.Stub {

		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded)
				throws RemoteException {
            
        }

	}	// PackageCacheClearObserver	
	 
	
	/**
	 * Receives the cache size of every package except the last in collectPackageSizes and sends
	 * one app_cache item per package at level 1. The stored pkginfo is not read.
	 */
	private class PackageStatsCollector extends IPackageStatsObserver.Stub {
		final PackageInfo pkginfo;
		PackageStatsCollector(PackageInfo pkginfo) {
			this.pkginfo = pkginfo;
		}

		
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			if (succeeded && !trashCancelled) {
				JSONObject jo_send = new JSONObject();
				try {
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "trash_scanning");
					jo_send.put("is_junk", true);
					jo_send.put("group", "app_cache");
					jo_send.put("key", pStats.packageName);
					jo_send.put("name", pStats.packageName);
					jo_send.put("name_cn", null);
					jo_send.put("pkg_name", pStats.packageName);
					jo_send.put("ver_name", null);
					jo_send.put("ver_code", null);
					jo_send.put("category", null);
					jo_send.put("is_install", null);
					jo_send.put("size", pStats.cacheSize);
					jo_send.put("path", "null");
					jo_send.put("level", 1);
					jo_send.put("context", msgContext);
					sendMessage(jo_send.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
			
	} //PackageStatsCollector
	
	 /**
	  * Seeds the trash-path table from the bundled JSON only when the provider reports zero rows,
	  * so a full table is never rewritten.
	  */
	 public final void loadTrashDbIfEmpty(){
		 boolean dbempty = isTrashDbEmpty();
	    	Logger.info("TrashClean", "trashDBIsEmpty = " + dbempty);
			if (dbempty) {
				String json = readCachePathJson();
				writeTrashDb(json);
			}
	 }
	
	
	/**
	 * For each top-level folder under the given root, skips files and excluded names, sends a
	 * progress message, and looks up table rows whose trashFilePath equals "/" plus the folder
	 * name, case-sensitively. If any listed owner package is still installed, the folder is kept.
	 * Otherwise its size, without audio and video, is computed, and a nonzero size is recorded and
	 * reported. Example: ".../OldApp" queries "/OldApp"; rows for A and B with neither installed
	 * give a soft_trash item for ".../OldApp".
	 */
	public void scanSoftTrash(File sdcard) {

		if (sdcard == null)
			return;
		
		if (!sdcard.exists() || !sdcard.isDirectory())
			return;

		File[] filelist = sdcard.listFiles();
		if (filelist == null || filelist.length == 0)
			return;

		int length = filelist.length;

		Logger.info("TrashClean", "filelist length="+filelist.length);

		ArrayList<SoftTrashEntry> softTrashList = new ArrayList<SoftTrashEntry>();
		for (int i = 0; i<length ; i++){
			// Cancellation ends the whole walk; folders already reported stay in softTrash.
			if (trashCancelled) break;

			if(!filelist[i].isDirectory()) continue;
			if(isExcludedDir(filelist[i].getAbsolutePath())) continue;

			boolean isJunk = true;
			String path = "";
			String shortpath = "";

			shortpath = "/" + filelist[i].getName();
			Logger.info("TrashClean", "getSoftTrashNew#shortPath="+shortpath);			
			
			try{
				JSONObject jo_send = new JSONObject();
				jo_send.put("msg_type", "trash_clean");
				jo_send.put("src_device_id", getSourceDeviceId());
				jo_send.put("action", "trash_scanning");
				jo_send.put("is_junk", false);
				jo_send.put("path", filelist[i].getAbsolutePath());
				jo_send.put("context", msgContext);
				sendMessage(jo_send.toString());

			}catch(JSONException e){
				e.printStackTrace();
			}

			// Exact-match query; folders with no row in the table are skipped further down.
			Cursor cur = context.getContentResolver().query(TrashContract.TrashColumns.CONTENT_URI,null,
					"trashFilePath = ?",
					new String[] { shortpath },"trashFilePath ASC");


			// Reset for each folder so rows from the previous folder cannot decide this one.
			softTrashList.clear();
			if (cur == null)
				continue;

			int cursorCount = cur.getCount();
			Logger.info("TrashClean", "getSoftTrashNew#cursorCount="+ cursorCount);
			if (cursorCount <= 0 ) {
				cur.close();
				continue;
			}

			cur.moveToFirst();

			do{
				String packageName = cur.getString(cur.getColumnIndex("packageName"));			
				String category = cur.getString(cur.getColumnIndex("category"));
				String chineseName = cur.getString(cur.getColumnIndex("softChinesename"));
				String englishName = cur.getString(cur.getColumnIndex("softEnglishname"));
				String trashPath = cur.getString(cur.getColumnIndex("trashFilePath"));
				softTrashList.add(new SoftTrashEntry(packageName, category,chineseName, englishName,trashPath));
			}while(cur.moveToNext());
			cur.close();


			int cvSize = softTrashList.size();
			Logger.info("TrashClean", "getSoftTrashNew#srisCount="+cvSize);
			PackageInfo pkg = null;
			for (int j = 0; j<cvSize; j++){

				Logger.info("TrashClean","packageName=" + softTrashList.get(j).packageName
						+ ", softNameEN=" + softTrashList.get(j).englishName
						+ ", trashFilePath=" + softTrashList.get(j).trashPath);
				// pkg ends null before each lookup, and NameNotFoundException leaves it null, so
				// only a package that is actually installed counts.
				pkg =new PackageInfo();
				pkg = null;
				try{ 
					pkg = packageManager.getPackageInfo(softTrashList.get(j).packageName, 0); 
				}catch(PackageManager.NameNotFoundException e){
				} 
				// an installed owner means the folder is not left over
				if(pkg != null){
					isJunk = false;
					break;
				}
			}

			if (isJunk == false)
				continue;

			// The first row's trashPath equals the queried shortpath, so this rebuilds the
			// folder's absolute path.
			File junkFile = null;
			if (softTrashList != null && softTrashList.size() > 0) {
				path = sdcard.getAbsolutePath();
				path += softTrashList.get(0).trashPath;
				junkFile = new File(path);
				
				if (junkFile.exists()){
					Logger.info("TrashClean", "getSoftTrashNew#isJunk=" + isJunk);
					Logger.info("TrashClean", "getSoftTrashNew#rootPath=" + sdcard.getAbsolutePath());
					Logger.info("TrashClean", "getSoftTrashNew#path="+path);					

					//计算文件大小
					long softTrashTotal = computeFileSize(junkFile);					
					// Folders that are empty or hold only audio and video count as zero and are
					// not reported. Level 2 is used for soft trash, and level 1 for the other
					// groups.
					if (softTrashTotal > 0 ){
						TrashItem item = new TrashItem("soft_trash", path, softTrashTotal);
						softTrash.add(item);
						
						try {
							JSONObject jo_send = new JSONObject();
							jo_send.put("msg_type", "trash_clean");
							jo_send.put("src_device_id", getSourceDeviceId());
							jo_send.put("action", "trash_scanning");
							jo_send.put("is_junk", true);
							jo_send.put("group", "soft_trash");
							jo_send.put("key", path);
							jo_send.put("name", softTrashList.get(0).englishName);
							jo_send.put("name_cn", softTrashList.get(0).chineseName);
							jo_send.put("pkg_name", softTrashList.get(0).packageName);
							jo_send.put("ver_name", null);
							jo_send.put("ver_code", null);
							jo_send.put("category", softTrashList.get(0).category);
							jo_send.put("is_install", null);
							jo_send.put("size", softTrashTotal);
							jo_send.put("path", path);
							jo_send.put("level", 2);
							jo_send.put("context", msgContext);
							sendMessage(jo_send.toString());						
						}catch(JSONException e) {
							e.printStackTrace();
						}
					} 
				}									
			}		
		} // for		
	}
	

	/**
	 * Depth-first delete that keeps audio and video files. A folder is removed only if it is empty
	 * once its children are handled, so a folder holding an mp3 stays with that file. Cancellation
	 * is checked on entry to every call, so a cancel stops partway and leaves a partly cleared
	 * tree. Exceptions are caught separately in each call, and failed deletes are ignored.
	 */
	public void deleteRecursive(String path) {
		try {
			if (TextUtils.isEmpty(path)) return;
			File file = new File(path);
			if (!file.exists() || trashCancelled) return;

			if (file.isDirectory()) {
				File[] sublist = file.listFiles();
				// An unreadable directory lists as null and is treated as having no children.
				if (sublist == null) {
					sublist = new File[0];
				}
				int length = sublist.length;
				for (int i=0 ; i<length ; i++) {
					deleteRecursive(sublist[i].getAbsolutePath());
				}
			}

			if (!file.isDirectory()) {
				String category = getFileCategory(file);
				if (category.equals("audio") || category.equals("video")) {
					// audio and video files are kept
				} else {
					file.delete();
				}
			} else {
				// Listed again because the recursive calls above may have emptied it.
				File[] sublist = file.listFiles();				
				if (sublist != null && sublist.length == 0)					
					file.delete();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	// deleteRecursive

	
	// ------ callback functions
	@Override
	public void onApkFile(String path, long size) {
		// Reports every APK the scanner finds. A parsable APK whose package is installed gets
		// is_install "y" at level 1. One that is not installed throws NameNotFoundException, which
		// leaves "n" at level 0. An unparsable file that still exists is reported under its file
		// name with "b", and one that no longer exists is dropped.
		if (trashCancelled) return;

		PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(path, 0);
		String errorStatus = "";
		String packageName = "";
		String versionName = "";
		int versionCode = 0;
		int level = 1;
		String label = null;
		if (pkgInfo != null) {
			packageName = pkgInfo.applicationInfo.packageName;
			versionName = pkgInfo.versionName;
			versionCode = pkgInfo.versionCode;

			errorStatus = "n";
			try {
				if (packageManager.getPackageInfo(packageName, 0) != null) {
					errorStatus = "y";
				} else {
					// Reached only if getPackageInfo returns null instead of throwing; is_install
					// is then the empty string.
					level = 0;
					errorStatus = "";
				}
			} catch(PackageManager.NameNotFoundException e){
				level = 0;
			} 

			// The label comes from the archive through PackageEntry; a null label is sent as "".
			PackageEntry pkgEntry = new PackageEntry(path, pkgInfo);  
			CharSequence csLabel = pkgEntry.getLabel(context); 
			if (csLabel == null)
				label = "";
			else
				label = csLabel.toString();
		} else {
			File file = new File(path);
			if (!file.exists())
				return;
			label = file.getName();
			packageName = "";
			versionName = "";
			errorStatus = "b";
		}

		TrashItem item = new TrashItem("redundance_apk", path, size);
		redundantApks.add(item);

		try {
			JSONObject jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "trash_scanning");
			jo_send.put("is_junk", true);
			jo_send.put("group", "redundance_apk");
			jo_send.put("key", path);
			jo_send.put("name", label);
			jo_send.put("name_cn", null);
			jo_send.put("pkg_name",packageName);
			jo_send.put("ver_name", versionName);
			jo_send.put("ver_code", versionCode);
			jo_send.put("category", null);
			jo_send.put("is_install", errorStatus);
			jo_send.put("size", size);			
			jo_send.put("path", path);
			jo_send.put("level", level);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
		} catch(JSONException e){
			e.printStackTrace();
		}
	} // onApkFile

	
	/**
	 * Deletes the paths one at a time with deleteRecursive; null or empty input returns at once,
	 * and a cancel stops between items.
	 */
	public void cleanItems(ArrayList<TrashItem> items) {
		if (items == null)
			return;		
		int size = items.size();
		if (size == 0)
			return;
		
		for (int i = 0; i < size; i++) {
			if (trashCancelled) return;
			deleteRecursive(items.get(i).path);	
		}
		Logger.debug("TrashClean", "cleanTrashFiles end");
	}
	
	/**
	 * A message without "action" leaves the action as "" and matches no branch. Each branch first
	 * stores the request's "context" for its replies. Group cleans rely on lists filled by an
	 * earlier start_trash_scan on this same object.
	 */
	public void handleMessage(JSONObject msg) {
		Logger.debug("TrashClean", "msg_json=" + msg);
		JSONObject jo_send = null;
		String action = "";
		try {
			action = msg.getString("action");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (action.equals("start_trash_scan")) {
			try {
				msgContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Clears any cancel left from before so this scan's callbacks are not dropped.
			this.trashCancelled = false;
			try {
				// Fixed group layout sent to the receiver: app_cache, sys_trash, soft_trash and
				// redundance_apk at the top, with empty_dir, log_file, tmp_file and thumbnails as
				// children of sys_trash via "parent".
				JSONArray trash_group = new JSONArray(
						"[{\"key\": \"app_cache\",\"value\": \"应用缓存\",\"order\": 1,\"is_expanded\": 0},"
								+ "{\"key\": \"sys_trash\",\"value\": \"系统残留垃圾\",\"order\": 2,\"is_expanded\": 0},"
								+ "{\"key\": \"empty_dir\", \"value\": \"空文件夹\",\"order\": 0, \"parent\": \"sys_trash\"},"
								+ "{\"key\": \"log_file\",\"value\": \"日志文件\",\"order\": 1,\"parent\": \"sys_trash\" },"
								+ "{\"key\": \"tmp_file\",\"value\": \"临时文件\", \"order\": 2,\"parent\": \"sys_trash\"},"
								+ "{\"key\": \"thumbnails\",\"value\": \"缩略图缓存\",\"order\": 3,\"parent\": \"sys_trash\"}, {\"key\": \"soft_trash\",\"value\": \"软件卸载残留\", \"order\": 3,\"is_expanded\": 0},"
								+ "{\"key\": \"redundance_apk\",\"value\": \"多余安装包\",\"order\": 4,\"is_expanded\": 0}]");
				JSONArray sdcard_info = getStorageInfoJson();
				jo_send = new JSONObject();
				jo_send.put("msg_type", "trash_clean");
				jo_send.put("src_device_id", getSourceDeviceId());
				jo_send.put("action", "start_trash_scan");
				jo_send.put("trash_group", trash_group);
				jo_send.put("sdcard_info", sdcard_info);
				jo_send.put("success", 1);
				jo_send.put("context", msgContext);
				sendMessage(jo_send.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Cleared after the start reply and before any scanning, so this scan's callbacks land
			// in empty lists.
			clearScanResults();
			
			// Returns once the size requests have been issued; app_cache replies can arrive
			// interleaved with the storage scan's messages.
			collectPackageSizes(true);			
			if (!trashCancelled) {
				scanner = new SdCardFileScannerEx(this);
				scanner.startScan(ExternalSdDetector.StorageType.EXTERNAL_STORAGE.getDisk(), findExtraSdcard());				
			}
			
		} else if (action.equals("start_trash_clean")) {
			try {
				msgContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String key = "";
			// Clears any cancel left from before; otherwise cleanItems and deleteRecursive would
			// return without deleting.
			trashCancelled = false;
			try {
				key = msg.getString("key");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The four group keys clean their lists, app_cache frees caches through the system,
			// and any other key is taken as a file path. Only app_cache sends no
			// trash_cleaning_end reply.
			if(key.equals("app_cache")) {
				freeAppCache();
			}else if(key.equals("empty_dir")) {				
				cleanItems(emptyDirs);
				try {
					jo_send = new JSONObject();
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "trash_cleaning_end");
					jo_send.put("key", key);
					jo_send.put("success", 1);
					jo_send.put("context", msgContext);
					sendMessage(jo_send.toString());	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.debug("TrashClean", "clean empty directorys end");
			}else if(key.equals("log_file")) {
				cleanItems(logFiles);
				try {
					jo_send = new JSONObject();
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "trash_cleaning_end");
					jo_send.put("key", key);
					jo_send.put("success", 1);
					jo_send.put("context", msgContext);
					sendMessage(jo_send.toString());	
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				Logger.debug("TrashClean", "clean log files end");
			}else if(key.equals("tmp_file")) {	
				cleanItems(tmpFiles);
				try {
					jo_send = new JSONObject();
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "trash_cleaning_end");
					jo_send.put("key", key);
					jo_send.put("success", 1);
					jo_send.put("context", msgContext);
					sendMessage(jo_send.toString());	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.debug("TrashClean", "clean temp files end");
			}else if(key.equals("thumbnails")) {	
				cleanItems(thumbnails);
				try {
					jo_send = new JSONObject();
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "trash_cleaning_end");
					jo_send.put("key", key);
					jo_send.put("success", 1);
					jo_send.put("context", msgContext);
					sendMessage(jo_send.toString());	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.debug("TrashClean", "clean thumbnails end");
			}else{
				try {
					// The path is deleted only when it lies inside a known storage root; the end
					// message reports success 1 in either case.
					if (isOnStorage(key)) {
						deleteRecursive(key);
					}
					Logger.debug("TrashClean", "delete:" + key + " end");
					jo_send = new JSONObject();
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "trash_cleaning_end");
					jo_send.put("key", key);
					jo_send.put("success", 1);
					jo_send.put("context", msgContext);
					sendMessage(jo_send.toString());	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	

		} else if (action.equals("cancel_trash")) {
			try {
				msgContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set before stopping the scanner, so callbacks that still arrive are dropped by their
			// own checks.
			this.trashCancelled = true;
			if (scanner != null)
				scanner.stop();
			//发送trash_cancelled,已经取消
			try {
				jo_send = new JSONObject();
				jo_send.put("msg_type", "trash_clean");
				jo_send.put("src_device_id", getSourceDeviceId());
				jo_send.put("action", "cancel_trash");				
				jo_send.put("success", 1);
				jo_send.put("context", msgContext);
				sendMessage(jo_send.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (action.equals("start_deep_scan")) {
			try {
				deepContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONArray sdcard_info = null;
			// Clears any earlier deep cancel before starting.
			this.deepCancelled = false;
			try {
				sdcard_info = getStorageInfoJson();					
				jo_send = new JSONObject();
				jo_send.put("msg_type", "trash_clean");
				jo_send.put("src_device_id", getSourceDeviceId());
				jo_send.put("action", "start_deep_scan");
				jo_send.put("sdcard_info", sdcard_info);
				jo_send.put("success", 1);
				jo_send.put("context", deepContext);
				sendMessage(jo_send.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			

			// largeFiles is emptied before the new deep scanner starts filling it.
			clearLargeFiles();
			if (!deepCancelled) {
				deepScanner = new DeepSdCardFileScanner(this);
				deepScanner.startScan(ExternalSdDetector.StorageType.EXTERNAL_STORAGE.getDisk(), findExtraSdcard());				
			}
			
		} else if (action.equals("start_deep_clean")) {
			try {
				deepContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String key = "";
			this.deepCancelled = false;
			// Defaults to false. "key" is read first, so if "force" is missing the key is still
			// set but nothing is deleted and no reply is sent.
			boolean force = false;
			try {
				key = msg.getString("key");
				force = msg.getBoolean("force");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (force) {				
				try {				
					if (isOnStorage(key)) {
						// Unlike deleteRecursive, this also deletes audio and video files and
						// their media-store rows; it is limited to paths inside a storage root.
						deleteFileAndMedia(key);
					}
					Logger.debug("TrashClean", "delete: " + key + " end");
					jo_send = new JSONObject();
					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "deep_cleaning_end");
					jo_send.put("key", key);
					jo_send.put("success", 1);
					jo_send.put("context", deepContext);
					sendMessage(jo_send.toString());	

				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}

		} else if (action.equals("deep_cancel")) {
			try {
				deepContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set before stopping the deep scanner so deep callbacks that still arrive are
			// dropped.
			this.deepCancelled = true;
			if (deepScanner != null)
				deepScanner.stop();
			//发送trash_cancelled,已经取消
			try {
				jo_send = new JSONObject();
				jo_send.put("msg_type", "trash_clean");
				jo_send.put("src_device_id", getSourceDeviceId());
				jo_send.put("action", "deep_cancel");				
				jo_send.put("success", 1);
				jo_send.put("context", deepContext);
				sendMessage(jo_send.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if(action.equals("checkup_mobile")) {
			try {
				checkupContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The reply is sent later, from the observer of the last package.
			measureCheckupSizes();
			
			
		} else if(action.equals("optimize_mobile")) {
			try {
				checkupContext = msg.getString("context");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			optimizeStorage();
			
		} else if(action.equals("get_mobile_trash")) {
			// Reuses the checkupContext from an earlier checkup or optimize request.
			measureMobileTrash();
			
		}
	} // handleMessage
	


	/**
	 * Resets checkupTotal, then requests the stats of every installed package, with no skip list
	 * and no cancel check. The last package's observer adds its own cache size and sends
	 * checkup_end. It does not wait for the other callbacks, so the total holds whatever had been
	 * added when it runs. An empty list throws on get(-1) and is logged.
	 */
	private void measureCheckupSizes() {
		try {
			Method getSizeInfo = packageManager.getClass().getMethod(
					"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
			int size = pkgList.size();
			checkupTotal = 0;
			for(int i=0; i<size-1; i++) {
				PackageInfo curPkgInfo = pkgList.get(i);
				if(curPkgInfo.packageName != null) {
					getSizeInfo.invoke(packageManager, curPkgInfo.packageName, 
							new CacheSizeAccumulator());
				}
			}	// for
			PackageInfo curPkgInfo = pkgList.get(size-1); //the last one, means ended
			getSizeInfo.invoke(packageManager, curPkgInfo.packageName, 
					new CheckupMobileObserver());
		} catch (Exception e) {
			Logger.errorWithThrowable("TrashClean", "checkUpMobile error", e);
			e.printStackTrace();
		}
	} // measureCheckupSizes()


	/**
	 * Same request pattern as measureCheckupSizes, with a sys_trash_end reply sent from the last
	 * package's observer; with an empty package list, get(-1) throws and the error is logged.
	 */
	private void measureMobileTrash() {
		
		try {
			Method getSizeInfo = packageManager.getClass().getMethod(
					"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
			int size = pkgList.size();
			mobileTrashTotal = 0;
			for(int i=0; i<size-1; i++) {
				PackageInfo curPkgInfo = pkgList.get(i);
				if(curPkgInfo.packageName != null) {
					getSizeInfo.invoke(packageManager, curPkgInfo.packageName, 
							new TrashSizeAccumulator());
				}
			}	// for
			PackageInfo curPkgInfo = pkgList.get(size-1); //the last one, means ended
			getSizeInfo.invoke(packageManager, curPkgInfo.packageName, 
					new MobileTrashObserver());
		} catch (Exception e) {
			Logger.errorWithThrowable("TrashClean", "getMobileTrash error", e);
			e.printStackTrace();
		}

	}


	/**
	 * Completion callback for optimizeStorage; it ignores the result.
	 */
	private class CacheClearObserver extends IPackageDataObserver.Stub {
	    @Override
	    public void onRemoveCompleted(final String packageName, final boolean succeeded) {
	    }
	}
	/**
	 * Adds one package's cache size to checkupTotal under this object's lock; failed stats add
	 * nothing.
	 */
	private class CacheSizeAccumulator extends IPackageStatsObserver.Stub {
	    @Override
	    public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) {
	    	if (succeeded) {
				synchronized (TrashCleaner.this) {
					checkupTotal += stats.cacheSize;
				}
			}
	    }
	}
	
	
	private class CheckupMobileObserver extends IPackageStatsObserver.Stub {
	    @Override
	    public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) {
	    	if (succeeded) {
				
	    		// Used only in the debug log; the reported total counts cacheSize alone.
	    		long totalSiz = stats.cacheSize + stats.externalCacheSize + stats.codeSize;
				synchronized (TrashCleaner.this) {
					checkupTotal += stats.cacheSize;
				}
				Logger.debug("trash clean", "check up total:"+checkupTotal+" "+stats.cacheSize+
					" "+totalSiz+" "+stats.externalCacheSize+" "+stats.codeSize);
				
				JSONObject jo_send = new JSONObject();
				try {

					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "checkup_end");					
					jo_send.put("checkup_app", 0);
					jo_send.put("checkup_top", 0);
					jo_send.put("checkup_ad", 0);
					// checkup_junk is in bytes and checkup_idle is available RAM in MB; the three
					// other counters are always sent as 0.
					jo_send.put("checkup_junk", checkupTotal);			//junk file size
					jo_send.put("checkup_idle", availableMemory());	//available size (MB)
					jo_send.put("context", checkupContext);
					sendMessage(jo_send.toString());

				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	    }
	}	// CheckupMobileObserver
	
	/**
	 * Handles the stats for every package but the last in measureMobileTrash and leaves
	 * mobileTrashTotal unchanged.
	 */
	private class TrashSizeAccumulator extends IPackageStatsObserver.Stub {
	    @Override
	    public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) {
	    }
	}
	
	
	/**
	 * Sends sys_trash_end with mobileTrashTotal once the last package's stats succeed; if they
	 * fail, no reply is sent.
	 */
	private class MobileTrashObserver extends IPackageStatsObserver.Stub {
	    @Override
	    public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) {
	    	if (succeeded) {
				Logger.debug("trash clean", "check up total:"+mobileTrashTotal);
				
				JSONObject jo_send = new JSONObject();
				try {

					jo_send.put("msg_type", "trash_clean");
					jo_send.put("src_device_id", getSourceDeviceId());
					jo_send.put("action", "sys_trash_end");
					jo_send.put("sys_trash", mobileTrashTotal);
					jo_send.put("context", checkupContext);
					sendMessage(jo_send.toString());

				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	    }
	}
	
	
	
	/**
	 * Same reflective freeStorageAndNotify request as freeAppCache, asking for the data partition
	 * size minus one byte, with a callback that ignores the result; no reply is sent.
	 */
	private void optimizeStorage() {
		Class<?>[] typeArgs = { long.class, IPackageDataObserver.class };
		try {
			Method method = packageManager.getClass().getMethod(
					"freeStorageAndNotify", typeArgs);
			Long storageSize = getDataPartitionSize() - 1;
			Object[] args = new Object[2];
			args[0] = storageSize;
			method.invoke(packageManager, storageSize, new CacheClearObserver());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	// optimizeStorage()
	
	
	/**
	 * Called when the storage scan ends. It sends sdcard_scan_end, walks both roots for soft trash
	 * on the calling thread, sends trash_scan_end and clears the cancel flag. The aborted argument
	 * is not read. A cancel that arrives during the soft-trash walk stops the walk, but
	 * trash_scan_end is still sent.
	 */
	@Override
	public void onFinished(boolean aborted) {
		if (trashCancelled) return;
		JSONObject jo_send = null;
		try {
			jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "sdcard_scan_end");
			jo_send.put("success", 1);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// scan soft trash
		if (trashCancelled) return;
		scanSoftTrash(ExternalSdDetector.StorageType.EXTERNAL_STORAGE.getDisk());
		// findExtraSdcard may return null, in which case scanSoftTrash returns at once.
		scanSoftTrash(findExtraSdcard());
		Logger.debug("TrashClean", "onScanFinished#getSoftTrash finish");

		//FINISHED!
		try{
			jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "trash_scan_end");
			jo_send.put("success", 1);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Cleared here so the next clean request is not blocked by a cancel made during this scan.
		trashCancelled = false;
		
	} // onFinished


	@Override
	public void onDeepScanFinished(boolean aborted) {
		// Sent whether or not the deep scan was cancelled or aborted.
		JSONObject jo_send = new JSONObject();
		try {
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "deep_scan_end");
			jo_send.put("success", 1);
			jo_send.put("context", deepContext);
			sendMessage(jo_send.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	} // onDeepScanFinished


	@Override
	public void onFileScanned(String filepath) {
		// Progress message only; nothing is recorded.
		if (trashCancelled) return;
		JSONObject jo_send = new JSONObject();
		try {
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "trash_scanning");
			jo_send.put("is_junk", false);
			jo_send.put("path", filepath);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	} // onFileScanned


	@Override
	public void onEmptyDir(String filepath, long size) {
		if (trashCancelled) return;
		// Recorded so a later "empty_dir" clean can delete it. Every empty folder uses the same
		// key, "empty_dir", and is told apart by "path".
		TrashItem item = new TrashItem("empty_dir", filepath, size);
		emptyDirs.add(item);
		JSONObject jo_send = null;
		try {
			jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "trash_scanning");
			jo_send.put("is_junk", true);
			jo_send.put("group", "sys_trash");
			jo_send.put("key", "empty_dir");
			jo_send.put("name", "empty_dir");
			jo_send.put("name_cn", null);
			jo_send.put("pkg_name",null);
			jo_send.put("ver_name", null);
			jo_send.put("ver_code", null);
			jo_send.put("category", null);
			jo_send.put("is_install", null);
			jo_send.put("size", size);		
			jo_send.put("path", filepath);
			jo_send.put("level", 1);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	} // onEmptyDir

	@Override
	public void onDeepFileScanned(String filepath) {
		// Deep-scan progress message only; nothing is recorded.
		if (deepCancelled) return;
		JSONObject jo_send = new JSONObject();
		try {
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "deep_scanning");
			jo_send.put("is_junk", false);
			jo_send.put("path", filepath);
			jo_send.put("context", deepContext);
			sendMessage(jo_send.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	} // onDeepFileScanned


	@Override
	public void onLogFile(String filepath, long size) {
		if (trashCancelled) return;

		// Recorded so a later "log_file" clean can delete it; items are told apart by "path",
		// since all share the key "log_file".
		TrashItem item = new TrashItem("log_file", filepath, size);
		logFiles.add(item);

		JSONObject jo_send = null;
		try {
			jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "trash_scanning");
			jo_send.put("is_junk", true);
			jo_send.put("group", "sys_trash");
			jo_send.put("key", "log_file");
			jo_send.put("name", "log_file");
			jo_send.put("name_cn", null);
			jo_send.put("pkg_name",null);
			jo_send.put("ver_name", null);
			jo_send.put("ver_code", null);
			jo_send.put("category", null);
			jo_send.put("is_install", null);
			jo_send.put("size", size);		
			jo_send.put("path", filepath);
			jo_send.put("level", 1);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	} // onLogFile


	@Override
	public void onTmpFile(String filepath, long size) {
		if (trashCancelled) return;
		
		// Recorded so a later "tmp_file" clean can delete it; all items share the key "tmp_file".
		TrashItem item = new TrashItem("tmp_file", filepath, size);
		tmpFiles.add(item);
						
		JSONObject jo_send = null;
		try {
			jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "trash_scanning");
			jo_send.put("is_junk", true);
			jo_send.put("group", "sys_trash");
			jo_send.put("key", "tmp_file");
			jo_send.put("name", "tmp_file");
			jo_send.put("name_cn", null);
			jo_send.put("pkg_name",null);
			jo_send.put("ver_name", null);
			jo_send.put("ver_code", null);
			jo_send.put("category", null);
			jo_send.put("is_install", null);
			jo_send.put("size", size);		
			jo_send.put("path", filepath);
			jo_send.put("level", 1);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
				
	} //onTmpFile


	@Override
	public void onThumbnailFile(String filepath, long size) {
		if (trashCancelled) return;
		// Recorded so a later "thumbnails" clean can delete it; all items share the key
		// "thumbnails".
		TrashItem item = new TrashItem("thumbnails", filepath, size);
		thumbnails.add(item);
		JSONObject jo_send = null;
		try {
			jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "trash_scanning");
			jo_send.put("is_junk", true);
			jo_send.put("group", "sys_trash");
			jo_send.put("key", "thumbnails");
			jo_send.put("name", "thumbnails");
			jo_send.put("name_cn", null);
			jo_send.put("pkg_name", null);
			jo_send.put("ver_name", null);
			jo_send.put("ver_code", null);
			jo_send.put("category", null);
			jo_send.put("is_install", null);
			jo_send.put("size", size);			
			jo_send.put("path", filepath);
			jo_send.put("level", 1);
			jo_send.put("context", msgContext);
			sendMessage(jo_send.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	} // onThumbnailFile


	@Override
	public void onLargeFile(String filepath, long size) {
		if (deepCancelled) return;
		JSONObject jo_send = null;
		
		File tmpFile = new File(filepath);
		// A file that disappeared before this callback is not reported.
		if (!tmpFile.exists()) return;
		String filename = tmpFile.getName();
		String type = getFileCategory(tmpFile);
		
		TrashItem item = new TrashItem("large_file", filepath, size);
		largeFiles.add(item);

		try {
			jo_send = new JSONObject();
			jo_send.put("msg_type", "trash_clean");
			jo_send.put("src_device_id", getSourceDeviceId());
			jo_send.put("action", "deep_scanning");
			jo_send.put("is_junk", true);
			// The key is the full path; start_deep_clean takes it back as the path to delete.
			jo_send.put("key", filepath);
			jo_send.put("name", filename);
			jo_send.put("type", type);
			jo_send.put("size", size);
			jo_send.put("path", filepath);
			jo_send.put("level", 2);
			jo_send.put("context", deepContext);
			sendMessage(jo_send.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	} // onLargeFile
	
/**
 * Compute the size of all files below the given directory, audio and video excluded.
 */
	public long computeFileSize(File source) {
		// A source that is not a directory returns 0, so callers pass a folder. An unreadable
		// directory lists as null and counts as 0. Example: a folder with a 2,000-byte .log, a
		// 5,000,000-byte .mp3 and a subfolder holding a 300-byte .txt gives 2,300.
		long folderSize = 0;
		
		if (source.isDirectory()) {
			final File[] fileList = source.listFiles();
			int count = 0;
			if (fileList != null)
				count = fileList.length;
			for(int i=0 ; i < count ; i++){
				if(fileList[i].isDirectory()) {
					folderSize += computeFileSize(fileList[i]);
				} else {
					// 参照 deleteRecursive
					String category = getFileCategory(fileList[i]);
					if (category.equals("audio") || category.equals("video")) {
						// audio and video files are not counted
					} else {
						folderSize += fileList[i].length();				
					}			
				}
			} 			
		}
		return folderSize;
	}


	   /**
	    * Deep-clean delete with no category filter, checked against deepCancelled on entry to
	    * every call. Each file is deleted and then its rows are removed from the external image,
	    * audio and video media tables by exact absolute path; those rows are removed even if the
	    * file delete failed. A folder is removed only when it is empty afterwards.
	    */
	   public void deleteFileAndMedia(String path) {
	        try {
	            if (TextUtils.isEmpty(path))
	                return;
	            final File file = new File(path);
	            if (!file.exists() || deepCancelled)
	                return;
	            if (file.isDirectory()) {
	                File[] sublist = file.listFiles();
	                // An unreadable directory lists as null and is treated as having no children.
	                if (sublist == null) {
	                    sublist = new File[0];
	                }
	                final int length = sublist.length;
	                for (int i = 0; i < length; i++) {
	                    deleteFileAndMedia(sublist[i].getAbsolutePath());
	                }
	            }

	            if (!file.isDirectory()) {
	                
	                    file.delete();
	                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                            MediaStore.MediaColumns.DATA+"=?", new String[] { file.getAbsolutePath() });
	                    
	                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	                            MediaStore.MediaColumns.DATA+"=?", new String[] { file.getAbsolutePath() });
	                    
	                    context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	                            MediaStore.MediaColumns.DATA+"=?", new String[] { file.getAbsolutePath() });
	                
	            } else {
	                    File[] sublist = file.listFiles();
	                    if (sublist != null && sublist.length == 0)
	                        file.delete();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } // deleteFileAndMedia

	/**
	 * One scan finding: the group key, the absolute path that cleanItems deletes, and the size in
	 * bytes reported when it was found.
	 */
	public static class TrashItem {
		private String type;
		private String path;
		private long size;

		public TrashItem(String type, String path, long size) {
			this.type = type;
			this.path = path;
			this.size = size;
		}
	}
	
}
