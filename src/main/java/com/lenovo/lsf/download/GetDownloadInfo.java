/*
 * Decides from the saved progress and the server whether FileDownloader may start, and returns a
 * code: 0 to proceed, 8 for no connection, 9 for any other exception, 10 for a runtime error
 * during the size and resume checks, 11 if the file is already complete, and 12 if the task was
 * stopped. It writes fileSize, hasdownloadSize and diaryPath into the downloader. Only on code 0
 * does it publish a new DownloadTaskInfo as DownLoadTask.downloadTaskInfo. The static
 * notStopTaskInfo flag is shared with FileDownloader.stopDownloadTask.
 */
package com.lenovo.lsf.download;

import android.util.Log;

import com.lenovo.lsf.download.oper.DownLoadTask;
import com.lenovo.lsf.download.oper.DownloadTaskInfo;
import com.lenovo.lsf.download.oper.FileOper;
import com.lenovo.lsf.download.oper.HttpDown;

import java.io.File;

public class GetDownloadInfo
{
    private final String TAG = "PAY_SDK";

    DownloadTaskInfo taskInfo = null;
    /**
     * Static; FileDownloader.downloadTask sets it to true and stopDownloadTask sets it to false.
     */
    public static boolean notStopTaskInfo = true;

    public int getDownFileInfo(HttpDown httpdown, FileOper fileOper, FileDownloader downloader)
    {

        taskInfo = new DownloadTaskInfo();

        try
        {

            // Example: key "app" gives FILEATH + "app.xml".
            FileDownloader.diaryPath = FileDownloader.FILEATH + downloader.savefileopername + ".xml";
            
            File fileexit = new File(FileDownloader.diaryPath);
            Log.i(TAG, "fileexit===>" + fileexit);
            if (fileexit.exists())
            {
                downloader.hasdownloadSize = fileOper.FileQuery(downloader.savefileopername, "downloadlength");
                FileDownloader.print("hasdownloadSize:" + downloader.hasdownloadSize);
            }
            else
            {
                downloader.hasdownloadSize = 0;
            }
            if (httpdown.connect())
            {
                try
                {

                    // A stored size of 0 means none was recorded, so the server size is fetched
                    // and stored; later calls reuse the stored size.
                    int savefileSize = fileOper.FileQuery(downloader.savefileopername, "saveFileSize");

                    Log.i(TAG, "savefileSize=====>" + savefileSize);

                    if (savefileSize == 0)
                    {
                        int fileserverSize = httpdown.getFileSize();
                        Log.i(TAG, "server's size======>" + fileserverSize);

                        downloader.fileSize = fileserverSize;

                        fileOper.FileInsert(downloader.savefileopername, "saveFileSize", downloader.fileSize);
                    }
                    else
                    {
                        downloader.fileSize = savefileSize;
                    }
                    
                    // Only a resume checks the saved file against the recorded progress.
                    if (downloader.hasdownloadSize > 0)
                    {

                        String filesavedir = fileOper.FilepathQuery(downloader.savefileopername, "fileSavePath");
                        Log.i(TAG, "file save dir==========>" + filesavedir);

                        // A null stored path makes trim throw NullPointerException, which ends up
                        // in the RuntimeException handler and gives 10.
                        File f = new File(filesavedir.trim());
                        if (f.exists())
                        {
                            long downloadFileSize = f.length();
                            Log.i(TAG, "file has down length==========>" + downloadFileSize);

                            // Recorded progress at or above the total size returns 11 before the
                            // file's length is compared.
                            if (downloader.hasdownloadSize >= downloader.fileSize)
                            {
                                httpdown.cancelConn();
                                // the file is already complete
                                return 11;
                            }
                            // Example: a record of 5000 bytes against a 3000-byte file deletes the
                            // file, clears the records and restarts from 0.
                            if (downloadFileSize < downloader.hasdownloadSize)
                            {
                                Log.i(TAG, "file'length less than the file's diary,delete the file,download again");
                                f.delete();
                                fileOper.FileClear(downloader.savefileopername);
                                downloader.hasdownloadSize = 0;
                            }
                        }
                        else
                        {
                            Log.i(TAG, "the download file is not exit");
                            fileOper.FileClear(downloader.savefileopername);
                            downloader.hasdownloadSize = 0;
                        }
                    }
                }
                catch (RuntimeException e)
                {
                    httpdown.cancelConn();
                    return 10;
                }

                Log.i("", "notStopTaskInfo==================>" + notStopTaskInfo);
                // A stop requested during the checks above returns 12 instead of publishing the
                // task.
                if (notStopTaskInfo)
                {
                    if (taskInfo != null)
                    {
                        taskInfo.setFileLength(downloader.fileSize);
                        taskInfo.setUrl(downloader.downloadUrl);
                        taskInfo.setId(1);
                        taskInfo.setCancel(false);
                        taskInfo.setDownLength(downloader.hasdownloadSize);
                        // Once published, this info supplies the start offset and cancel flag for
                        // download and blocks new requests.
                        DownLoadTask.downloadTaskInfo = taskInfo;
                    }
                    else
                    {
                        httpdown.cancelConn();
                        return -1;
                    }
                }
                else
                {
                    // the task was stopped before it started
                    httpdown.cancelConn();
                    return 12;
                }

            }
            else
            {
                httpdown.cancelConn();
                // no connection
                return 8;
            }

        }
        catch (Exception e)
        {
            httpdown.cancelConn();
            return 9;
        }
        // Reached only after the task info has been published.
        return 0;
    }
}
