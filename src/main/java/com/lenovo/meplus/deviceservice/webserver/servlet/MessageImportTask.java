/*
 * Imports a batch of exported message files in the background, then deletes the uploaded source
 * file. The total message count across all files is computed first and passed to every import
 * call. Files with the extension csv go to importSms as a File, files with mms go to importMms as
 * a path, and all others are skipped.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.thumbnail.FileUtils2;

import java.io.File;
import java.util.ArrayList;

class MessageImportTask implements Runnable {

    private static final String TAG = "MessageGetServlet";

    final ArrayList fileFullNameList;
    final String taskId;
    final MessageGetServlet servlet;
    final File importedFile;

    MessageImportTask(MessageGetServlet servlet, ArrayList fileFullNameList, String taskId,
            File file) {
        this.servlet = servlet;
        this.fileFullNameList = fileFullNameList;
        this.taskId = taskId;
        this.importedFile  = file;
    }

    @Override
    public void run() {
        int totalCount = servlet.getMsgTotalCount(fileFullNameList);
        Log.d(TAG, "message total count = " + totalCount);
        for (String fileFullName : (ArrayList<String>) fileFullNameList) {
            Log.d(TAG, "file full name = " + fileFullName);
            File file = new File(fileFullName);
            // get file extension
            String fileExt = FileUtils2.getExtension(fileFullName);
            // The comparison is case-sensitive, so a.CSV is skipped.
            if (fileExt.equals("csv")) {
                servlet.importSms(file, taskId, totalCount);
            } else if (fileExt.equals("mms")) {
                servlet.importMms(fileFullName, taskId, totalCount);
            }
        }
        if (importedFile.exists()) {
            importedFile.delete();
        }
    }

}
