/*
 * Walks one or more root directories on an AsyncTask worker thread and sorts what it finds into
 * junk categories (temp, log, APK, empty folder, LOST.DIR, thumbnails, leftover folders) inside
 * one JunkFileHolder. doInBackground scans each root through the depth-limited recursive
 * scanJunkFiles. On API 14+ with a Context it then adds APKs reported by the media provider that
 * the walk has not already recorded. Progress goes out by republishing the same holder with a
 * current file and, for top-level entries, a percentage. Subclasses receive progress, completion
 * and cancellation through the three abstract callbacks.
 */
package com.lenovo.cleanmanager.filesystem;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lenovo.cleanmanager.filesystem.JunkFile.JunkFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class JunkFileScanner extends AsyncTask<File, JunkFileHolder, JunkFileHolder> {
    private final String TAG = "--rowan-JunkFileScanner--";
    private File[] mDestdir = null;

    private Context mContext = null;

    public JunkFileScanner() {
        this(null, null);
    }

    public JunkFileScanner(Context context) {
        this(null, context);

        mContext = context;
    }

    public JunkFileScanner(int deeplevel, Context context) {
        this(null, deeplevel, context);

        mContext = context;
    }

    public JunkFileScanner(IJunkFileFilter ifilter, Context context) {
        this(ifilter, 100, context);
        mContext = context;
    }

    /**
     * Every other constructor ends here. deeplevel is how many directory levels scanJunkFiles
     * descends below each root; the fixed thresholds 99 and 97 in scanJunkFiles line up with the
     * root's entries and the next two levels only when deeplevel is 100.
     */
    public JunkFileScanner(IJunkFileFilter ifilter, int deeplevel, Context context) {
        mJunkFileFilter = ifilter;
        mDirDeepLevel = deeplevel;
        mContext = context;
        Log.i(TAG, "in JunkFileScanner " + context);
    }

    private int mDirDeepLevel = 100; // default
    private IJunkFileFilter mJunkFileFilter = null;

    /**
     * Adds every entry under rootdir, files and folders alike, with the given type, and recurses
     * into each subfolder with no depth limit, cancellation check or mount-point skip; returns the
     * summed counts from addFileIfJunk.
     */
    private int AddJunkAllFiles(File rootdir, JunkFileHolder holder, JunkFileType junkfiletype) {
        int nJunkCount = 0;
        File[] files = rootdir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                nJunkCount += holder.addFileIfJunk(files[i], mJunkFileFilter, junkfiletype);
                if (files[i].isDirectory()) {
                    nJunkCount += AddJunkAllFiles(files[i], holder, junkfiletype);
                }
            }
        }
        return nJunkCount;
    }

    private static final int APK_PERCENTAGE = 0;
    private static final int REMANENT_LEVEL = 3;
    /**
     * Absolute paths of APKs already offered to the holder. The file walk fills it on API 14+, and
     * apkFromMediaScanner both reads and extends it, so an APK seen by both passes is offered only
     * once.
     */
    ArrayList<String> mApkPathString = new ArrayList<String>();
    private int mMediaApkCount = 0;

    /**
     * Asks the external media provider for rows whose _data path ends in .apk or .APK; columns is
     * null, so every column is returned. The count goes to mMediaApkCount rather than a return
     * value, and the loop stops early once the task is cancelled.
     */
    private void apkFromMediaScanner(JunkFileHolder holder) {
        Uri uri = Uri.parse("content://media/external/file");
        Cursor c = null;
        String filter = "( _data  like ? or  _data  like ?)";
        String[] columns = null;
        String[] filter_key = {
                "%.apk", "%.APK"
        };
        c = mContext.getContentResolver().query(uri, columns, filter, filter_key, null);
        while (null != c && c.moveToNext() && !isCancelled()) {
            String filePath = c.getString(c.getColumnIndex("_data"));
            if (0 != mApkPathString.size() && mApkPathString.contains(filePath)) {
                continue;
            } else {
                File file = new File(filePath);
                mApkPathString.add(filePath);
                mMediaApkCount += holder.addFileIfJunk(file, mJunkFileFilter, JunkFileType.APK_FILE);
                // Level 100 never equals JUNK_FILE_LEVEL, so this updates only the current file
                // name and leaves the percentage as it was.
                prepareProgress(holder, 100, 99, file);
            }
        }
        if (null != c) {
            c.close();
        }

    }

    private boolean isLink(File file, File existFile) {
        boolean bRet = true;
        if (file.length() != existFile.length()) {
            Log.i("rowan-link", "length = " + file.length() + "   " + existFile.length());
            bRet = false;
        }

        return bRet;

    }

    public boolean interrupt = false;

    @Override
    protected JunkFileHolder doInBackground(File... dir) {

        // One holder collects results from all roots and is also the object published as progress.
        JunkFileHolder holder = new JunkFileHolder(mContext);
        mDestdir = dir;
        // Each root gets an equal share of 0..100; with three roots mPart is 33. At least one root
        // must be passed, since an empty array divides by zero here.
        mPart = 100 / mDestdir.length;
        int nJunkCount = 0;
        boolean bCancelNotified = false;
        int SdkVersion = Integer.valueOf(Build.VERSION.SDK);
        for (int i = 0; i < mDestdir.length; i++) {
            File root = dir[i]; // dir is multi-dir;
            if (null != root) {

                Log.d("tess", "file scanner dir " + root.toString());
                // Records the percentage at which this root starts, e.g. 0, 33 and 66 for three
                // roots; mStagePart holds the same value as the offset prepareProgress adds to.
                mSTPercentage.put(root.getAbsolutePath(), (0 + 100 * i / mDestdir.length));
                mStagePart = 100 * i / mDestdir.length;
                int resultCnt = scanJunkFiles(root, holder, mDirDeepLevel);
                nJunkCount += resultCnt;
            }
            // Cancellation is checked after each root. The cancel callback runs here on the worker
            // thread, and bCancelNotified keeps it from firing a second time below.
            if (isCancelled()) {
                onJunkFileScancancel();
                bCancelNotified = true;
                break;
            }

        }
        // This pass needs a Context and starts even after cancellation, but its loop exits at once
        // when isCancelled is true.
        if (SdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && null != mContext) {
            apkFromMediaScanner(holder);
        }

        if (isCancelled() && !bCancelNotified) {
            onJunkFileScancancel();
        }
        holder.setJunFileCount(nJunkCount + mMediaApkCount);
        Log.d("tess", "resultCnt = " + nJunkCount);
        return holder;
    }

    static final int JUNK_FILE_LEVEL = 99;

    private int mPart = 0;
    Map<String, Integer> mSTPercentage = new HashMap<String, Integer>();

    /**
     * Stores the current file in the holder and publishes it; the percentage changes only when
     * level is JUNK_FILE_LEVEL, i.e. for entries directly in a root under the default depth.
     * Example: with two roots, the second root's entry at index 3 of 10 gives 50 + 50*3/10 = 65.
     */
    private void prepareProgress(JunkFileHolder holder, int level, int i, File file) {
        holder.setJunkFileName(file);
        if (JUNK_FILE_LEVEL == level) {
            holder.setPBPercentage(mStagePart + i);
        }
        publishProgress(holder);
    }

    private int mStagePart = 0;

    /**
     * Returns the sum of counts the holder reported for entries added under rootdir. level is
     * decremented before listing, so with the default depth of 100 the root's own entries are
     * handled at 99, the next two folder levels at 98 and 97, and recursion stops at 0.
     * Cancellation is checked on entry and before each entry.
     */
    private int scanJunkFiles(File rootdir, JunkFileHolder holder, int level) {
        int nCnt = 0;
        String strTmp = "";
        if (0 == level || isCancelled()) {
            return nCnt;
        }

        level--;
        File[] files = rootdir.listFiles();
        if (null == files) {
            return nCnt;
        } else {
            for (int i = 0; i < files.length; i++) {
                if (isCancelled()) {
                    return nCnt;
                }

                if (files[i].isFile()) {
                    strTmp = files[i].getName();
                    // Name tests run in order, so a file named log_temp.txt is classed as
                    // TEMP_FILE, not LOG_FILE.
                    if (strTmp.contains("tmp") || strTmp.contains("temp")) {
                        nCnt += holder.addFileIfJunk(files[i], mJunkFileFilter, JunkFileType.TEMP_FILE);

                    } else if (strTmp.endsWith(".log") || strTmp.contains("_log") || strTmp.contains("log_")
                            || strTmp.contains("log.") || strTmp.contains("Log_") || strTmp.contains("/log")) {

                        nCnt += holder.addFileIfJunk(files[i], mJunkFileFilter, JunkFileType.LOG_FILE);
                    } else {
                        int SdkVersion = Integer.valueOf(Build.VERSION.SDK);
                        // APKs found on disk are remembered on API 14+ so the media-provider pass
                        // does not offer them again.
                        if (strTmp.endsWith(".apk") || strTmp.endsWith(".APK")) {
                            nCnt += holder.addFileIfJunk(files[i], mJunkFileFilter, JunkFileType.APK_FILE);
                            prepareProgress(holder, level, APK_PERCENTAGE + mPart * i / files.length, files[i]);
                            if (SdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                mApkPathString.add(files[i].getAbsolutePath());
                            }

                        }
                    }
                } else {
                    // Directories listed as mount points in /proc/mounts are neither entered nor
                    // classified.
                    if (MountPoint.isMountPoint(files[i].getAbsolutePath())) {
                        continue; // skip mount points
                    }
                    // An empty folder counts as EMPTY_DIR only if its path avoids secure,
                    // LOST.DIR, lost and the NeedAvoidScan lists; otherwise it falls through to
                    // the folder cases below.
                    if (FileUtils.isEmptryDir(files[i]) && (!files[i].getAbsolutePath().contains("secure"))
                            && !files[i].getAbsolutePath().contains("LOST.DIR")
                            && !files[i].getAbsolutePath().contains("lost") && !NeedAvoidScan(files[i].getAbsolutePath(), level)) {
                        prepareProgress(holder, level, mPart * i / files.length, files[i]);
                        nCnt += holder.addFileIfJunk(files[i], mJunkFileFilter, JunkFileType.EMPTY_DIR);
                    } else {
                        strTmp = files[i].getAbsolutePath();
                        // LOST.DIR is matched anywhere in the path; the folder and its direct
                        // children are added as LOST_FILE without recursing further.
                        if (strTmp.contains("LOST.DIR")) { // deal with LOST.DIR directly

                            nCnt += holder.addFileIfJunk(files[i], mJunkFileFilter, JunkFileType.LOST_FILE);

                            File[] lostfiles = files[i].listFiles();
                            if (null != lostfiles) {
                                prepareProgress(holder, level, mPart * i / files.length, files[i]);
                                for (int k = 0; k < lostfiles.length; k++) {
                                    nCnt += holder.addFileIfJunk(lostfiles[k], mJunkFileFilter, JunkFileType.LOST_FILE);
                                }
                            }

                        } else if (files[i].getName().equals("Log") || files[i].getName().equals("log")
                                || files[i].getName().equals("Logs") || files[i].getName().equals("logs")) {

                            prepareProgress(holder, level, mPart * i / files.length, files[i]);
                            nCnt += holder.addFileIfJunk(files[i], mJunkFileFilter, JunkFileType.LOG_FILE);
                            // A folder named exactly Log, log, Logs or logs is added as LOG_FILE
                            // together with every file and subfolder beneath it.
                            nCnt += AddJunkAllFiles(files[i], holder, JunkFileType.LOG_FILE); // add all files include
                                                                                              // sub dir

                        } else if (strTmp.contains("thumbnails")) {// thumbnails
                            // For any path containing thumbnails, the folder and its direct
                            // children become THUMB_FILE, without recursing.
                            nCnt += holder.addFileIfJunk(files[i], mJunkFileFilter, JunkFileType.THUMB_FILE);
                            File[] thumbnailsFiles = files[i].listFiles();
                            if (null != thumbnailsFiles) {
                                prepareProgress(holder, level, mPart * i / files.length, files[i]);
                                for (int k = 0; k < thumbnailsFiles.length; k++) {
                                    nCnt += holder.addFileIfJunk(thumbnailsFiles[k], mJunkFileFilter,
                                            JunkFileType.THUMB_FILE);
                                }
                            }
                        } else if (level < 97 || NeedAvoidScan(strTmp, level)) {
                            // Reached for folders below the top three levels, or for avoided
                            // folders at any level: progress is reported, but avoided folders are
                            // not descended into.
                            prepareProgress(holder, level, mPart * i / files.length, files[i]);
                            if (!NeedAvoidScan(strTmp, level)) {
                                nCnt += scanJunkFiles(files[i], holder, level);
                            }
                        } else {
                            // near the top levels, check first whether the folder is remanent
                            int RemanentStatus = holder.addFileIfJunk(files[i], mJunkFileFilter);
                            // In the top three levels (99 to 97 by default) the two-argument
                            // addFileIfJunk judges the folder first: 1 reports progress only,
                            // neither adding to nCnt nor descending; 0 reports and descends; any
                            // other value skips the folder with a log line.
                            if (1 == RemanentStatus) {
                                prepareProgress(holder, level, mPart * i / files.length, files[i]);
                            } else if (0 == RemanentStatus) {
                                prepareProgress(holder, level, mPart * i / files.length, files[i]);
                                nCnt += scanJunkFiles(files[i], holder, level);
                            } else {
                                Log.i(TAG, "folder  = " + files[i] + " RemanentStatus = " + RemanentStatus
                                        + " need to be avoided ");
                                continue;
                            }
                        }
                    }
                }
            }
        }
        return nCnt;
    }

    /**
     * Returns true for paths the scan must not classify or enter. At JUNK_FILE_LEVEL a broad list
     * applies: hidden folders other than .Lestore, plus media, download, cache and backup folders.
     * Deeper levels use a narrower list that covers .Lestore except its download subfolder.
     * Matching is by substring, so /sdcard/Music is avoided at level 99 but /sdcard/app/Music at
     * level 98 is not, and /pic also matches /pictures.
     */
    private boolean NeedAvoidScan(String path, int level) {
        if (level == JUNK_FILE_LEVEL) {
            if ((path.contains("/.") && (!path.contains("/.Lestore"))) || path.contains("/Le")
                    || path.contains("/Music")
                    || path.contains("/Video") || path.contains("/Photo") || path.contains("/Camera")
                    || path.contains("/Picture") || path.contains("/Document") || path.contains("/document")
                    || path.contains("/.pFolder") || path.contains("/Download") || path.contains("/download")
                    || path.contains("/Image") || path.contains("/image") || path.contains("/Icon")
                    || path.contains("/icon") || path.contains("/Cache") || path.contains("/cache")
                    || path.contains("/pic") || path.contains("/img") || path.contains("/data")
                    || path.contains("resource") || path.contains("record") || path.contains("secure")
                    || path.endsWith("/android") || path.endsWith("/Android") || path.contains("backup")
                    || path.contains("Backup")) {
                return true;
            }
        } else {
            if ((path.contains("/.Lestore") && (!path.contains("/.Lestore/download"))) || path.contains("/Image")
                    || path.contains("/image") || path.contains("/Icon")
                    || path.contains("/icon") || path.contains("/Cache") || path.contains("/cache")
                    || path.contains("/pic") || path.contains("/img") || path.contains("/data")
                    || path.contains("resource") || path.contains("record") || path.contains("secure")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(JunkFileHolder... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded. Every publish passes the same holder instance, so the
        // callback sees the holder's state when it runs, not when it was published.
        if (null != values) {
            onJunkFileScanProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(JunkFileHolder result) {
        // AsyncTask calls this on the UI thread only when the task was not cancelled, so
        // onJunkFileScanFinished is not reached after cancel().
        onJunkFileScanFinished(result);
        super.onPostExecute(result);
    }

    protected abstract void onJunkFileScancancel();

    protected abstract void onJunkFileScanFinished(JunkFileHolder result);

    protected abstract void onJunkFileScanProgressUpdate(JunkFileHolder result);
}
