/*
 * Carries out the file operations behind socket requests, and each one returns a ServiceMessage
 * holding a numeric code and a message. Listing works in one of two ways: an empty path gives the
 * storage roots with their used and total megabytes, and any other path gives one page of a
 * directory as JSON arrays of dirs and files. Copying first totals the file counts and sizes into
 * a TransferProgress and checks free space on the volume that holds the destination. It then
 * registers that progress and a ContentCopyTask with the TransferTaskManager singleton and starts
 * the task. Deleting a file also removes its rows from the image, audio and video media tables.
 * The static oldFiles list gathers files marked by signOldFiles, and deleteFromMedia clears it
 * when given the list that signOldFiles returned.
 */
package com.lenovo.meplus.deviceservice.socketserver.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.utils.FileTypeInfo;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
    /**
     * Shared across calls. signOldFiles and collectOldFiles append to it, and it is handed out by
     * reference, so it empties only when a caller passes it to deleteFromMedia.
     */
    private static List<File> oldFiles = new ArrayList<File>();
	/**
	 * Every listing and size count uses this filter, so only existing directories and regular
	 * files are counted.
	 */
	private static FileFilter fileFilter = new ExistingFileFilter2();

    /**
     * Integer division truncates, so 3,145,727 bytes gives 2, not 3.
     */
    private static long toMegabytes(long x) {
        return x / (1024 * 1024L);
    }
    
    /**
     * Returns code 21013 with the external storage state as the message unless that state is
     * "mounted". Otherwise it builds a dirs array: one root entry, then one entry for each storage
     * volume found by reflection. result.length counts the entries added, and retries repeats that
     * count.
     */
    private static ServiceMessage listStorageRoots(Context context) {
    	ServiceMessage result = new ServiceMessage();
    	
        JSONObject json_ret = new JSONObject();
        JSONArray dirs = new JSONArray();
        
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {
        	result.code = 21013;
        	result.message = state;
        } else {
	        File root;
	        long totalBytes;
	        long availableBytes;
	        
	        JSONObject json_root = new JSONObject();
	        try {
	        	root = Environment.getDataDirectory();
	            StatFs rootStat = new StatFs(root.getPath());
	
	            // Keeping the block size as a long makes the two products long arithmetic, so
	            // large partitions do not overflow int.
	            final long blockSize = rootStat.getBlockSize();
	            availableBytes = blockSize * rootStat.getAvailableBlocks();
	            totalBytes = blockSize * rootStat.getBlockCount();
	
	            // used is total minus available, converted after subtracting; for example, 8 GiB
	            // total with 3 GiB free reports used 5120 and total 8192.
	            json_root.put("used", toMegabytes(totalBytes - availableBytes));
	            json_root.put("total", toMegabytes(totalBytes));
	            json_root.put("name", "root");
	            // The root entry reports the data directory's space, while its path is the
	            // filesystem root.
	            json_root.put("path", "/");
	            json_root.put("has_subdir", true);
	            
	            // child_count counts only entries that pass the filter; a null listing gives 0.
	            File[] files = new File("/").listFiles(fileFilter);
	            if (files != null) {
	            	json_root.put("child_count", files.length);
	            } else {
	            	json_root.put("child_count", 0);
	            }
	            dirs.put(json_root);
	            // An entry whose JSON building throws is not added and not counted.
	            result.length++;
	        } catch (JSONException e) {
	        	Log.i("FileManager", e.toString());
	        }
	
	        // This path separates the primary external volume, named sdcard, from every other
	        // volume, named ext_sdcard.
	        String externalPath = Environment.getExternalStorageDirectory().getPath();
	        Log.d("FileManager", "externalPath " + externalPath);
	        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
	    	Class<?> storageManager2 = StorageManager.class;
			try {
				// getVolumeList is hidden API, so it is called by reflection
				Method getVolumeList = storageManager2.getMethod("getVolumeList", new Class[0]);
				// Each volume object is also asked for its path by reflection. Any reflection
				// failure ends the volume loop, and entries already added are kept.
				Parcelable[] invoke = (Parcelable[])getVolumeList.invoke(storageManager,new Object[0]);
				if(invoke != null) {
				for( int i = 0; i < invoke.length;++i ) {
					Method getPath = invoke[i].getClass().getMethod("getPath");
					String path = (String)getPath.invoke(invoke[i]);
					Log.d("FileManager", "############path " + path);
					// A volume with no path is skipped, and a null external path skips every
					// volume.
					if(externalPath == null || path == null) {
						continue;
					}
					StatFs stat = new StatFs(path);

		            // Casting to long before multiplying avoids int overflow; for example,
		            // 4,000,000 blocks of 4096 bytes is 16,384,000,000 bytes, which is beyond int
		            // range.
		            long total = (long)stat.getBlockCount() * stat.getBlockSize();
		            Log.d("FileManager", "total " + total);
		            // Volumes that report no blocks are left out of the list.
		            if (total <= 0) {
		            	continue;
		            }
		            long avail = (long)stat.getAvailableBlocks() * stat.getBlockSize();
		        	// An exact string match picks the sdcard entry. All other volumes become
		        	// ext_sdcard, so several entries can share that name.
		        	if(externalPath.equals(path)) {
		        		
			        	JSONObject json_sdcard = new JSONObject();
			        	try {
			        		json_sdcard.put("used", toMegabytes(total - avail));
			        		json_sdcard.put("total", toMegabytes(total));
			        		json_sdcard.put("name", "sdcard");
			        		json_sdcard.put("path", path);
			        		json_sdcard.put("has_subdir", true);
			        		File[] files = new File(path).listFiles(fileFilter);
				            if (files != null) {
				            	json_sdcard.put("child_count", files.length);
				            } else {
				            	json_sdcard.put("child_count", 0);
				            }
			        		dirs.put(json_sdcard);
			        		result.length++;
			        	} catch (JSONException e) {
			        		Log.i("FileManager", e.toString());
			        	}
		        	} else {
		        		JSONObject json_ext_sdcard = new JSONObject();
			        	try {
			        		json_ext_sdcard.put("used", toMegabytes(total - avail));
			        		json_ext_sdcard.put("total", toMegabytes(total));
			        		json_ext_sdcard.put("name", "ext_sdcard");
			        		json_ext_sdcard.put("path", path);
			        		json_ext_sdcard.put("has_subdir", true);
			        		File[] files = new File(path).listFiles(fileFilter);
				            if (files != null) {
				            	json_ext_sdcard.put("child_count", files.length);
				            } else {
				            	json_ext_sdcard.put("child_count", 0);
				            }
			        		dirs.put(json_ext_sdcard);
			        		result.length++;
			        	} catch (JSONException e) {
			        		Log.i("FileManager", e.toString());
			        	}
		        	}
				}
				}
			} catch (NoSuchMethodException e) {
				Log.i("FileManager", e.toString());
			} catch (IllegalArgumentException e) {
				Log.i("FileManager", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("FileManager", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("FileManager", e.toString());
			}
	        
	        try {
	        	json_ret.put("dirs", dirs);
	        } catch (JSONException e) {
	        	Log.i("FileManager", e.toString());
	        }
	        result.body = json_ret;
	        result.retries = result.length;
	        // Code 0 is set even if some entries failed, so an empty dirs array still counts as
	        // success.
	        result.code = 0;
        }
        
        return result;
    }
    
    /**
     * A null or empty path lists the storage roots and ignores length and start; any other path is
     * paged through listDirectory.
     */
    public static ServiceMessage listFiles(Context context, String path, int length, int start) {
    	return TextUtils.isEmpty(path) ? listStorageRoots(context) : listDirectory(context, path, length, start);
    }
    
	/**
	 * Handles paths in order and stops at the first one that is missing (21005) or fails to delete
	 * (21008). Deletions already done stay done, and later paths are not touched. A directory is
	 * emptied by deleteRecursively before the directory itself is removed.
	 */
	public static ServiceMessage deleteFiles(Context context, String[] paths) {
		ServiceMessage result = new ServiceMessage();
        result.code = 0;
        
        for (String path : paths) {
			boolean success = true;
        	File sourceFile = new File(path);
        	if (!sourceFile.exists()) {
        		result.code = 21005;
        		result.message = "source file or dir not exists";
        		break;
        	} else if (sourceFile.isDirectory()) {
        		success = deleteRecursively(context, sourceFile);
        		if (success) {
        			success = sourceFile.delete();
        		}
        	} else {
        		success = sourceFile.delete();
        		if (success) {
            		// Media rows are removed only after the file itself is gone, by matching its
            		// absolute path in each media table.
            		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA+"=?", new String[]{sourceFile.getAbsolutePath()});
            		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA+"=?", new String[]{sourceFile.getAbsolutePath()});
            		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA+"=?", new String[]{sourceFile.getAbsolutePath()});
        		}
        	}
			if (!success) {
				result.code = 21008;
				result.message = "delete file or dir failed";
				break;
			}
        }
        
		return result;
	}
	
	/**
	 * Code 0 means the copy was set up and started, not that it finished. isRemoveFile is passed
	 * through to the task unchanged.
	 */
	public static ServiceMessage copyFiles(Context context, String[] paths, String toDir, String taskID, String socketID, boolean isRemoveFile) {
		ServiceMessage result = new ServiceMessage();
		result.code = 0;
        File dstDir = new File(toDir);
        // A missing destination is created along with its parents; if that fails the result is
        // 21009. An existing destination that is not a directory gives 21010.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
        	result.code = 21009;
        	result.message = "create destination directory failed";
        } else if (!dstDir.isDirectory()) {
        	result.code = 21010;
        	result.message = "destination directory is a file";
        } else {
            TransferProgress progress = new TransferProgress();
            // owner is the ID that TransferTaskManager addresses progress messages to.
            progress.owner = socketID;
            
            for (String path : paths) {
            	if (!TextUtils.isEmpty(path)) {
            		// All sources are totalled first, so the free-space check and the progress
            		// reports have totals to work with. Empty paths are ignored here.
            		accumulatePathStats(path, progress);
            	}
            }
            
    		String externalPath = Environment.getExternalStorageDirectory().getPath();
    		Log.d("FileManager", "externalPath " + externalPath);
			StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
    		Class<?> storageManager2 = StorageManager.class;
    		try {
    			// getVolumeList is hidden API, so it is called by reflection
    			Method getVolumeList = storageManager2.getMethod("getVolumeList", new Class[0]);
    			Parcelable[] invoke = (Parcelable[])getVolumeList.invoke(storageManager,new Object[0]);
    			if(invoke != null) {
    			for( int i = 0; i < invoke.length;++i ) {
    				Method getPath = invoke[i].getClass().getMethod("getPath");
    				String path = (String)getPath.invoke(invoke[i]);
    				Log.d("FileManager", "############path " + path);
    				if(externalPath == null || path == null) {
    					continue;
    				}
    				// The trailing slash stops a volume from matching a sibling with a longer
    				// name; for example, /storage/sdcard does not match /storage/sdcard1/x. A
    				// destination exactly equal to a volume path matches no volume and skips the
    				// check.
    				if(toDir.startsWith(path+"/")) {
						StatFs stat = new StatFs(path+"/");
			            long remainSize = (long)stat.getAvailableBlocks() * stat.getBlockSize();
			            Log.d("FileManager","sdcard remain size  "+ remainSize);
			            Log.d("FileManager","file size  "+ progress.totalSize);
			            // Returns 20552 before any progress or task is registered. Only the first
			            // matching volume is checked. With no match, or after a reflection
			            // failure, the copy goes ahead without a space check.
			            if(progress.totalSize > remainSize){
			            	result.code = 20552;
			            	result.message = "not enough space";
			            	return result;
			            }
			            break;
    				}
    			}
    			}
    		} catch (NoSuchMethodException e) {
    			Log.i("FileManager", e.toString());
    		} catch (IllegalArgumentException e) {
    			Log.i("FileManager", e.toString());
    		} catch (IllegalAccessException e) {
    			Log.i("FileManager", e.toString());
    		} catch (InvocationTargetException e) {
    			Log.i("FileManager", e.toString());
    		}
    		
            // Registering progress before the task starts means TransferTaskManager callbacks for
            // this taskID find an entry; callbacks for unknown IDs are ignored.
            TransferTaskManager.getInstance().putProgress(taskID, progress);
            
            ContentCopyTask copyTask = new ContentCopyTask(context, taskID, toDir, paths, isRemoveFile);
            TransferTaskManager.getInstance().putCopyTask(taskID, copyTask);
            copyTask.start();
        }
        
		return result;
	}
	
	/**
	 * Gives 21003 when a non-directory already has this name. For an existing directory, mkdirs
	 * returns false, so that case gives 21004.
	 */
	public static ServiceMessage createDir(String path) {
		
		ServiceMessage result = new ServiceMessage();
        result.code = 0;
		File dir = new File(path);
		if (dir.exists() && !dir.isDirectory()) {
        	result.code = 21003;
            result.message = "same name file exists";
		} else if (!dir.mkdirs()) {
        	result.code = 21004;
            result.message = "create dir failed";
		}
		
		return result;
	}
	
	/**
	 * Checks that the source exists (21005), then that the destination is absent (21006), then
	 * uses the result of File.renameTo, where false gives 21007.
	 */
	public static ServiceMessage renameFile(String oldpath, String newpath) {
		ServiceMessage result = new ServiceMessage();
        result.code = 0;
		File oldfile = new File(oldpath);
		if (!oldfile.exists()) {
        	result.code = 21005;
            result.message = "source file or dir not exists";
		} else {
			File newfile = new File(newpath);
			if (newfile.exists()) {
	        	result.code = 21006;
	            result.message = "destination file or dir exists";
			} else {
				if (!oldfile.renameTo(newfile)) {
		        	result.code = 21007;
		            result.message = "rename file or dir failed";
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Derives the type from the file's path through FileTypeInfo.
	 */
	private static String getMimeType(File file) {
		return FileTypeInfo.fromPath(file.getPath()).mimeType;
    }

    /**
     * Formats epoch milliseconds as a UTC timestamp with a literal Z; for example, 0 becomes
     * 1970-01-01T00:00:00.000Z. A new formatter per call means no SimpleDateFormat is shared
     * between threads.
     */
    private static String formatDate(Long timestamp) {
        if (timestamp == null) return null;

        Date date = new Date(timestamp);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }
    
    /**
     * Appends the file, or every regular file under the directory, to the shared oldFiles list and
     * returns that same list, so entries from earlier calls stay. A path that does not exist is
     * not a directory, so it is still added as a file.
     */
    public static List<File> signOldFiles(Context context, String soucePath) {
    	Log.d("FileManager", "signOldFiles "+soucePath);
    	File file = new File(soucePath);
    	if(file.isDirectory()) {
    		collectOldFiles(context, file);
    	} else {

    		Log.d("FileManager", "signOldFile "+file.getAbsolutePath());
    		oldFiles.add(file);
    	}
    	Log.d("FileManager", "old files size "+oldFiles.size());
    	return oldFiles;
    }
    
    /**
     * Removes each file's rows from the image, audio and video tables by absolute path. It then
     * clears the given list in place, which empties oldFiles when that list is the one passed.
     */
    public static void deleteFromMedia(Context context, List<File> del) {
    	for(int i = 0; i < del.size(); i++) {
    		File file = del.get(i);
    		Log.d("FileManager", "#####delete in media "+file.getAbsolutePath());
    		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA+"=?", new String[]{file.getAbsolutePath()});
    		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA+"=?", new String[]{file.getAbsolutePath()});
    		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA+"=?", new String[]{file.getAbsolutePath()});
    	}
    	del.clear();
    	Log.d("FileManager", "###########old files size "+del.size());
    }
    
    /**
     * Deletes the contents of parentDir depth-first but not parentDir itself, and returns false at
     * the first delete that fails. Media rows are removed only for regular files that were
     * deleted. A directory that cannot be listed is treated as empty and gives true.
     */
    public static boolean deleteRecursively(Context context,File parentDir) {  
        File[] listFiles = parentDir.listFiles();
        if(listFiles != null) {
	        for(File f : listFiles){  
	        	// Entries that disappeared after the listing are skipped rather than counted as
	        	// failures.
	        	if(!f.exists()) {
	        		continue;
	        	}
	            if(f.isDirectory()){  
	                if(!deleteRecursively(context, f)) return false;  
	                if(!f.delete()) return false;  
	            } else {  
	            	if(!f.delete()) return false;
            		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA+"=?", new String[]{f.getAbsolutePath()});
            		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA+"=?", new String[]{f.getAbsolutePath()});
            		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA+"=?", new String[]{f.getAbsolutePath()});
	            }  
	        }  
        }
        return true;  
    }
    
    /**
     * Adds one file and its byte length to the totals for each regular file reachable from file;
     * directories add nothing themselves.
     */
    private static boolean accumulateFileStats(File file, TransferProgress progress) {
    	if(file.exists()) {
	    	if(file.isDirectory()) {
	    		File[] files = file.listFiles(fileFilter);
	            if (files != null) {
	    			for(File f : files) {
	    				if(!f.exists()) continue;
	    				accumulateFileStats(f, progress);
	    			}
	            }
	    	} else {
	    		progress.totalFiles++;
	    		progress.totalSize += file.length();
	    	}
    	}
    	return true;
    }
    
    /**
     * Does the same as accumulateFileStats but starts from a path string; for example, a folder
     * holding files of 10 and 20 bytes adds 2 files and 30 bytes. A missing path adds nothing.
     */
    private static boolean accumulatePathStats(String spath, TransferProgress progress) {
    	File file = new File(spath);
    	if(file.exists()) {
	    	if(file.isDirectory()) {
	    		File[] files = file.listFiles(fileFilter);
	            if (files != null) {
	    			for(File f : files) {
	    				if(!f.exists()) continue;
	    				accumulateFileStats(f, progress);
	    			}
	            }
	    	} else {
	    		progress.totalFiles++;
	    		progress.totalSize += file.length();
	    	}
    	}
    	return true;
    }
    
    /**
     * Returns 21001 when parent is missing and 21002 when it is not a directory. Otherwise it
     * examines filtered entries from start up to start plus length, or all entries from start when
     * length is -1, clamped to the listing size.
     */
    private static ServiceMessage listDirectory(Context context, String parent, int length, int start) {
		ServiceMessage result = new ServiceMessage();
		
        File parentDir = new File(parent);
		if (!parentDir.exists()) {
			result.code = 21001;
			result.message = "parent is not exists";
		} else if (!parentDir.isDirectory()) {
			result.code = 21002;
			result.message = "parent is not dir";
		} else {
		    JSONObject json_ret = new JSONObject();
	        JSONArray dirs = new JSONArray();
	        JSONArray fils = new JSONArray();
	        
	        File[] files = parentDir.listFiles(fileFilter);
            if (files == null) {
            	result.retries = 0;
            	result.length = 0;
            } else {
	        	// Example: with 25 entries, start 20 and length 10, end becomes 30 and is clamped
	        	// to 25, so entries 20 to 24 are examined. A start at or past the end examines
	        	// none.
	        	int step = length == -1 ? files.length : length;
	        	int end = start + step;
	        	if (end > files.length) {
	        		end = files.length;
	        	}
	        	// retries holds every filtered entry, including ones skipped below, while length
	        	// counts only the entries added, so a page can hold fewer entries than requested.
	        	result.retries = files.length;
	        	for(int i = start; i < end; i++) {
	    			File f = files[i];
	    			if(!f.exists()) continue;
	                if (f.isDirectory()) {
	                	// storage mount points under the root are listed as storage roots instead
	                	if("/".equalsIgnoreCase(f.getParent()) && (f.getName().startsWith("storage") || f.getName().startsWith("sdcard"))) {
	                		continue;
	                	}
	                    // child_count counts every filtered child, files and directories alike.
	                    // has_subdir is true as soon as one child directory is found.
	                    File[] files2 = f.listFiles(fileFilter);
	                    int subCount = 0;
	                    boolean hasSubdir = false;
	                    if (files2 != null) {
	                        subCount = files2.length;
	                        for (File file2 : files2) {
	                        	if (!file2.exists() || !file2.isDirectory()) continue;
	                            hasSubdir = true;
	                            break;
	                        }
	                    }

	                    JSONObject json_dir = new JSONObject();
	                    try {
	                        String fpath = f.getAbsolutePath();
	                        json_dir.put("name", f.getName());
	                        json_dir.put("path", fpath);
	                        int count = subCount;
	                        json_dir.put("child_count", count);
	                        json_dir.put("has_subdir", hasSubdir);
	                        json_dir.put("last_modified", formatDate(f.lastModified()));
	
	                        dirs.put(json_dir);
	                        result.length++;
	                    } catch (JSONException e) {
	                    	Log.i("FileManager", e.toString());
	                    }
	                } else if(f.isFile()) {
	                    JSONObject json_fil = new JSONObject();
	                    try {
	                        String fpath = f.getAbsolutePath();
	                        json_fil.put("name", f.getName());
	                        json_fil.put("path", fpath);
	                        long size = f.length();
	                        // Size is sent as a string, while child_count is sent as a number.
	                        json_fil.put("size", String.valueOf(size));
	                        json_fil.put("last_modified", formatDate(f.lastModified()));
	                        String mime = getMimeType(f);
	                        json_fil.put("type", mime);
	                        fils.put(json_fil);
	                        result.length++;
	                    } catch (JSONException e) {
	                    	Log.i("FileManager", e.toString());
	                    }
	                }
	        	}
	        	
                try {
                	json_ret.put("dirs", dirs);
                	json_ret.put("files", fils);
                } catch (JSONException e) {
                	Log.i("FileManager", e.toString());
                }
                
                // When the directory cannot be listed, body stays unset and both counts are 0.
                result.body = json_ret;
            }
	        
		}
		
		return result;
	}
    
    /**
     * Walks the tree and appends only regular files to oldFiles; directories that cannot be listed
     * add nothing.
     */
    private static void collectOldFiles(Context context, File oldFile) {
		File[] files = oldFile.listFiles();
		if(files != null) {
			for(File file : files) {
				if(!file.exists()) continue;
				if(file.isDirectory()) {
		    		collectOldFiles(context, file);
				} else {

		    		Log.d("FileManager", "signOldFile "+file.getAbsolutePath());
					oldFiles.add(file);
				}
			}
		}
	}
    
    /**
     * Sends the media scanner's scan-file broadcast for the file, or for each regular file under
     * the directory. Broadcasting only requests the scan and does not wait for it.
     */
    public static void scanMediaPath(Context context, String newPath) {
    	Log.d("FileManager", "noticeAdd "+newPath);
    	File file = new File(newPath);
    	if(file.isDirectory()) {
    		scanMediaDir(context, file);
    	} else {
    		Log.d("FileManager", "#####add in media "+file.getAbsolutePath());

    		Uri data = Uri.fromFile(file);
			context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
    	}
    }
    
    /**
     * Recurses depth-first and sends one broadcast for each regular file it finds.
     */
    private static boolean scanMediaDir(Context context, File oldFile) {
		File[] files = oldFile.listFiles();
		if(files != null) {
			for(File file : files) {
				if(!file.exists()) continue;
				if(file.isDirectory()) {
					if(!scanMediaDir(context, file)) return false;
				} else {
		    		Log.d("FileManager", "add in media "+file.getAbsolutePath());
		    		Uri data = Uri.fromFile(file);
		    		context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
				}
			}
		}
		return true;
	}    
}
