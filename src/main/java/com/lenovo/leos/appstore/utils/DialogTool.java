/*
 * Shows a blocking, non-cancelable, indeterminate progress dialog whose body is one line of hint
 * text, given directly or picked from string resources by an integer type code. Each factory
 * builds and shows the dialog at once and then swaps in the hint layout. showDialog also posts a
 * delayed dismissal to the main looper, so callers of createDialog must call dialogDismiss
 * themselves.
 */
package com.lenovo.leos.appstore.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.R;

public final class DialogTool extends ProgressDialog {

    /**
     * Type codes for createDialog(Context, int) and showDialog; getHintText maps each handled code
     * to a string resource.
     */
    public static final int OUT_OF_MEMORY = 0;
    public static final int PAY_LOGING_HINT = 1;
    public static final int FEEDBACK_LOGING_HINT = 2;
    public static final int UPDATE_LOGING_HINT = 3;
    public static final int REPLY_LOGING_HINT = 4;
    public static final int COMMENT_LOGING_HINT = 5;
    public static final int COLLECT_LOGING_HINT = 6;
    public static final int SAVE_WALLPAPER = 7;
    public static final int DELETE_WALLPAPER = 8;
    public static final int DOWNLOAD_WALLPAPER = 9;
    public static final int SAVE_LOCKSCREEN = 10;
    public static final int MOVE_APPLICATION = 11;

    /**
     * Default delay in milliseconds before showDialog dismisses its dialog, so 3000 is three
     * seconds.
     */
    private static final int WAIT_TIME = 3000;

    private DialogTool(Context context) {
        super(context);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setIndeterminate(true);
        // Showing from the constructor means every dialog the factories return is already on
        // screen before its hint text is set.
        this.show();
    }

    public static DialogTool createDialog(Context context,
            int type) {
        DialogTool dialog = new DialogTool(context);
        dialog.setHintText(type);
        return dialog;
    }

    public static DialogTool createDialog(Context context,
            CharSequence text) {
        DialogTool dialog = new DialogTool(context);
        dialog.setHintText(text);
        return dialog;
    }

    /**
     * Any type with no case below, such as SAVE_LOCKSCREEN or a value outside 0 to 11, leaves hint
     * null, and that null is passed on to setText.
     */
    private static String getHintText(Context context, int type) {
        Resources resources = context.getResources();
        String hint = null;
        switch (type) {
        case OUT_OF_MEMORY:
            hint = resources.getString(R.string.out_of_memory);
            break;
        case PAY_LOGING_HINT:
            hint = resources.getString(R.string.pay_login_hint);
            break;
        case FEEDBACK_LOGING_HINT:
            hint = resources.getString(R.string.feedback_login_hint);
            break;
        case UPDATE_LOGING_HINT:
            hint = resources.getString(R.string.update_login_hint);
            break;
        case REPLY_LOGING_HINT:
            hint = resources.getString(R.string.reply_login_hint);
            break;
        case COMMENT_LOGING_HINT:
            hint = resources.getString(R.string.comment_login_hint);
            break;
        case COLLECT_LOGING_HINT:
            hint = resources.getString(R.string.collect_login_hint);
            break;
        case SAVE_WALLPAPER:
            hint = resources.getString(R.string.save_wallpaper_loading);
            break;
        case DELETE_WALLPAPER:
            hint = resources.getString(R.string.delete_wallpaper_loading);
            break;
        case DOWNLOAD_WALLPAPER:
            hint = resources.getString(R.string.download_wallpaper_loading);
            break;
        case MOVE_APPLICATION:
            hint = resources.getString(R.string.moving_application);
            break;
        }
        return hint;
    }

    /**
     * Replaces the progress dialog's default content with the login_hint layout; any failure while
     * inflating or setting the text is swallowed, and the dialog stays shown without its hint.
     */
    private void setHintText(int type) {
        try {
            this.setContentView(R.layout.login_hint);
            ((TextView) this.findViewById(R.id.login_hintText))
                    .setText(getHintText(this.getContext(), type));
        } catch (Exception e) {
            return;
        }
    }

    private void setHintText(CharSequence text) {
        try {
            this.setContentView(R.layout.login_hint);
            ((TextView) this.findViewById(R.id.login_hintText))
                    .setText(text);
        } catch (Exception e) {
            return;
        }
    }

    public static void showDialog(final Context context, final int type) {
        showDialog(context, type, WAIT_TIME);
    }

    /**
     * For example, showDialog(context, SAVE_WALLPAPER) shows the save-wallpaper hint and hides it
     * 3000 ms later, the dismissal running on the main looper.
     */
    public static void showDialog(final Context context,
            final int type, final int delayMillis) {
        final DialogTool dialog = createDialog(context,
                type);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                dialog.dialogDismiss();
            }
        }, delayMillis);
    }

    public void dialogDismiss() {
        try {
            // The isShowing check makes a second call, such as the delayed one from showDialog
            // after a manual dismissal, do nothing; any exception is only printed.
            if (this.isShowing()) {
                this.setCancelable(true);
                this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
