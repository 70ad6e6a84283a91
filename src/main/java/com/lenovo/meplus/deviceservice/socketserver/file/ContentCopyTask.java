/*
 * Background thread that copies files and directory trees from a list of source paths into one
 * destination directory. Per-file progress goes to the shared TransferTaskManager under taskId.
 * run copies directories through copyDirectory, which recurses, and files through copyFile, which
 * picks a non-clashing target name and streams the bytes with copyStream. A file whose copied byte
 * count differs from its source length is deleted and marks the task failed. With removeOriginal
 * set, the sources are deleted afterwards, but only if nothing failed and the task was not
 * canceled, which turns the copy into a move.
 */
package com.lenovo.meplus.deviceservice.socketserver.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.utils.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentCopyTask extends Thread {
    private String[] sourcePaths;
    private String destDir;
    private TransferTaskManager progressNotifier;
    private FileFilter filter;
    private String taskId;
    private boolean removeOriginal;
    private Context context;
    /**
     * Volatile because setCanceled is called from another thread while the copy loop reads this
     * flag.
     */
    private volatile boolean canceled;
    /**
     * Set by copyStream when its read loop ends without an exception; copyFile reads it to decide
     * success.
     */
    private boolean finished;
    /**
     * Set when any file fails; it prevents the source deletion in run.
     */
    private boolean failed;

    public ContentCopyTask(Context context, String taskId, String dstPath,String[] paths, boolean removeOriginal) {
        this.progressNotifier = TransferTaskManager.getInstance();
        // Directory listings keep only entries that exist and are a directory or a regular file.
        this.filter = new ExistingFileFilter(this);
        this.context = context;
        this.taskId = taskId;
        this.destDir = dstPath;
        this.sourcePaths = paths;
        this.removeOriginal = removeOriginal;
    }

    private long copyStream(InputStream is, OutputStream os, File dest) {
        long sizeTransfered = 0;
        if (is != null && os != null) {
            // 16 KiB chunks; each chunk is flushed and reported to the progress notifier.
            byte[] buffer = new byte[0x4000];
            int len;

            try {
                while ((len = is.read(buffer)) > 0) {
                    // Checked after every read. Breaking here leaves the count short of the source
                    // size, so copyFile treats the file as failed even though finished is still
                    // set.
                    if (canceled || !dest.exists()) {
                        Log.i("ContentCopyPasteTask", "read break " + System.currentTimeMillis());
                        break;
                    }
                    os.write(buffer, 0, len);
                    os.flush();
                    if (len > 0) {
                        sizeTransfered += len;
                        this.progressNotifier.onBytesTransferred(taskId, len);
                    }
                }
                finished = true;
            } catch(Exception ex) {
                // On an I/O error the whole task is canceled in the manager, and finished is left
                // unchanged.
                progressNotifier.cancelTask(taskId);
                Log.e("ContentCopyPasteTask", "Exception : ", ex);
            } finally {
                // Both streams are closed whether the copy ended normally, broke off or failed;
                // close errors are ignored.
                try {
                    Log.i("ContentCopyPasteTask", "close stream start ");
                    is.close();
                    os.close();
                    Log.i("ContentCopyPasteTask", "close stream end ");
                } catch (Exception ignore) {
                }
            }
        }
        return sizeTransfered;
    }

    /**
     * Creates any missing parent directories, then appends an increasing counter until the name is
     * free. Example: if a.txt and a (1).txt exist, the result is a (2).txt.
     */
    private synchronized File resolveUniqueFile(File file) {
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        String path = file.getParentFile().getAbsolutePath();
        String fileName =  file.getName();
        int idx = fileName.lastIndexOf(".");
        String name = null, ext = null;
        if(idx != -1) {
            name = fileName.substring(0, idx);
            ext = fileName.substring(idx, fileName.length());
        }
        int count = 0;
        while(file.exists()) {
            ++count;
            if(idx > 0) { /* keep the extension after the counter, e.g. "yy (1).mp3" */
                file = new File(path + "/" + name + " (" + count + ")" + ext);
            } else {
                // Names without a dot, or with only a leading dot, get the counter at the end:
                // .nomedia becomes .nomedia (1).
                file = new File(path + "/" + fileName + " (" + count + ")");
            }
        }
        return file;
    }

    private void copyDirectory(String directory, File source) {
        // listFiles returns null when source cannot be listed, and then no target directory is
        // created.
        File[] list = source.listFiles(this.filter);
        // Directories keep their source name without a counter, so they merge into an existing
        // directory of the same name.
        String newDirectory = directory + "/" + source.getName();
        if (list != null) {
            File newDir = new File(newDirectory);
            newDir.mkdirs();
            for (File file : list) {
                if (file.exists()) {
                    if (file.isDirectory()) {
                        copyDirectory(newDirectory, file);
                    } else {
                        copyFile(newDirectory, file);
                    }
                }
            }
        }
    }

    private void copyFile(String directory, File source) {
        long sizeTransferred = 0;
        long size = 0;
        File destFile = null;
        try {
            String fileName = source.getName();
            destFile = new File(directory + "/" + fileName);
            if (destFile != null) {
                size = source.length();
                // Progress is reported under the source name, before any renaming, with the source
                // length read at this point.
                progressNotifier.onFileStarted(taskId, fileName, size);
                destFile = resolveUniqueFile(destFile);
                OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
                InputStream is;
                try {
                    is = new BufferedInputStream(new FileInputStream(source));
                } catch (Exception e) {
                    // If the source cannot be opened, the new output stream is closed before the
                    // error is rethrown to the outer catch, and sizeTransferred stays 0.
                    os.close();
                    throw e;
                }
                sizeTransferred = copyStream(is, os, destFile);
                Log.i("ContentCopyPasteTask", "copyFile ok ");
            }
        } catch (Exception ex) {
            Log.d("ContentCopyPasteTask", "############Exception " + ex.getMessage());
        }
        // Success needs a completed copy loop and a byte count equal to the length read before
        // copying. Example: a 40000-byte file canceled after the first chunk has 16384 bytes,
        // which does not match, so the partial target is deleted. A successful file is announced
        // to the media scanner.
        if(finished && sizeTransferred == size) {
            progressNotifier.onFileComplete(taskId, sizeTransferred);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        } else {
            //删除复制失败的文件
            if(destFile != null && destFile.exists()) {
                destFile.delete();
            }
            failed = true;
            progressNotifier.onFileFailed(taskId, sizeTransferred, size);
        }
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    @Override
    public void run() {
        String srcPath = null;
        for(String path : sourcePaths) {
            // Empty and missing paths are skipped without reporting anything.
            if(TextUtils.isEmpty(path)) continue;
            File file = new File(path);
            if(!file.exists()) continue;
            if(srcPath == null) {
                srcPath = file.getParent();
            }
            Log.d("ContentCopyPasteTask","srcPath " + srcPath);
            if(file.isDirectory()){
                copyDirectory(destDir, file);
            } else {
                copyFile(destDir, file);
            }
        }
        // Runs once after all sources have been processed, whatever their outcome.
        progressNotifier.refreshProgress(taskId);
        Log.d("ContentCopyPasteTask","bRemoveOrgFile " + removeOriginal + ", canceled " + canceled);
        // This is the cut case: every listed path is deleted recursively, but only when no file
        // failed and no cancel was requested.
        if (removeOriginal && !canceled && !failed) {
            for(String path : sourcePaths) {
                Log.d("ContentCopyPasteTask", "cut operation, delete " + path);
                if(!TextUtils.isEmpty(path)) {
                    FileUtils2.deleteRecursively(new File(path), true);
                }
            }
        }
    }


}
