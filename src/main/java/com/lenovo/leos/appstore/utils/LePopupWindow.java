/*
 * Popup window that can also be shown with no parent view, as a system alert window added straight
 * through the window manager. For a null parent, showAtLocation repeats part of PopupWindow's own
 * show path by reading and writing its private fields and calling its private methods through
 * reflection. Each reflection helper logs the failure and falls back. On both paths, a touch on
 * the popup view schedules a dismissal 200 ms later.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LePopupWindow extends PopupWindow {
	public LePopupWindow(Context context, View contentView) {
		super(context, null, 0);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so key input stays with the window beneath the popup.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true); // 设置点击窗口外边窗口消失
	}

	/**
	 * Invokes PopupWindow's private createPopupLayout with a null token. If that fails, default
	 * LayoutParams are returned, and the show path continues with only the values the caller sets.
	 */
	private WindowManager.LayoutParams createPopupLayout() {
		WindowManager.LayoutParams result;
		try {
			Method m = PopupWindow.class.getDeclaredMethod("createPopupLayout", IBinder.class);
			m.setAccessible(true);
			result = (WindowManager.LayoutParams) m.invoke(this, new Object[] { null });
		} catch (Exception e) {
			LogHelper.e("LePopupWindow", "createPopupLayout(", e);
			result = new WindowManager.LayoutParams();
		}
		return result;
	}

	/**
	 * Returns null when the field cannot be read, for example when PopupWindow has no field by
	 * that name.
	 */
	private Object getField(String name) {
		Object result = null;
		try {
			Field field = PopupWindow.class.getDeclaredField(name);
			field.setAccessible(true);
			result = field.get(this);
		} catch (Exception e) {
			LogHelper.e("LePopupWindow", "getField(" + name, e);
		}
		return result;
	}

	private void setField(String name, Object value) {
		try {
			Field field = PopupWindow.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(this, value);
		} catch (Exception e) {
			LogHelper.e("LePopupWindow", "setField(" + name, e);
		}
	}

	private void unregisterForScrollChanged() {
		try {
			Method m = PopupWindow.class.getDeclaredMethod("unregisterForScrollChanged");
			m.setAccessible(true);
			m.invoke(this);
		} catch (Exception e) {
			LogHelper.e("LePopupWindow", "unregisterForScrollChanged(", e);
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// A call while already showing does nothing.
		if (!isShowing()) {
			try {
				if (parent != null)
					super.showAtLocation(parent, gravity, x, y);
				else {
					// With no parent there is no anchor view, so the showing state is set by hand
					// before the content view is added.
					unregisterForScrollChanged();

					// Marked showing before addView. If addView throws, the flag is reset so that
					// isShowing stays accurate, and the exception goes on to the outer catch,
					// where it is logged.
					setField("mIsShowing", true);
					setField("mIsDropdown", false);

					WindowManager mWindowManager = (WindowManager) getField("mWindowManager");
					WindowManager.LayoutParams p = createPopupLayout();
					p.gravity = gravity;
					p.x = x;
					p.y = y;
					// The system alert type lets the view be added without a token from a parent
					// window.
					p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					p.format = PixelFormat.TRANSLUCENT;
					setField("mPopupView", getContentView());
					try {
						mWindowManager.addView(getContentView(), p);
					} catch (RuntimeException e) {
						setField("mIsShowing", false);
						throw e;
					}
				}

				// 触摸后延迟关闭弹窗，不消费事件
				((View) getField("mPopupView")).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch to the view itself. The dismissal runs
                        // 200 ms later on the main thread, only if the popup is still showing, and
                        // any exception it throws is ignored.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isShowing()) {
                                    try {
                                        dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }, 200);
                        return false;
                    }
                });
			} catch (Exception e) {
				// Failures here, including a null mPopupView read back by reflection, are logged,
				// and the popup may be left without its touch listener.
				LogHelper.e("LePopupWindow", "showAtLocation", e);
			}
		}
	}
}
