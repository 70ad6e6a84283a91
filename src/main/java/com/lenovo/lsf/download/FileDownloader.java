/*
 * Downloads one file over HTTP with resume support, saving progress through FileOper records keyed
 * by the file name without its extension. downloadTask creates the network checker and HttpDown,
 * asks GetDownloadInfo for a state code, and on code 0 picks a save path and starts a thread that
 * runs download. download writes into a RandomAccessFile from the stored offset and saves the
 * position after each chunk. Every outcome reaches the DownloadCallBack as onFinish with the path
 * or onPauseFinish with a DWN_ code. The static DownLoadTask.downloadTaskInfo is shared state that
 * blocks new requests and carries the cancel flag.
 */
package com.lenovo.lsf.download;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.download.callback.DownloadCallBack;
import com.lenovo.lsf.download.oper.DownLoadTask;
import com.lenovo.lsf.download.oper.DownloadTaskInfo;
import com.lenovo.lsf.download.oper.FileOper;
import com.lenovo.lsf.download.oper.HttpDown;
import com.lenovo.lsf.download.oper.NetWorkSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileDownloader
{

    private static final String TAG = "PK_PAYMENT";


    /**
     * Total length in bytes, set by GetDownloadInfo from the stored record or the server.
     */
    protected int fileSize = 0;

    protected String saveFileDir = null;

    /**
     * File name without its last extension; key for every FileOper record and base name of the
     * diary file.
     */
    protected String savefileopername = "";

    String filename = "";
    File saveFile;
    RandomAccessFile randFile;
    DownLoadTask downloadTask;
    DownloadTaskInfo taskInfo = null;

    /**
     * Bytes written so far, including those resumed from an earlier run; compared with fileSize at
     * the end.
     */
    protected int hasdownloadSize = 0;

    HttpDown httpdown;
    InputStream inputStream = null;
    private Context context;
    private FileOper fileOper;
    boolean isCancel = false;
    boolean isNetWorkUse = true;
    NetWorkSetting netWorkset;
    protected String downloadUrl;
    DownloadCallBack mDownloadCallBack;
    /**
     * Static; each constructor overwrites it with the app's shared_prefs directory.
     */
    public static String FILEATH = "";
    /**
     * Static path of the progress file, set by GetDownloadInfo and passed to onFinish.
     */
    public static String diaryPath = null;


    public FileDownloader(Context context)
    {
        this.context = context;
        fileOper = FileOper.getFileOper(context);
        taskInfo = new DownloadTaskInfo();

        // Example: package "a.b" gives "/data/data/a.b/shared_prefs/".
        FILEATH = "/data/data/"+context.getApplicationInfo().packageName +"/shared_prefs/";
    }

    /**
     * finishType 1 means the file was already complete, so its path comes from the stored record;
     * 0 means a transfer just ended, so the path comes from saveFile.
     */
    private void finishCallBack(int finishType)
    {
        // Closes the stream and connection left open by the transfer.
        if (inputStream != null)
        {
            httpdown.closeInputStream(inputStream);
            if (httpdown.connect())
            {
                httpdown.cancelConn();
            }
        }

        String apksavePath = "";
        if (mDownloadCallBack != null)
        {
            apksavePath = "";
            if (finishType == 1)
            {
                apksavePath = fileOper.FilepathQuery(savefileopername, "fileSavePath");
            }
            else
            {
                apksavePath = saveFile.getAbsolutePath().toString();
            }
            
            Log.i("chmod", "apksavePath ==========" + apksavePath);
            String savepath = "";
            // Directory part of the path; ".../files/a.apk" gives ".../files".
            savepath = apksavePath.toString().substring(0, apksavePath.toString().lastIndexOf("/"));
            Log.i("chmod", "savepath ==========" + savepath.toString());

            // files inside the app's private directory are made readable for other apps
            if (savepath.contains(context.getApplicationInfo().packageName))
            {

                try
                {

                    // chmod runs as a separate process and waitFor blocks until it exits; exit
                    // code 0 leads to onFinish, any other code to DWN_014, and a failure to start
                    // or wait to DWN_013.
                    Process process = Runtime.getRuntime().exec("chmod 644 " + new File(apksavePath));

                    if (process.waitFor() == 0)
                    {
                        Log.i("chmod", "chmod succeed==========");
                        // startTime and endTime are static fields of DownLoadTask; startTime is
                        // set on the worker thread just before download.
                        DownLoadTask.endTime = System.currentTimeMillis();
                        print("file download time======>" + String.valueOf(DownLoadTask.endTime - DownLoadTask.startTime));
                        if (mDownloadCallBack != null)
                        {
                            mDownloadCallBack.onFinish(apksavePath, diaryPath);
                        }

                    }
                    else
                    {
                        Log.i("chmod", "chmod failed==========");
                        if (finishType == 1)
                        {
                            stopCallBack("DWN_014");
                        }
                        else
                        {
                            stopCallBack("DWN_014");
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    if (finishType == 1)
                    {
                        stopCallBack("DWN_013");
                    }
                    else
                    {
                        stopCallBack("DWN_013");
                    }

                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    if (finishType == 1)
                    {
                        stopCallBack("DWN_013");
                    }
                    else
                    {
                        stopCallBack("DWN_013");
                    }
                }
            }
            else
            {
                DownLoadTask.endTime = System.currentTimeMillis();
                print("file download time======>" + String.valueOf(DownLoadTask.endTime - DownLoadTask.startTime));
                if (mDownloadCallBack != null)
                {
                    mDownloadCallBack.onFinish(apksavePath, diaryPath);
                }

            }

        }
    }

    protected static void print(String msg)
    {
        Log.i(TAG, msg);
    }

    /**
     * Reports the code through onPauseFinish, then closes the stream and connection; used for
     * every failure and cancel path.
     */
    private void stopCallBack(String ErrCode)
    {
        if (mDownloadCallBack != null)
        {
            mDownloadCallBack.onPauseFinish(ErrCode);
        }
        if (httpdown != null)
        {
            httpdown.closeInputStream(inputStream);
            httpdown.cancelConn();
        }
    }

    private void closeRandFile()
    {
        if (randFile != null)
        {
            try
            {
                randFile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs netWorkset, httpdown, saveFile and DownLoadTask.downloadTaskInfo to be set up by
     * downloadTask first. The network is checked again because time has passed since the thread
     * started.
     */
    public void download()
    {

        isNetWorkUse = netWorkset.checkNetWorkUse();
        if (isNetWorkUse)
        {

            try
            {
                // "rwd" mode writes each update to the file's content synchronously to storage.
                randFile = new RandomAccessFile(saveFile, "rwd");
            }
            catch (FileNotFoundException e1)
            {
                e1.printStackTrace();
                stopCallBack("DWN_011");
                return;
            }
            // Preallocates the full length when it is known; with fileSize 0 the file keeps its
            // current length.
            if (fileSize > 0)
            {
                try
                {
                    randFile.setLength(fileSize);
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                    closeRandFile();
                    stopCallBack("DWN_009");
                    return;
                }
            }

            print("the download's file length:" + DownLoadTask.downloadTaskInfo.getDownLength());
            print("fileSize:" + fileSize);

            // Records the save path so that a later resume, or finishCallBack(1), can find the
            // file.
            if (fileOper.FilepathQuery(savefileopername, "fileSavePath") != null)
            {
            	fileOper.FileModify(savefileopername, "fileSavePath", saveFile.getAbsolutePath().toString());
            }
            else
            {
            	fileOper.FilesaveInsert(savefileopername, "fileSavePath", saveFile.getAbsolutePath().toString());
            }

            // Resumes at the stored downloaded length; for 4096 of 10000 bytes, the range is
            // requested from 4096 and the write starts at offset 4096.
            int startPos = DownLoadTask.downloadTaskInfo.getDownLength();
            int endPos = DownLoadTask.downloadTaskInfo.getFileLength();

            Log.i(TAG, "startPos==>" + startPos);
            Log.i(TAG, "endPos==>" + endPos);

            inputStream = httpdown.getInStream(startPos, endPos);
            if (inputStream == null)
            {
                Log.i(TAG, "stop download,networkerror");
                closeRandFile();
                stopCallBack("DWN_008");
                return;
            }
            isCancel = DownLoadTask.downloadTaskInfo.isCancel();
            if (isCancel)
            {
                Log.i(TAG, "stop download,canceldownload");
                closeRandFile();
                stopCallBack("DWN_007");
                return;
            }
            // The loop writes, then reads: len starts at 0, so the first pass writes nothing, and
            // each later pass writes the bytes read on the previous pass before reading up to 1024
            // more. Cancel and network are checked before each write.
            byte[] bBuffer = new byte[8192];
            int len = 0;
            try
            {
                randFile.seek(startPos);
                while (true)
                {
                    isCancel = DownLoadTask.downloadTaskInfo.isCancel();
                    if (isCancel)
                    {
                        stopCallBack("DWN_007");
                        return;
                    }
                    if (inputStream != null)
                    {
                        isNetWorkUse = netWorkset.checkNetWorkUse();
                        if (!isNetWorkUse)
                        {
                            stopCallBack("DWN_001");
                            return;
                        }
                        randFile.write(bBuffer, 0, len);
                        // Adds this session's bytes to the resumed count; update saves the new
                        // position to the record and to the shared task info.
                        hasdownloadSize += len;
                        print("the file's size has download:" + hasdownloadSize);

                        update(hasdownloadSize);

                        len = inputStream.read(bBuffer, 0, 1024);
                        // Cancel and lost network already returned above, so in practice only len
                        // == -1 ends the loop.
                        if (len == -1 || isCancel || !isNetWorkUse)
                        {
                            print("the file's size has download:" + hasdownloadSize);
                            break;
                        }

                    }
                    else
                    {
                        stopCallBack("DWN_008");
                        return;
                    }

                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                stopCallBack("DWN_011");
                return;

            }
            catch (IOException e)
            {
                e.printStackTrace();
                stopCallBack("DWN_009");
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                stopCallBack("DWN_007");
                return;
            }
            finally
            {
                // Closes the file on every exit, including the returns inside the loop.
                closeRandFile();
            }

            // Completion is judged by size: a count at or above fileSize finishes with type 0,
            // anything less reports DWN_007; with fileSize 0 any count counts as complete.
            if (hasdownloadSize >= fileSize)
            {
                finishCallBack(0);
            }
            else
            {
                stopCallBack("DWN_007");
            }

        }
        else
        {
            // The same failed check gives DWN_001 in downloadTask but DWN_008 here.
            stopCallBack("DWN_008");
        }

    }

    /**
     * Each call makes a new NetWorkSetting and HttpDown for durl and replaces the callback.
     */
    public void downloadTask(DownloadCallBack mcallBack, final String durl)
    {
        netWorkset = new NetWorkSetting(context);

        httpdown = new HttpDown(durl);

        mDownloadCallBack = mcallBack;
        if (!netWorkset.checkNetWorkUse())
        {
            stopCallBack("DWN_001");
            return;
        }

        if (downloadTask == null)
        {
            // The DownLoadTask singleton is fetched once per instance.
            downloadTask = DownLoadTask.getDownloadTask();
        }

        Log.i(TAG, "downloadUrl====>" + durl);
        filename = "";
        filename = httpdown.getFileName();
        Log.i(TAG, "downloadfilename====>" + filename);

        savefileopername = "";
        // Key is the text before the last '.', so "app.v2.apk" gives "app.v2".
        savefileopername = filename.substring(0, filename.lastIndexOf("."));
        Log.i(TAG, "downloadsavefileopername====>" + savefileopername);

        GetDownloadInfo getDownloadInfo = new GetDownloadInfo();

        int canDownRes = 0;
        // While a task info is published, new requests get code 12 (DWN_007) without querying the
        // server.
        if (DownLoadTask.downloadTaskInfo != null)
        {
            canDownRes = 12;
        }
        else
        {
            // Reset to true so that a stop requested during the lookup makes it return 12.
            GetDownloadInfo.notStopTaskInfo = true;
            canDownRes = getDownloadInfo.getDownFileInfo(httpdown, fileOper, this);
        }

        switch (canDownRes)
        {
            case 0:
                GetDownloadSavePath getDownloadSavePath = GetDownloadSavePath.getGetDownloadSavePath();
                boolean canGenerateFile;
                // A positive resumed count means the old save path is checked again; otherwise a
                // new path is chosen.
                if (hasdownloadSize > 0)
                {
                    canGenerateFile = getDownloadSavePath.checkoldfilepath(filename, FileDownloader.this, fileOper, context);
                }
                else
                {
                    canGenerateFile = getDownloadSavePath.checkfilepath(filename, FileDownloader.this, context);
                }

                if (canGenerateFile)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On the worker thread, the task is registered in queueList under its
                            // URL before the transfer starts.
                            downloadTask.isInTaskList(durl);
                            DownLoadTask.queueList.put(DownLoadTask.downloadTaskInfo.getUrl(), DownLoadTask.downloadTaskInfo);


                            DownLoadTask.startTime = System.currentTimeMillis();

                            download();

                        }
                    }).start();
                }
                else
                {
                    stopCallBack("DWN_006");
                }

                break;
            // a task is already running
            case 12:
                stopCallBack("DWN_007");
                break;
            // no connection
            case 8:
                stopCallBack("DWN_008");
                break;
            case 9:
                stopCallBack("DWN_009");
                break;
            case 10:
                stopCallBack("DWN_010");
                break;

            // the file is already complete
            case 11:
                finishCallBack(1);
                break;
            // Codes 0 and 8 to 12 and -1 are each mapped; no other code gets a callback.
            case -1:
                stopCallBack("DWN_012");
                break;

        }

    }

    /**
     * For a running task, sets the cancel flag that the download loop reads on every pass and
     * closes the stream and connection. Before any task info exists, it clears notStopTaskInfo so
     * that the pending lookup returns 12.
     */
    public void stopDownloadTask()
    {
        if (DownLoadTask.downloadTaskInfo != null)
        {
            DownLoadTask.downloadTaskInfo.setCancel(true);
            if (httpdown != null)
            {
                httpdown.closeInputStream(inputStream);
                httpdown.cancelConn();
            }
        }
        else
        {
            GetDownloadInfo.notStopTaskInfo = false;
        }
    }

    /**
     * Synchronized; saves the position under "downloadlength" and mirrors it into the shared task
     * info.
     */
    protected synchronized void update(int pos)
    {
        fileOper.FileModify(savefileopername, "downloadlength", pos);
        DownLoadTask.downloadTaskInfo.setDownLength(pos);

    }

}
