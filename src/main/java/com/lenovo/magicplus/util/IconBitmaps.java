/*
 * Renders any drawable into a new square ARGB bitmap the size of the system app icon, scaling it
 * down to fit and centering it. Sizes are read from resources once, on the first call. A single
 * shared canvas and bounds rect are reused, so each call runs under a lock on that canvas.
 */
package com.lenovo.magicplus.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

public final class IconBitmaps {
	/**
	 * The value -1 marks the sizes as not yet read; createIcon calls initSizes while iconWidth
	 * still holds it.
	 */
	private static int iconWidth = -1;
	private static int iconHeight = -1;
	private static int canvasWidth = -1;
	private static int canvasHeight = -1;

	private static final Paint shadowPaint = new Paint();
	private static final Paint accentPaint = new Paint();
	private static final Paint warningPaint = new Paint();
	private static final Paint dimPaint = new Paint();
	private static final Rect savedBounds = new Rect();
	private static final Canvas scratchCanvas = new Canvas();
	static {
		// Every draw through the shared canvas has dithering cleared and bitmap filtering set.
		scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
	}
	private static int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
	private static int colorIndex = 0;

	public static Bitmap createIcon(Drawable drawable, Context context) {
		synchronized (scratchCanvas) {
			if (iconWidth == -1) {
				initSizes(context);
			}

			int width = iconWidth;
			int height = iconHeight;

			// A PaintDrawable is given the icon size as its intrinsic size, so the fit logic below
			// leaves it at exactly that size.
			if (drawable instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) drawable;
				painter.setIntrinsicWidth(width);
				painter.setIntrinsicHeight(height);
			} else if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
					bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
				}
			}

			int sourceWidth = drawable.getIntrinsicWidth();
			int sourceHeight = drawable.getIntrinsicHeight();

			if (sourceWidth > 0 && sourceHeight > 0) {
				// Trace with a 48-pixel icon: a 96x64 source gives ratio 1.5 and height 48/1.5 =
				// 32, so it draws at 48x32. A 96x96 source is larger on both sides, but neither
				// inner branch runs, so it stays 48x48. A 32x32 source is smaller on both sides
				// and draws at its own 32x32.
				if (width < sourceWidth || height < sourceHeight) {
					final float ratio = (float) sourceWidth / sourceHeight;
					if (sourceWidth > sourceHeight) {
						height = (int) (width / ratio);
					} else if (sourceHeight > sourceWidth) {
						width = (int) (height * ratio);
					}
				} else if (sourceWidth < width && sourceHeight < height) {
					width = sourceWidth;
					height = sourceHeight;
				}
			}

			final int textureWidth = canvasWidth;
			final int textureHeight = canvasHeight;

			final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = scratchCanvas;
			canvas.setBitmap(bitmap);

			// Centers the drawn area; for 48x32 in a 48x48 bitmap, left is 0 and top is 8.
			int left = (textureWidth - width) / 2;
			int top = (textureHeight - height) / 2;

			// The drawable's bounds are saved and put back afterward, so the caller's drawable
			// keeps its own layout.
			savedBounds.set(drawable.getBounds());
			drawable.setBounds(left, top, left + width, top + height);
			drawable.draw(canvas);
			drawable.setBounds(savedBounds);

			return bitmap;
		}
	}

	private static void initSizes(Context context) {
		final Resources resources = context.getResources();
		final float density = resources.getDisplayMetrics().density;

		// Width and canvas size take the same value, so icons are square and the drawable fills
		// the whole bitmap unless it was shrunk.
		iconHeight = (int) resources.getDimension(android.R.dimen.app_icon_size);
		iconWidth = iconHeight;

		canvasWidth = iconWidth;
		canvasHeight = iconHeight;
		shadowPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
		accentPaint.setColor(0xFFFFC300);
		warningPaint.setColor(0xFFFF8E00);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0.2f);
		dimPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		dimPaint.setAlpha(0x88);
	}
}
