/*
 * Shows a full-width popup that offers up to two game actions (activity, gift, strategy) for one
 * package, plus a hint line built from realGift. The constructor fills the two item slots from the
 * bits of flag. Each item opens the app-details deep link on its own tab and then dismisses the
 * popup. showAtLocation either shows the popup normally under a parent or, with no parent, adds
 * the content view to the WindowManager as a system-alert window, using reflection on private
 * PopupWindow members. In both cases any touch on the popup closes it shortly after.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LeGamePopupWindow extends PopupWindow {
    /**
     * pkgName and vc are kept so that showAtLocation can report the display to Tracer. The click
     * handlers use the constructor parameters directly.
     */
    private String pkgName;
    private long vc;

    private int actionNum = 0;//showView图标个数
    private int maxActionNum = 2;//最大图标个数

    public LeGamePopupWindow(final Context context, int realGift, final String pkgName, final long vc, int flag) {
        super(context, null, 0);
        LogHelper.d("robin", "LeGamePopupWindow:" + flag);
        this.pkgName = pkgName;
        this.vc = vc;
        final View view = LayoutInflater.from(context).inflate(R.layout.game_popup_view, null);
        TextView cleanMemTV = (TextView) view.findViewById(R.id.popup_text);
        // realGift is formatted into the hint string and passed through Tool.replceHighLight with
        // colour #ff7300. Html.fromHtml then renders any markup in the result instead of showing
        // it as plain text.
        String numMemText = context.getString(R.string.clean_memory_num_hint, realGift);
        numMemText = Tool.replceHighLight(numMemText, "#ff7300");
        cleanMemTV.setText(Html.fromHtml(numMemText));//可变色
        // flag is a bit set: 4 for activity, 1 for gift, 2 for strategy. The bits are tested in
        // that order, so the first set bit takes popup_item_one and the next takes popup_item_two.
        // For example, flag 7 puts activity in slot one and gift in slot two, and strategy counts
        // to 3 and is dropped. Flag 3 puts gift in slot one and strategy in slot two.
        if ((flag & 4) == 4) {
            // 游戏活动
            actionNum++;
            View aciton = view.findViewById(R.id.popup_item_one);
            aciton.setBackgroundResource(R.drawable.game_activity_click_style);
            aciton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Click code "1" here, "2" for gift and "3" for strategy. Tracer uses these
                    // codes to tell the three actions apart.
                    Tracer.clickGamePopupWindow(pkgName, vc, "1");
                    Intent action = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity; without
                    // it startActivity throws.
                    action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    action.setData(Uri.parse("magicplus://ptn/appinfo.do?tab=activity&packagename=" + pkgName));
                    context.startActivity(action);
                    LeGamePopupWindow.this.dismiss();
                }
            });
            aciton.setVisibility(View.VISIBLE);
        }
        if ((flag & 1) == 1) {
            // 礼包
            actionNum++;
            View gift = view.findViewById(actionNum == 1 ? R.id.popup_item_one : R.id.popup_item_two);
            gift.setBackgroundResource(R.drawable.game_gift_click_style);
            gift.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracer.clickGamePopupWindow(pkgName, vc, "2");
                    //打开游戏礼包
                    Intent gift = new Intent(Intent.ACTION_VIEW);
                    gift.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    gift.setData(Uri.parse("magicplus://ptn/appinfo.do?tab=gamegift&packagename=" + pkgName));
                    context.startActivity(gift);
                    LeGamePopupWindow.this.dismiss();
                }
            });
            gift.setVisibility(View.VISIBLE);
        }
        if ((flag & 2) == 2) {
            // 游戏攻略
            actionNum++;
            // Only strategy needs the limit, because activity and gift together can take at most
            // two slots.
            if (actionNum <= maxActionNum) {
                View strategy = view.findViewById(actionNum == 1 ? R.id.popup_item_one : R.id.popup_item_two);
                strategy.setBackgroundResource(R.drawable.game_strategy_click_style);
                strategy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracer.clickGamePopupWindow(pkgName, vc, "3");
                        Intent strategy = new Intent(Intent.ACTION_VIEW);
                        strategy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        strategy.setData(Uri.parse("magicplus://ptn/appinfo.do?tab=strategy&packagename=" + pkgName));
                        context.startActivity(strategy);
                        LeGamePopupWindow.this.dismiss();
                    }
                });
                strategy.setVisibility(View.VISIBLE);
            }
        }
        // The popup is not focusable, so key focus stays with the window below. It is still
        // touchable, so the item clicks arrive.
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    /**
     * 反射调用PopupWindow的createPopupLayout方法
     */
    private WindowManager.LayoutParams createPopupLayout() {
        // Calls PopupWindow's private createPopupLayout with a null token. If the reflective call
        // fails for any reason, the error is logged and a default LayoutParams is returned, so the
        // caller never receives null.
        WindowManager.LayoutParams p = null;
        try {
            Method method = PopupWindow.class.getDeclaredMethod("createPopupLayout", IBinder.class);
            method.setAccessible(true);
            p = (WindowManager.LayoutParams) method.invoke(this, (IBinder) null);
        } catch (Exception e) {
            LogHelper.e("LeGamePopupWindow", "createPopupLayout(", e);
            p = new WindowManager.LayoutParams();
        }
        return p;
    }

    /**
     * Reads a private PopupWindow field by name. It returns null, after logging, if the field is
     * absent or cannot be read.
     */
    private Object getField(String fieldName) {
        Object value = null;
        try {
            Field field = PopupWindow.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(this);

        } catch (Exception e) {
            LogHelper.e("LeGamePopupWindow", "getField(" + fieldName, e);
        }
        return value;
    }

    /**
     * Writes a private PopupWindow field by name. Failures are only logged, so the field keeps its
     * previous value.
     */
    private void setField(String fieldName, Object value) {
        try {
            Field field = PopupWindow.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, value);

        } catch (Exception e) {
            LogHelper.e("LeGamePopupWindow", "setField(" + fieldName, e);
        }
    }

    /**
     * Reflective call to PopupWindow's private unregisterForScrollChanged. Any failure is logged
     * and ignored.
     */
    private void unregisterForScrollChanged() {
        try {
            Method method = PopupWindow.class.getDeclaredMethod("unregisterForScrollChanged");
            method.setAccessible(true);
            method.invoke(this);

        } catch (Exception e) {
            LogHelper.e("LeGamePopupWindow", "unregisterForScrollChanged(", e);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Calls made while the popup is already showing are ignored, so the content view is added
        // at most once per show.
        if (!isShowing()) {
            try {
                if (parent != null) {
                    super.showAtLocation(parent, gravity, x, y);
                } else {
                    // With no parent there is no anchor window, so the view is added directly. The
                    // private showing flag is set so that isShowing() reports true and the guard
                    // above blocks repeat calls. The params get the requested gravity and offsets,
                    // a system-alert type and a translucent format.
                    unregisterForScrollChanged();
                    setField("mIsShowing", true);
                    setField("mIsDropdown", false);
                    WindowManager mWindowManager = (WindowManager) getField("mWindowManager");
                    WindowManager.LayoutParams p = createPopupLayout();
                    p.gravity = gravity;
                    p.x = x;
                    p.y = y;
                    p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    p.format = PixelFormat.TRANSLUCENT;
                    // mPopupView is pointed at the content view so that the touch listener below
                    // finds a view on this path as well.
                    setField("mPopupView", getContentView());
                    mWindowManager.addView(getContentView(), p);
                }

                ((View) getField("mPopupView")).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (LeGamePopupWindow.this.isShowing()) {
                                    try {
                                        LeGamePopupWindow.this.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }, 200);
                        return false;
                    }
                });

                // Reached only if no step above threw. Any exception is logged and swallowed.
                Tracer.showGamePopupWindow(pkgName, vc);
            } catch (Exception e) {
                LogHelper.e("LeGamePopupWindow", "showAtLocation", e);
            }
        }
    }
}
