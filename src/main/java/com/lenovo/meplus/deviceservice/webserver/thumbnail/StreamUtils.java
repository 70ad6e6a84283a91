/*
 * Reads an input stream to its end into a byte array, closing the stream it was given.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	private static String LOG_TAG = "HttpHelper";

	/**
	 * Returns null for a null stream or after an IOException, and an empty array for a stream with
	 * no data. A non-null stream is closed before the method returns, whether or not the read
	 * succeeded.
	 */
	public static byte[] readStream(InputStream in) {
		byte[] data = null;
		if (in != null) {
			byte[] buffer = new byte[2048];
			int size = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				while ((size = in.read(buffer)) > 0) {
					bos.write(buffer, 0, size);
				}
				data = bos.toByteArray();
			} catch (IOException e) {
				Log.w(LOG_TAG, "stream is closed or another exception occurs!",
						e);
			} finally {
				try {
					in.close();
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					Log.w(LOG_TAG, "close stream exception!", e);
				}
			}
		}
		return data;
	}

}
