/*
 * Hosts the decode looper. run prepares a looper, creates the DecodeHandler with the hints built
 * in the constructor, releases the latch, then loops until quit. getHandler blocks on that latch,
 * so callers on other threads wait until the handler exists.
 */
package com.lenovo.magicplus.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.lenovo.magicplus.ui.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 * 
 */
final class DecodeThread extends Thread {

	private final CaptureActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;

	DecodeThread(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {

		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);

		hints = new Hashtable<DecodeHintType, Object>(3);

		// Null or empty formats default to the 9 one-dimensional formats plus QR code and Data
		// Matrix, 11 in all, collected in a new Vector so the static lists are not changed.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormats.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormats.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}

		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// countDown in run happens-before a successful await, so the handler written on the
			// decode thread is visible here.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
		}
		// If interrupted while waiting, this can return null before run has created the handler.
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Released only after the handler exists; the handler is created after Looper.prepare so
		// that it binds to this thread's looper.
		handlerInitLatch.countDown();
		Looper.loop();
	}

}
