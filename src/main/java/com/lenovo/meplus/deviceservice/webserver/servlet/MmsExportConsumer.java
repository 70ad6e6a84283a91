/*
 * Receives raw MMS export blocks and collects them in MessageGetServlet until the last one
 * arrives, then writes them all to a new .mms export file. A cancelled callback only sets the
 * servlet's cancel flag and stores nothing.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.servlet.message.IRawBlockConsumer;

import java.nio.ByteBuffer;

class MmsExportConsumer implements IRawBlockConsumer {
    private static final String TAG = "MessageGetServlet";

    final MessageGetServlet servlet;

    MmsExportConsumer(MessageGetServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void consume(byte mark[], int currentLength, int maxLength, boolean cancelled) {
        Log.d(TAG, "[exportMms] consume response!");
        if (cancelled) {
            servlet.isCancelExportMms = true;
        } else {
            int param = 4;
            // A null block is replaced by a zero-filled 4-byte buffer, so an entry is still added
            // to the list.
            ByteBuffer byteBuffer = ByteBuffer.wrap(mark != null ? mark : new byte[param]);
            servlet.setMmsBufferList(byteBuffer);
            Log.d(TAG, "progress is: " + currentLength + " and total is: " + maxLength);
            // currentLength equal to maxLength marks the final block, and maxLength is recorded as
            // the MMS count.
            if (currentLength == maxLength) {
                String filepath;
                servlet.mMmsCount = maxLength;
                filepath = servlet.makeExportFilePath(".mms", false);
                Log.d(TAG, "mms count = " + servlet.mMmsCount + " new path=" + filepath);
                servlet.saveMmsBufferToFile(filepath);
            }
        }
    }
}
