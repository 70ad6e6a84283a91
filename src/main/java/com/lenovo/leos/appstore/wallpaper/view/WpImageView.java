/*
 * Scales its drawable so the image height fills the view height, centres it horizontally, and
 * gives the touch listener the horizontal range it may pan across. onMeasure and setImageDrawable
 * run the same three steps: updateMatrix sets the scale, getMaxOffset measures the spare width
 * under that scale, and alignDrawable shifts the image by half of it.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WpImageView extends ImageView {
	MulitPointTouchListener touchListener = MulitPointTouchListener.getInstance();

	public WpImageView(Context context) {
		super(context);
	}

	public WpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WpImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void alignDrawable(float offset) {
		Matrix m = new Matrix(getImageMatrix());
		float[] vt = new float[9];
		m.getValues(vt);
		vt[Matrix.MTRANS_X] = offset;
		m.setValues(vt);
		setImageMatrix(m);
	}

	/**
	 * mapVectors ignores translation, so only the scale counts. A 1920-high image in a 1920-high
	 * view scales by 1; if it is 2160 wide on a 1080-wide view, the offset is 1080 - 2160 = -1080
	 * and alignDrawable(-540) centres it.
	 */
	private float getMaxOffset(int imageViewWidth, int imageWidth) {
		final Matrix matrix = new Matrix(getImageMatrix());
		float[] vector = {imageWidth, 0};
		matrix.mapVectors(vector);
		return imageViewWidth - vector[0];
	}

	private void updateMatrix(int imageViewHeight, int imageHeight) {
		// Heights of 1 or less, including the -1 a Drawable reports for no intrinsic size, leave
		// the matrix unchanged and avoid dividing by zero.
		if (imageViewHeight > 1 && imageHeight > 1) {
			Matrix m = new Matrix();
			float sx = 1F * imageViewHeight / imageHeight;
			m.postScale(sx, sx);
			setImageMatrix(m);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int imageViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int imageViewHeight = MeasureSpec.getSize(heightMeasureSpec);
		Drawable d = getDrawable();
		if (imageViewHeight > 1 && d != null) {
			int drawableWidth = d.getIntrinsicWidth();
			int drawableHeight = d.getIntrinsicHeight();
			updateMatrix(imageViewHeight, drawableHeight);
			float maxOffset = getMaxOffset(imageViewWidth, drawableWidth);
			touchListener.setMaxOffset(maxOffset);
			alignDrawable(maxOffset / 2);
			setOnTouchListener(touchListener);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Before the first measure pass these sizes are 0, so nothing is applied here; onMeasure
		// applies the matrix later.
		int imageViewWidth = getMeasuredWidth();
		int imageViewHeight = getMeasuredHeight();
		int drawableWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
		int drawableHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
		if (imageViewHeight > 1 && drawableHeight > 1) {
			updateMatrix(imageViewHeight, drawableHeight);
			float maxOffset = getMaxOffset(imageViewWidth, drawableWidth);
			touchListener.setMaxOffset(maxOffset);
			alignDrawable(maxOffset / 2);
			setOnTouchListener(touchListener);
		}
		super.setImageDrawable(drawable);
	}
}
