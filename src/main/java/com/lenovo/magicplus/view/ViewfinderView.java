package com.lenovo.magicplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.camera.CameraManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial transparency outside it, as well
 * as a pulsing crosshair in the middle of the frame.
 */
public final class ViewfinderView extends View {
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };

	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int cornerColor;
	private final int pointColor;
	private int alphaIndex;
	private Collection<ResultPoint> possibleResultPoints;
	private int frameCount=0; 

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.qrcode_green_lighter);
		cornerColor = resources.getColor(R.color.qrcode_green);
		pointColor = resources.getColor(R.color.possible_result_points);
		alphaIndex = 0;
		possibleResultPoints = Collections.synchronizedSet(new HashSet<ResultPoint>(5));
	}

	public void clearPreview() {
		resultBitmap = null;
		invalidate();
	}

	public void setPreview(Bitmap b) {
		resultBitmap = b;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

			// viewfinder frame
			paint.setColor(frameColor);
			canvas.drawRect(frame.left, frame.top, frame.right + 1,
					frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,
					frame.bottom + 1, paint);

			// viewfinder corner
			paint.setColor(cornerColor);
			canvas.drawRect(frame.left - 10, frame.top - 10, frame.left + 30,
					frame.top - 5, paint);
			canvas.drawRect(frame.right - 30, frame.top - 10, frame.right + 10,
					frame.top - 5, paint);
			canvas.drawRect(frame.left - 10, frame.bottom + 5,
					frame.left + 30, frame.bottom + 10, paint);
			canvas.drawRect(frame.right - 30, frame.bottom + 5,
					frame.right + 10, frame.bottom + 10, paint);
			canvas.drawRect(frame.left - 10, frame.top - 10, frame.left - 5,
					frame.top + 30, paint);
			canvas.drawRect(frame.left - 10, frame.bottom - 30, frame.left - 5,
					frame.bottom + 10, paint);
			canvas.drawRect(frame.right + 5, frame.top - 10, frame.right + 10,
					frame.top + 30, paint);
			canvas.drawRect(frame.right + 5, frame.bottom - 30,
					frame.right + 10, frame.bottom + 10, paint);

			// Draw a pulsing crosshair through the middle to show decoding is active
			paint.setAlpha(SCANNER_ALPHA[alphaIndex]);
			int middle = frame.width() / 2 + frame.left;
			int middle1=frame.height()/2+frame.top;
			canvas.drawRect(middle-40,middle1 - 1, middle + 40, middle1 + 1, paint);
			canvas.drawRect(middle-1,middle1 - 40, middle + 1, middle1 + 40, paint);
		
		if (frameCount++ < 100) {
			if (frameCount % 3 == 0) {
				alphaIndex = (alphaIndex + 1) % SCANNER_ALPHA.length;
			}
		} else {
			frameCount = 0;
		}
		possibleResultPoints.clear();
		// Request another update at the animation interval, repainting only the framing rect
		postInvalidateDelayed(400, frame.left,frame.top,frame.right,frame.bottom);
		}
}
