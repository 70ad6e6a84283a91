package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.R;

/**
 * Full-screen overlay showing one line of text: a tap on the text reports clicked, a tap elsewhere
 * reports cancelled, and the overlay closes itself after duration ms.
 */
public class LeClickToast {
    
    public static interface LeClickToastListener {
        void cancelled();
        void clicked();
    }
    
    protected Long duration = 5000L;
    protected Context mContext;
    protected LinearLayout layout_2;
    protected LeClickToastListener listener;
    protected WindowManager windowManager;
    public LeClickToast(Context context, CharSequence title) {
        mContext = context.getApplicationContext();
        layout_2 = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.le_click_toast, null);
        TextView text = (TextView) layout_2.findViewById(R.id.tips_text);
        text.setTextColor(Color.WHITE);
        text.setText(title);
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) text.getLayoutParams();
        // Pushes the text down to two thirds of the screen height, e.g. 1920 px gives a 1280 px
        // top margin.
        layout.topMargin = (int)(mContext.getResources().getDisplayMetrics().heightPixels * 2.0f / 3.0f);
        text.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only the tap that closes the overlay reports, so a tap on the text reports clicked
                // alone.
                if (removeOverlay() && listener != null) {
                    listener.clicked();
                }
            }
        });
        
        layout_2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (removeOverlay() && listener != null) {
                    listener.cancelled();
                }
            }
        });
    }
    
    public void setListener(LeClickToastListener listener) {
        this.listener = listener;
    }
    
    /**
     * A null duration keeps the current value, 5000 ms by default.
     */
    public void setDuration(Long duration) {
        if (duration != null) {
            this.duration = duration;
        }
    }
    
    public void dimissToast() {
        // layout_2 is cleared after removal, so the timed dismissal after a tap does not remove
        // the view twice; cancelled fires only for the call that removes it.
        if (removeOverlay() && listener != null) {
            listener.cancelled();
        }
    }

    private boolean removeOverlay() {
        if (layout_2 == null) {
            return false;
        }
        windowManager.removeView(layout_2);
        layout_2 = null;
        return true;
    }

    public void show() {
        // windowManager is assigned only here, so show() must run before dimissToast().
        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Rect outRect = new Rect();
        layout_2.getWindowVisibleDisplayFrame(outRect);
        /*
         * public static final int TYPE_SYSTEM_ALERT: Window type: system alert
         * windows, displayed above the user interface.
         */
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT windows need the overlay (SYSTEM_ALERT_WINDOW) permission.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        /*
         * public static final int FLAG_NOT_TOUCH_MODAL This window can never
         * receive touch events outside of itself, ie. as if the area of the
         * window too large beyond its actual bounds was FLAG_NOT_FOCUSABLEd.
         * public static final int FLAG_NOT_FOCUSABLE Window not focusable , so
         * window not interact with keyboard
         */
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.x = 0;
        // e.g. a frame from 0 to 1920 gives y = 1920 - 576 = 1344.
        params.y = outRect.bottom - (int)((outRect.bottom - outRect.top) * 0.3);
        // Both the add and the timed dismissal are posted to the main looper, so show() may be
        // called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                windowManager.addView(layout_2, params);
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dimissToast();
            }
        }, duration);
    }
}
