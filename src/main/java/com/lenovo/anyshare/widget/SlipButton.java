/*
 * Draws a two-state slide switch from three drawables: an on track, an off track and a ball, which
 * moves as the user drags it. onMeasure decodes and scales the bitmaps to the measured size and
 * installs the view as its own touch listener, so it must run before onDraw, which reads those
 * bitmaps. onTouch updates the shared currentX, dragging and state fields and then invalidates,
 * and onDraw turns those fields into a track choice and a ball offset. A release at or past half
 * the track width settles the switch on, and the listener hears only real state changes.
 */
package com.lenovo.anyshare.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.anyshare.CheckedChangeListener;
import com.lenovo.anyshare.ResourceHelper;

public class SlipButton extends View implements View.OnTouchListener {
	/**
	 * The settled on/off value, changed only by a touch release or by setChecked.
	 */
	private boolean state = false;
	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap ballBitmap;
	private Rect onRect;
	private Rect offRect;
	/**
	 * One-shot flag set by setChecked: the next onDraw shows the on position and then clears it.
	 */
	private boolean checked;

	private boolean dragging = false;
	/**
	 * Finger x in view pixels during a drag; after a release it holds an adjusted ball position
	 * instead.
	 */
	private double currentX;
	private double downX;
	private boolean notifyEnabled = false;
	private CheckedChangeListener listener;

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipButton(Context context) {
		super(context);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		double x;

		// The track follows which half currentX is in; for example, width 100, ball 40 and
		// currentX 30 give x 10 over the off track.
		if (currentX < (double) (onBitmap.getWidth() / 2.0)) {
			x = (currentX - (double) (ballBitmap.getWidth() / 2.0));
			canvas.drawBitmap(offBitmap, 0, 0, paint);
		} else {
			x = (onBitmap.getWidth() - (double) (ballBitmap.getWidth() / 2.0));
			canvas.drawBitmap(onBitmap, 0, 0, paint);
		}

		// While dragging, the ball centre follows the finger; currentX 120 on a 100-wide track
		// gives x 80, which the clamp below cuts to 60.
		if (dragging) {
			if (currentX >= onBitmap.getWidth()) {
				x = (onBitmap.getWidth() - (double) (ballBitmap.getWidth() / 2.0));
			} else if (currentX < 0) {
				x = 0;
			} else {
				x = (currentX - (double) (ballBitmap.getWidth() / 2.0));
			}
		} else {
			// At rest the ball snaps to the end rect for the settled state, and the matching track
			// is drawn over the first one.
			if (state) {
				x = onRect.left;
				canvas.drawBitmap(onBitmap, 0, 0, paint);
			} else {
				x = offRect.left;
				canvas.drawBitmap(offBitmap, 0, 0, paint);
			}
		}

		if (checked) {
			canvas.drawBitmap(onBitmap, 0, 0, paint);
			x = onRect.left;
			checked = !checked;
		}

		// Keeps the whole ball inside the track, so x ranges from 0 to the track width minus the
		// ball width.
		if (x < 0) {
			x = 0;
		} else if (x > onBitmap.getWidth() - ballBitmap.getWidth()) {
			x = onBitmap.getWidth() - ballBitmap.getWidth();
		}
		canvas.drawBitmap(ballBitmap, (float) x, 0, paint);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		BitmapFactory.Options op1 = new BitmapFactory.Options();
		op1.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(
				getResources(),
				ResourceHelper.getResourceId(getContext(), "drawable", "anyshare_util_setting_checkbutton_on"),
				op1);
		// Scale factors from the on track's natural size to the measured size; the bounds-only
		// decode reads dimensions without loading pixels.
		double s = ((double) width / (double) op1.outWidth);
		double s2 = ((double) height / (double) op1.outHeight);
		// op1 is reused, so its out fields now hold the ball's natural size; a 30-wide ball with s
		// at 2 becomes 60 pixels wide.
		BitmapFactory.decodeResource(
				getResources(),
				ResourceHelper.getResourceId(getContext(), "drawable",
						"anyshare_util_setting_checkbutton_ball"), op1);

		// the ball is scaled by the same factors as the background
		int ballWidth = (int) (s * op1.outWidth);
		int ballHeight = (int) (op1.outHeight * s2);

		Bitmap _onBitmap = BitmapFactory.decodeResource(getResources(),
				ResourceHelper.getResourceId(getContext(), "drawable", "anyshare_util_setting_checkbutton_on"));
		Bitmap _offBitmap = BitmapFactory.decodeResource(getResources(),
				ResourceHelper.getResourceId(getContext(), "drawable", "anyshare_util_setting_checkbutton_off"));
		Bitmap _ballBitmap = BitmapFactory.decodeResource(getResources(),
				ResourceHelper.getResourceId(getContext(), "drawable",
						"anyshare_util_setting_checkbutton_ball"));

		// extractThumbnail scales and centre-crops each bitmap to exactly the target size.
		onBitmap = ThumbnailUtils.extractThumbnail(_onBitmap,
				width, height);
		offBitmap = ThumbnailUtils.extractThumbnail(_offBitmap,
				width, height);
		ballBitmap = ThumbnailUtils.extractThumbnail(_ballBitmap, ballWidth,
				ballHeight);
		offRect = new Rect(0, 0, ballBitmap.getWidth(),
				ballBitmap.getHeight() - 20);
		// onRect puts the ball flush with the right edge, and offRect puts it flush with the left.
		onRect = new Rect(offBitmap.getWidth() - ballBitmap.getWidth(), 0,
				offBitmap.getWidth(), ballBitmap.getHeight() - 20);
		
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the track is left unconsumed and starts no drag.
			if (event.getX() > onBitmap.getWidth()
					|| event.getY() > onBitmap.getHeight())
				return false;
			dragging = true;
			downX = event.getX();
			currentX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			boolean _nowState = state;
			// a release is decided by the touch point, a cancel by the last drag position
			double releaseX = event.getAction() == MotionEvent.ACTION_UP ? event.getX() : currentX;
			if (releaseX >= (double) (onBitmap.getWidth() / 2.0)) {
				currentX = onBitmap.getWidth()
						- (double) (ballBitmap.getWidth() / 2.0);
				state = true;
			} else {
				currentX = currentX - (double) (ballBitmap.getWidth() / 2.0);
				state = false;
			}
			// notifyEnabled guards against a null listener, and a release that keeps the old state
			// is not reported.
			if (notifyEnabled && _nowState != state) {
				listener.onCheckedChanged(state);
			}
			break;
		default:

		}
		// Each handled event redraws, so the ball follows every move.
		invalidate();
		return true;
	}

	/**
	 * Sets the state without notifying the listener or invalidating; true also arms the one-shot
	 * on drawing.
	 */
	public void setChecked(final boolean checked) {
		this.checked = checked;
		state = checked;
	}

	/**
	 * The listener then hears each change a touch makes; null stops the notifications.
	 */
	public void setOnCheckedChangeListener(final CheckedChangeListener listener) {
		this.listener = listener;
		notifyEnabled = listener != null;
	}
}
