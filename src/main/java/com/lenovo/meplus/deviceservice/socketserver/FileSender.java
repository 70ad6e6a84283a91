/*
 * Streams a file, starting at a given offset, to a MINA session as a series of SocketMessages that
 * share one name and sequence. The JSON header is rewritten for each chunk to carry that chunk's
 * length and absolute offset. It returns false only when opening, reading or updating the JSON
 * fails.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSender {
	public static Boolean sendFile(IoSession session, String name, JSONObject src, int sequence, String filePath, long offset) {
		File file = new File(filePath);
        BufferedInputStream in;
        try {
            if (!file.exists()) {
                // A missing file sends nothing yet still reports success.
                return true;
            }
            long fileSize = file.length();
            if (offset >= fileSize) {
                // invalid offset
                Log.w("MeplusMessageSender",
                    "invalid offset" + offset
                    + ", larger than file size "
                    + fileSize);
                // An offset at or past the end sends one header-only message with length 0 and
                // offset equal to the file size; the method does not return here and still reaches
                // the read loop.
                src.put("length", String.valueOf(0));
                src.put("offset", String.valueOf(fileSize));
                
                session.write(new SocketMessage(name, src.toString(), sequence, null));
            }

            if (fileSize > 0) {
                in = new BufferedInputStream(new FileInputStream(file));
                try {
                    in.skip(offset);
                    // Chunks are at most 256 KiB: a 614400-byte file read from offset 0 goes out
                    // as 262144, 262144 and 90112 bytes at offsets 0, 262144 and 524288.
                    byte buff[] = new byte[1024 * 256];
                    int rc = 0;
                    long realOffset = 0;
                    while ((rc = in.read(buff)) > 0) {
                        // The caller's src object is changed in place, so after the call it holds
                        // the last chunk's length and offset.
                        src.put("length", String.valueOf(rc));
                        src.put("offset", String.valueOf(offset + realOffset));
                        if (rc == buff.length) {
                            session.write(new SocketMessage(name, src.toString(), sequence, buff));
                        } else {
                            // A short final read is trimmed to rc bytes so the message carries no
                            // leftover bytes from the previous chunk.
                            session.write(new SocketMessage(name, src.toString(), sequence, Arrays.copyOfRange(buff, 0, rc)));
                        }
                        realOffset += rc;
                    }
                } finally {
                    in.close();
                }
            }

        } catch (FileNotFoundException e) {
            Log.w("MeplusMessageSender", "FileNotFoundException:" + e.toString());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.w("MeplusMessageSender", "IOException." + e.toString());
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            Log.w("MeplusMessageSender", "JSONException." + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
	}
}
