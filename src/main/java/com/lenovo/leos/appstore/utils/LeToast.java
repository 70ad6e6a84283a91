/*
 * Shows a toast for any number of seconds by reaching Toast's hidden TN object through reflection.
 * The constructor finds TN and its no-argument show and hide; makeText copies a system toast's
 * view. show() defers to the platform for the two standard lengths, otherwise calls TN.show and
 * schedules hide.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class LeToast extends Toast {

	/**
	 * These stay null if the constructor's lookup fails, and show and hide then skip the
	 * reflective calls.
	 */
	private Method mthShow = null;
	private Method mthHide = null;
	private Object objTN = null;

	public LeToast(Context context) {
		super(context);

		try {
			Field fldTN = Toast.class.getDeclaredField("mTN");
			if (fldTN != null) {
				fldTN.setAccessible(true);
				this.objTN = fldTN.get(this);
			}
			if (objTN != null)
			{
				mthShow = objTN.getClass()
						.getDeclaredMethod("show", (Class[]) null);
				mthHide = objTN.getClass().getDeclaredMethod(
						"hide", (Class[]) null);
			}
		} catch (Exception e) {
			
		}

	}

	/**
	 * 延迟hide
	 * 
	 * @param delay
	 *            时间（秒）
	 */
	private void hideDelay(int delay) {
		final Timer timer = new Timer();
		// delay is in seconds, e.g. 3 hides after 3000 ms; the timer cancels itself after the
		// single hide.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				hide();
				timer.cancel();
			}
		}, delay * 1000L);
	}

	public static LeToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId),
				duration);
	}
	
	public static LeToast makeText(Context context, CharSequence text,
			int duration) {
		LeToast result = new LeToast(context);
		// This toast is built only to borrow its view and is never shown.
		Toast sysToast = Toast.makeText(context, text, duration);
		result.setView(sysToast.getView());
		result.setDuration(duration);
		return result;
	}
	
	public void hide() {

		try {
			if (this.objTN != null && this.mthHide != null) {
				mthHide.invoke(this.objTN, (Object[]) null);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void show() {
		if (this.getView() == null) {
			throw new RuntimeException("setView must have been called");
		}
		int duration = this.getDuration();
		// LENGTH_SHORT and LENGTH_LONG (0 and 1) take the normal path; any other value counts as
		// seconds.
		if (duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) {
			super.show();
			return;
		}
			
		try {
			if (this.objTN != null && this.mthShow != null) {
				mthShow.invoke(this.objTN, (Object[]) null);
			}
		} catch (Exception e) {
		}

		// A negative duration schedules no hide, so the toast stays until hide() is called.
		if (duration > 0) {
			hideDelay(duration);
		}

	}

}
