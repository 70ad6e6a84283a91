/*
 * Shows short-lived popups built from inflated layouts. The full showPopUpWindow overload shows a
 * message and a close image at the top of the screen, moved down by a ratio of the anchor or
 * display height. It closes the popup after a delay, on a tap of either part, or on a touch of the
 * anchor; the shorter overloads fill in a ratio of 0.7 and a delay of 5000 ms. showTipsPopUpWindow
 * places any layout relative to a parent view and uses the same timed and touch dismissal.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.leos.appstore.util.R;

public final class PopupWindowUtil {
	protected static final String TAG = "PopupWindowUtil";

	/**
	 * Called after the popup is dismissed: textClicked on a tap of the message, cancelClicked on a
	 * tap of the close image.
	 */
	public interface PopupWindowListener {
		void textClicked();

		void cancelClicked();
	}

	public static void showPopUpWindow(final Context context,
			final Spanned message,
			final PopupWindowUtil.PopupWindowListener listener) {
		// A null anchor makes the vertical offset come from the display height.
		showPopUpWindow(context, null, message, listener);
	}

	public static void showPopUpWindow(final Context context,
			final Spanned message, final PopupWindowListener listener,
			long delayMillis) {
		PopupWindowUtil.showPopUpWindow(context, null, message, listener,
				delayMillis);
	}

	public static final void showPopUpWindow(final Context context,
			final View view, final Spanned message,
			final PopupWindowListener listener) {
		showPopUpWindow(context, view, message, listener, 0.7, 5000L);
	}

	public static void showPopUpWindow(final Context context,
			final View anchorView, final Spanned message,
			final PopupWindowListener listener, double heightRatio) {
		showPopUpWindow(context, anchorView, message, listener, heightRatio,
				5000L);
	}

	public static void showPopUpWindow(final Context context,
			final View anchorView, final Spanned message,
			final PopupWindowListener listener, double heightRatio,
			long delayMillis) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View linearLayout = layoutInflater.inflate(
				R.layout.popup_window, null);
		final PopupWindow popWindow = new LePopupWindow(context, linearLayout);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.link_text);
		textView.setTextColor(Color.WHITE);
		textView.setText(message);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShowing is checked first because the timer or an anchor touch may already have
				// closed the popup. A failing dismiss is logged, so the click handler does not
				// throw.
				if (popWindow.isShowing()) {
					try {
						popWindow.dismiss();
					} catch (Exception e) {
						LogHelper.e(TAG, "popWindow.dismiss()", e);
					}
				}
				// The listener runs only after the dismissal, and a null listener is allowed.
				if (listener != null) {
					listener.textClicked();
				}
			}
		});

		ImageView cancelButton = (ImageView) linearLayout
				.findViewById(R.id.close_image);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
					try {
						popWindow.dismiss();
					} catch (Exception e) {
						LogHelper.e(TAG, "popWindow.dismiss()", e);
					}
				}
				if (listener != null) {
					listener.cancelClicked();
				}
			}
		});
		int heightOffset;
		// The offset is the anchor's height times the ratio, or else the default display's height
		// times it. For example, a 1920-pixel display at 0.7 gives (int)1344.0 = 1344 pixels below
		// the top.
		if (anchorView != null) {
			heightOffset = (int) (anchorView.getHeight() * heightRatio);
		} else {
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			heightOffset = (int) (display.getHeight() * heightRatio);
		}
		popWindow.showAtLocation(anchorView, Gravity.TOP, 0, heightOffset);

		// The handler is bound to the main looper, so the timed dismissal runs on the UI thread
		// whatever thread called this method.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popWindow.isShowing()) {
					try {
						popWindow.dismiss();
					} catch (Exception e) {
						LogHelper.e(TAG, "", e);
					}
				}
			}
		}, delayMillis);

		if (anchorView != null) {
			// This replaces any touch listener the anchor already had and stays in place after the
			// popup closes. Returning false leaves the touch to the anchor's normal handling.
			anchorView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popWindow.isShowing()) {
						try {
							popWindow.dismiss();
						} catch (Exception e) {
							LogHelper.e(TAG, "", e);
						}
					}
					return false;
				}
			});
		}
	}

	public static final void showPopUpWindow(final Context context,
			final View view, final Spanned message,
			final PopupWindowListener listener, long delayMillis) {
		showPopUpWindow(context, view, message, listener, 0.7, delayMillis);
	}

	public static void showTipsPopUpWindow(final Context context,
			final View parentView, int contentViewResId, final int offsetX,
			final int offsetY, long delayMillis) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(contentViewResId, null);
		final PopupWindow popWindow = new LePopupWindow(context, view);
		// If showing fails, the error is logged and the method returns before it schedules the
		// timer or sets the touch listener.
		try {
			if (parentView != null) {
				int[] locations = new int[2];
				// The parent's window coordinates plus the offsets give the top-left corner. A
				// parent at (40, 200) with offsets (10, -30) puts the popup at (50, 170).
				parentView.getLocationInWindow(locations);
				popWindow.showAtLocation(parentView, Gravity.LEFT
						| Gravity.TOP, locations[0] + offsetX, locations[1]
						+ offsetY);
			} else {
				popWindow.showAtLocation((View) null, Gravity.LEFT | Gravity.TOP,
						offsetX, offsetY);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "showTipsPopUpWindow", e);
			return;
		}

		// Unlike the main-looper handler above, this one binds to the calling thread's looper, so
		// the caller must run on a thread that has one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popWindow.isShowing()) {
					try {
						popWindow.dismiss();
					} catch (Exception e) {
						LogHelper.e(TAG, "popWindow.dismiss()", e);
					}
				}
			}
		}, delayMillis);
		if (parentView != null) {
			parentView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popWindow.isShowing()) {
						try {
							popWindow.dismiss();
						} catch (Exception e) {
							LogHelper.e(TAG, "popWindow.dismiss()", e);
						}
					}
					return false;
				}
			});
		}
	}
}
