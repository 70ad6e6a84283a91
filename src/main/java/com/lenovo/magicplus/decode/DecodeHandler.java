/*
 * Runs on the decode thread and turns each preview frame into a barcode result. A decode message
 * carries the frame bytes, with width in arg1 and height in arg2. decode rotates the luminance
 * plane a quarter turn, sends a thumbnail to the capture handler, runs the multi-format reader,
 * and replies decode_succeeded with the result or decode_failed. A quit message stops this
 * thread's looper so the thread can end.
 */
package com.lenovo.magicplus.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.ReaderException;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.camera.CameraManager;
import com.lenovo.magicplus.camera.PlanarYUVLuminanceSource;
import com.lenovo.magicplus.ui.CaptureActivity;

import java.util.Hashtable;

/**
 * This class handles the decode requests sent to the decode thread.
 */
final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final CaptureActivity activity;
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(CaptureActivity activity,
			Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		// The hints stay fixed for the handler's lifetime; decodeWithState reuses them for every
		// frame.
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case R.id.decode:
			Log.d(TAG, "Got decode message");
			try {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.quit:
			Log.d(TAG, "Got quit message");
			// Ends Looper.loop in the decode thread's run, which lets the join in
			// quitSynchronously return.
			Looper.myLooper().quit();
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		long start = System.currentTimeMillis();
		Result rawResult = null;

		// Rotate the preview frame by 90 degrees
		byte[] rotatedData = new byte[data.length];
		// Source pixel (x, y) goes to row x, column height - 1 - y of the rotated frame. With
		// width 4 and height 3, index 0 moves to 2, and index 11 (x 3, y 2) moves to 9. Only the
		// first width * height bytes are copied, and any later bytes of the new array stay zero.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = data[x + y * width];
		}
		int tmp = width; // the rotated frame has width and height swapped
		width = height;
		height = tmp;
		data = rotatedData;

		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		
		// obj is a boxed 0; the capture handler's case 100 reads only the bundle.
		Message thumbnailMessage = activity.getHandler().obtainMessage(
				100, 0);
		
		Bundle thumbnailData = new Bundle();
		thumbnailData.putParcelable("barcode_bitmap", source.toBitmap());
		thumbnailMessage.setData(thumbnailData);
		// Sent before decoding, so the viewfinder shows every frame whether or not it decodes.
		thumbnailMessage.sendToTarget();
		
		try {
			// A ReaderException leaves rawResult null, which leads to decode_failed below.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// continue
		} finally {
			// Reset in finally so reader state from this frame never carries into the next, on
			// success or failure.
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			long end = System.currentTimeMillis();
			Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n"
					+ rawResult.toString());
			Message message = Message.obtain(activity.getHandler(),
							R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The success reply carries its own rendered bitmap, which the capture handler passes
			// to the activity.
			bundle.putParcelable("barcode_bitmap", source.toBitmap());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(activity.getHandler(),
					R.id.decode_failed);
			message.sendToTarget();
		}
	}
}
