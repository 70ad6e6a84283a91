package com.lenovo.magicplus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.camera.CameraManager;
import com.lenovo.magicplus.decode.CaptureActivityHandler;
import com.lenovo.magicplus.decode.FinishListener;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.view.ViewfinderView;

/**
 * Scans the QR code the PC client shows and hands its text to DeviceService, which connects to
 * that PC. DeviceService answers with PC_ONLINE (connected: the screen closes) or QRCODE_FAIL
 * (an error, or a version mismatch that asks for an update of the phone or of the PC client).
 * Another barcode's text is shown in a dialog, to copy.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	public static final String TAG = "CaptureActivity";
	/** How long the screen waits for DeviceService's answer before it shows the error. */
	private static final long CONNECT_TIMEOUT_MS = 30 * 1000L;

	Context context;
	Handler handler;
	CaptureActivityHandler cameraHandler;
	ProgressDialog progressDialog;
	AlertDialog resultDialog;
	AlertDialog alertDialog;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private QrCodeReceiver qrCodeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magicplus_capture);
		context = this;
		handler = new CaptureHandler(this);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		findViewById(R.id.capture_cancel).setOnClickListener(new CancelClickListener(this));
		qrCodeReceiver = new QrCodeReceiver(this);
		IntentFilter filter = new IntentFilter("com.lenovo.magicplus.action.PC_ONLINE");
		filter.addAction("com.lenovo.magicplus.action.QRCODE_FAIL");
		registerReceiver(qrCodeReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (cameraHandler != null) {
			cameraHandler.quitSynchronously();
			cameraHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		unregisterReceiver(qrCodeReceiver);
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "camera open failed", e);
			new AlertDialog.Builder(this).setMessage(R.string.capture_camera_error)
					.setPositiveButton(R.string.capture_ok, new FinishListener(this))
					.setOnCancelListener(new FinishListener(this)).show();
			return;
		}
		if (cameraHandler == null) {
			cameraHandler = new CaptureActivityHandler(this, null, null);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getHandler() {
		return cameraHandler;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.clearPreview();
	}

	/** A QR code goes to DeviceService to connect the PC; another barcode's text is shown. */
	public void handleDecode(Result result, Bitmap barcode) {
		viewfinderView.setPreview(barcode);
		String text = result.getText();
		Logger.debug(TAG, "handleDecode " + result.getBarcodeFormat() + " " + text);
		if (result.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
			resultDialog = new AlertDialog.Builder(this).setTitle(R.string.capture_not_pc_code).setMessage(text)
					.setPositiveButton(R.string.capture_copy, new ResultDialogClickListener(this, false, text))
					.setNegativeButton(R.string.capture_retry, new RetryPreviewClickListener(this)).create();
			resultDialog.setOnDismissListener(new PreviewRestartDismissListener(this));
			resultDialog.show();
			return;
		}
		Intent intent = new Intent("com.lenovo.magicplus.device.DeviceService.Start");
		intent.setPackage(getPackageName());
		intent.putExtra("qr_code_result", text);
		startService(intent);
		progressDialog = ProgressDialog.show(this, null, getString(R.string.capture_connecting), true, false);
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, CONNECT_TIMEOUT_MS);
	}

	/**
	 * QRCODE_FAIL's reason: the PC's version is higher (update this app), the phone's is higher
	 * (update the PC client), or none (the connection failed or timed out).
	 */
	public void showError(String reason) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ("version_mismatch_pc_higher".equals(reason)) {
			builder.setMessage(R.string.capture_update_phone)
					.setPositiveButton(R.string.capture_update, new StartUpdateClickListener(this))
					.setNegativeButton(R.string.capture_cancel, new HideUpdateClickListener(this));
		} else if ("version_mismatch_phone_higher".equals(reason)) {
			builder.setMessage(R.string.capture_update_pc)
					.setPositiveButton(R.string.capture_ok, new HideNoticeClickListener(this));
		} else {
			builder.setMessage(R.string.capture_connect_failed)
					.setPositiveButton(R.string.capture_ok, new HideAlertClickListener(this));
		}
		alertDialog = builder.create();
		alertDialog.setOnDismissListener(new PreviewRemoveDismissListener(this));
		alertDialog.show();
	}

	/** The scanned text, shown where it cannot be copied. */
	public void showResult(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
