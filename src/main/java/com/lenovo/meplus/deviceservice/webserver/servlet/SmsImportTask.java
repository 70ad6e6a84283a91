/*
 * Runs importSms for one uploaded file on a background thread, passing -1 as the total count where
 * MessageImportTask passes a computed total.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import java.io.File;

class SmsImportTask implements Runnable {

    final File importedFile;
    final String taskId;
    final MessageGetServlet servlet;

    SmsImportTask(MessageGetServlet servlet, File file, String taskId) {
        this.servlet = servlet; 
        importedFile = file;
        this.taskId  = taskId;
    }

    @Override
    public void run() {
        servlet.importSms(importedFile, taskId, -1);
    }

}
