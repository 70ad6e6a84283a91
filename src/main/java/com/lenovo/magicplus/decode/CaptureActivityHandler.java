/*
 * Drives barcode capture on its looper thread as a small state machine. It owns the decode thread,
 * asks the camera for preview frames and focus passes, and reacts to decode results, thumbnails
 * and finish requests that arrive as messages. Each frame request goes to the decode thread's
 * handler, which replies here with decode_succeeded or decode_failed. A failure, or a success
 * whose text is all digits, triggers the next frame request, so decoding repeats until a
 * non-numeric result or quitSynchronously.
 */
package com.lenovo.magicplus.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.camera.CameraManager;
import com.lenovo.magicplus.ui.CaptureActivity;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.view.ViewfinderResultCallback;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	
	/**
	 * PREVIEW while a frame or focus pass is pending, SUCCESS after a result was handed to the
	 * activity, DONE once quitting.
	 */
	private State state;

	private enum State {
		/** 预览  */
		PREVIEW,
		/** 成功 */
		SUCCESS,
		/** 完成 */
		DONE
	}

	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ViewfinderResultCallback(activity.getViewfinderView()));
		decodeThread.start();
		
		// Must be SUCCESS before the call below, because restartPreviewAndDecode does nothing in
		// any other state.
		state = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		int what = message.what;
		
		Logger.debug("CaptureActivityHandler", "message.what is: " + what);
		
		switch (what) {
		case R.id.decode_succeeded:
			// String.matches needs the whole text to be digits: for "12345" the result is dropped
			// and a new frame is requested, while "12a" or an empty text is passed to the
			// activity.
			Log.d("CaptureActivityHandler", "Got decode succeeded message");
			
			// 检查结果，如果是数字则继续扫描
			if (((Result)message.obj).getText().matches("[0-9]+")) {
				state = State.PREVIEW;
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
				break;
			}
			
			state = State.SUCCESS;
			// The decode thread attaches its rendered frame under "barcode_bitmap"; a missing
			// bundle passes a null bitmap.
			Bundle bundle = message.getData();
			Bitmap barcode = null;
			if (bundle != null) {
				barcode = bundle.getParcelable("barcode_bitmap");
			}
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case R.id.launch_product_query:
			Log.d("CaptureActivityHandler", "Got product query message");
			String url = (String) message.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivity(intent);
			break;
		case R.id.restart_preview:
			Log.d("CaptureActivityHandler", "Got restart preview message");
			restartPreviewAndDecode();
			break;
		case R.id.return_scan_result:
			Log.d("CaptureActivityHandler", "Got return scan result message");	
			// message.obj must be an Intent; it becomes the activity's result before the activity
			// finishes.
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
			break;
		case R.id.decode_failed:
			// We're decoding as fast as possible, so when one decode fails,
			// start another.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		case R.id.auto_focus:
			// An auto focus pass has ended; start the next one while
			// previewing.
			if (state == State.PREVIEW) {
				// Focus is re-requested only while previewing, so a result or a quit ends the
				// focus loop after the pass in progress.
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		// Sent by the decode thread for every frame before decoding, carrying that frame as a
		// bitmap for the viewfinder.
		case 100:
			Bundle data = message.getData();
			Bitmap thumbnail = null;
			if (data != null) {
				thumbnail = data.getParcelable("barcode_bitmap");
			}
			activity.getViewfinderView().setPreview(thumbnail);
			break;
		}
	}

	public void quitSynchronously() {
		// DONE is set first so that a late auto_focus reply does not start another focus pass.
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(),
				R.id.quit);
		quit.sendToTarget();
		try {
			// Waits for the decode looper to quit; an interrupt ends the wait early.
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Acts only after a success: in PREVIEW a frame is already pending, and in DONE the camera
		// has stopped.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}

}
