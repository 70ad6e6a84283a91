/*
 * Builds and shows an alert dialog with a custom layout. Builder collects a title, icon, message
 * or custom view, up to three buttons, section backgrounds, colors and cancel behavior. create()
 * instantiates LeAlertDialog with the Dialog style and inflates the layout in createView, which
 * applies the stored settings. It then stores the inflated view in the builder and hands the
 * builder to the dialog. The dialog's own setIcon, setMessage and setTitle edit that stored view
 * through the shared builder, so they only work after create() has run. ButtonHolder carries each
 * button's text, background resource, text color and listener from the builder into createView.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.utils.Tool;

public class LeAlertDialog extends Dialog {
    /**
     * Builder whose dialogLayout the setters below edit. The constructors create a fresh one with
     * no layout, and create() replaces it through setBuilder with the builder that inflated the
     * view.
     */
    Builder builder;

    /**
     * Protected, so instances normally come from Builder.create(). The builder made here has a
     * null dialogLayout until setBuilder replaces it.
     */
    protected LeAlertDialog(Context context) {
        super(context);
        builder = new Builder(context);
    }

    /**
     * The theme goes to Dialog. The Builder constructor receives it but does not keep it.
     */
    protected LeAlertDialog(Context context, int theme) {
        super(context, theme);
        builder = new Builder(context, theme);
    }

    /**
     * Builder.create() calls this so that later setIcon, setMessage and setTitle calls reach the
     * layout that builder inflated.
     */
    protected void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Makes the title row visible and puts the icon on the ImageView background. An icon view that
     * createView set to GONE because no icon was given stays GONE. Requires builder.dialogLayout,
     * which is only assigned in Builder.create().
     */
    public void setIcon(int iconId) {
        ((LinearLayout) builder.dialogLayout.findViewById(R.id.title_layout)).setVisibility(View.VISIBLE);
        ((ImageView) builder.dialogLayout.findViewById(R.id.icon)).setBackgroundDrawable(builder.context.getResources().getDrawable(iconId));
    }

    public void setIcon(Drawable icon) {
        ((LinearLayout) builder.dialogLayout.findViewById(R.id.title_layout)).setVisibility(View.VISIBLE);
        ((ImageView) builder.dialogLayout.findViewById(R.id.icon)).setBackgroundDrawable(icon);
    }

    /**
     * Resolves the string resource through TextView.setText(int) and shows the content row. If the
     * builder used a custom view, createView cleared content_layout, so the message TextView is no
     * longer in the layout.
     */
    public void setMessage(int message) {
        ((LinearLayout) builder.dialogLayout.findViewById(R.id.content_layout)).setVisibility(View.VISIBLE);
        ((TextView) builder.dialogLayout.findViewById(R.id.message)).setText(message);
    }

    public void setMessage(CharSequence message) {
        ((LinearLayout) builder.dialogLayout.findViewById(R.id.content_layout)).setVisibility(View.VISIBLE);
        ((TextView) builder.dialogLayout.findViewById(R.id.message)).setText(message);
    }

    public void setTitle(int titleId) {
        ((LinearLayout) builder.dialogLayout.findViewById(R.id.title_layout)).setVisibility(View.VISIBLE);
        ((TextView) builder.dialogLayout.findViewById(R.id.title)).setText(titleId);
    }

    public void setTitle(CharSequence title) {
        ((LinearLayout) builder.dialogLayout.findViewById(R.id.title_layout)).setVisibility(View.VISIBLE);
        ((TextView) builder.dialogLayout.findViewById(R.id.title)).setText(title);
    }

    @Override
    public void show() {
        // Dividers depend only on whether a holder exists, while createView also hides a button
        // whose holder has null text. No divider is hidden for the positive button. findViewById
        // finds these views because create() already set the content view.
        if (builder.neutralButtonHolder == null) {
            findViewById(R.id.neutralButton_line).setVisibility(View.GONE);
        }
        if (builder.negativeButtonHolder == null) {
            findViewById(R.id.negativeButton_line).setVisibility(View.GONE);
        }
        super.show();
    }

    /**
     * Per-button settings read by createView. A null background, color or listener leaves that
     * property as the layout defines it, while null text hides the button.
     */
    public static class ButtonHolder {
        private String text;
        /**
         * Drawable resource id, applied with setBackgroundResource.
         */
        private Integer background;
        private OnClickListener onClickListener;
        /**
         * Either a color resource id or a raw color value. Builder.setTextColor tries the resource
         * first.
         */
        private Integer textColor;

        public ButtonHolder() {
        }

        public ButtonHolder(String text, Integer background,OnClickListener onClickListener) {
            this.text = text;
            this.background = background;
            this.onClickListener = onClickListener;
        }

        public ButtonHolder(String text, Integer textColor, Integer background,
                OnClickListener onClickListener) {
            this.text = text;
            this.textColor = textColor;
            this.background = background;
            this.onClickListener = onClickListener;
        }

        public Integer getBackground() {
            return background;
        }

        public OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getText() {
            return text;
        }

        public Integer getTextColor() {
            return textColor;
        }

        public void setBackground(Integer background) {
            this.background = background;
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(Integer textColor) {
            this.textColor = textColor;
        }

    }

    /**
     * Setters return this for chaining and only store values; no view is touched until create() or
     * show(). Each create() inflates a new layout and overwrites dialogLayout. Every dialog made
     * by this builder holds the same builder, so the dialog-level setters of an earlier dialog
     * then edit the newest layout.
     */
    public static class Builder {
        ButtonHolder positiveButtonHolder;
        ButtonHolder negativeButtonHolder;
        ButtonHolder neutralButtonHolder;
        /**
         * Zero means unset. createView skips coloring when messageColor or titleColor is 0, so a
         * raw color value of 0 cannot be applied.
         */
        private int messageColor;

        private int titleColor;

        private Context context;

        private Drawable icon;
        private String title;
        private String message;
        private View contentView;
        private View dialogLayout;
        private Integer topBackground;
        private Integer middleBackground;
        private Integer bottomBackground;
        /**
         * Defaults to false, so unless setCancelable(true) is called, the back key and outside
         * touches do not cancel the dialog.
         */
        private boolean cancelable;
        private OnCancelListener onCancelListener;
        private OnKeyListener onKeyListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The theme argument is not stored; create() always uses R.style.Dialog.
         */
        public Builder(Context context, int theme) {
            this.context = context;
        }

        /**
         * Inflates the dialog layout and fills it from the builder fields, then copies the cancel
         * and key settings onto the dialog. Returns the layout so create() can store it and set it
         * as the content view.
         */
        private View createView(final LeAlertDialog dialog) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog, null);
            // Attaches the layout at full width and wrapped height. create() later calls
            // setContentView with the same view.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The whole title row is dropped only when there is neither an icon nor a non-empty
            // title. With an icon and no title, the row stays and the title TextView gets the null
            // or empty text.
            if (icon == null && TextUtils.isEmpty(title)) {
                ((LinearLayout) layout.findViewById(R.id.title_layout)).setVisibility(View.GONE);
            } else {
                ImageView iconView = (ImageView) layout.findViewById(R.id.icon);
                if (icon != null) {
                    iconView.setBackgroundDrawable(icon);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                TextView tvTitle = (TextView) layout.findViewById(R.id.title);
                tvTitle.setText(title);
                if (titleColor != 0) {
                    setTextColor(tvTitle,titleColor);
                }
            }

            Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            // A button appears only if its holder exists and has non-null text. An empty string
            // still counts and shows an empty button.
            if (positiveButtonHolder != null && positiveButtonHolder.getText() != null) {
                positiveButton.setText(positiveButtonHolder.getText());
                if (positiveButtonHolder.getBackground() != null)
                    positiveButton.setBackgroundResource(positiveButtonHolder.getBackground());
                if (positiveButtonHolder.getTextColor() != null) {
                    setTextColor(positiveButton, positiveButtonHolder.getTextColor());
                }
                // With no listener, no click handler is attached here, so tapping the button
                // neither calls back nor dismisses the dialog.
                if (positiveButtonHolder.getOnClickListener() != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The holder and its listener are read from the builder field at click
                            // time, so replacing the holder after create() changes what runs. The
                            // callback gets this dialog and BUTTON_POSITIVE, and dismiss follows
                            // it.
                            positiveButtonHolder.getOnClickListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
            if (negativeButtonHolder != null && negativeButtonHolder.getText() != null) {
                negativeButton.setText(negativeButtonHolder.getText());
                if (negativeButtonHolder.getBackground() != null)
                    negativeButton.setBackgroundResource(negativeButtonHolder.getBackground());
                if (negativeButtonHolder.getTextColor() != null) {
                    setTextColor(negativeButton, negativeButtonHolder.getTextColor());
                }
                if (negativeButtonHolder.getOnClickListener() != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Same pattern as the positive button, reporting BUTTON_NEGATIVE
                            // before dismissing.
                            negativeButtonHolder.getOnClickListener().onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            Button neutralButton = (Button) layout.findViewById(R.id.neutralButton);
            if (neutralButtonHolder != null && neutralButtonHolder.getText() != null) {
                neutralButton.setText(neutralButtonHolder.getText());
                if (neutralButtonHolder.getBackground() != null)
                    neutralButton.setBackgroundResource(neutralButtonHolder.getBackground());
                if (neutralButtonHolder.getTextColor() != null) {
                    setTextColor(neutralButton, neutralButtonHolder.getTextColor());
                }
                if (neutralButtonHolder.getOnClickListener() != null) {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Same pattern again, reporting BUTTON_NEUTRAL before dismissing.
                            neutralButtonHolder.getOnClickListener().onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                neutralButton.setVisibility(View.GONE);
            }

            // A message takes precedence: when both a message and a custom view are set, the view
            // is ignored.
            if (message != null) {
                TextView contentTextView = (TextView) layout.findViewById(R.id.message);
                contentTextView.setText(message);
                // Lets a message taller than the TextView scroll inside it.
                contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                if (messageColor !=0) {
                    setTextColor(contentTextView, messageColor);
                }
            } else if (contentView != null) {
                // A View may have only one parent, and addView throws if the child is still
                // attached. A view reused from an earlier dialog or another container is therefore
                // detached first.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                ((LinearLayout) layout.findViewById(R.id.content_layout)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content_layout)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Each section background is replaced only when its resource id was set; null keeps
            // the layout's own background.
            if (topBackground != null)
                ((LinearLayout) layout.findViewById(R.id.title_layout)).setBackgroundResource(topBackground);
            if (middleBackground != null)
                ((LinearLayout) layout.findViewById(R.id.content_layout)).setBackgroundResource(middleBackground);
            if (bottomBackground != null)
                ((LinearLayout) layout.findViewById(R.id.bottom_layout)).setBackgroundResource(bottomBackground);
            // Outside-touch cancel and back-key cancel both follow the single cancelable flag.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            // Set unconditionally, so with no listener given, the dialog's cancel listener is set
            // to null. The key listener below is set only when present.
            dialog.setOnCancelListener(onCancelListener);
            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }
            return layout;
        }

        /**
         * Treats colorResId first as a color resource, which may be a selector with per-state
         * colors. When the lookup throws, the int is used as a packed ARGB color. For example,
         * R.color.x yields a state list, while 0xFF000000 normally matches no resource id, so the
         * lookup fails and the text becomes that opaque black. An int that equals a real resource
         * id is read as the resource.
         */
        private void setTextColor(TextView tv,int colorResId) {
            try {
                tv.setTextColor(context.getResources().getColorStateList(colorResId));
            } catch (Exception e) {
                tv.setTextColor(colorResId); // 有些颜色是色值，而不是状态列表
            }
        }

        public LeAlertDialog create() {
            // instantiate the dialog with the custom Theme
            final LeAlertDialog dialog = new LeAlertDialog(context, R.style.Dialog);

            // createView must run before setBuilder and setContentView because it produces
            // dialogLayout, which both the content view and the dialog-level setters depend on.
            dialogLayout = createView(dialog);

            dialog.setBuilder(this);
            dialog.setContentView(dialogLayout);
            // On small screens the window width is set to 90% of the display width, truncated to
            // whole pixels: a 720 px wide display gives 648. Otherwise the window keeps the size
            // its style and layout give it.
            if (Tool.isSmallScreenSize(context)) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (Tool.getDisplayMetrics(context).widthPixels * 0.90);
                window.setAttributes(params);
            }
            return dialog;
        }

        public Builder setBottomBackground(Integer bottomBackground) {
            this.bottomBackground = bottomBackground;
            return this;
        }

        /**
         * The Boolean is unboxed into the primitive field, so passing null throws
         * NullPointerException.
         */
        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(int resId) {
            this.icon = context.getResources().getDrawable(resId);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Resolves the string immediately with the builder's context, so the text is fixed before
         * create().
         */
        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public Builder setMiddleBackground(Integer middleBackground) {
            this.middleBackground = middleBackground;
            return this;
        }

        /**
         * Delegates to the two-argument form, which creates a fresh holder, then adds the
         * background. The call replaces any earlier negative holder, including a text color set on
         * it.
         */
        public Builder setNegativeButton(int textId, int background, OnClickListener listener) {
            setNegativeButton(textId, listener);
            negativeButtonHolder.setBackground(background);
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeButtonHolder = new ButtonHolder();
            this.negativeButtonHolder.setText(context.getString(textId));
            this.negativeButtonHolder.setOnClickListener(listener);
            return this;
        }

        /**
         * Stores the given holder itself. Changes made to it before create() are picked up, and a
         * listener changed after create() is the one a click calls.
         */
        public Builder setNegativeButton(ButtonHolder holder) {
            this.negativeButtonHolder = holder;
            return this;
        }

        public Builder setNegativeButton(String text, int background, OnClickListener listener) {
            setNegativeButton(text, listener);
            negativeButtonHolder.setBackground(background);
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeButtonHolder = new ButtonHolder();
            this.negativeButtonHolder.setText(text);
            this.negativeButtonHolder.setOnClickListener(listener);
            return this;
        }

        public Builder setNeutralButton(int textId, int background, OnClickListener listener) {
            setNeutralButton(textId, listener);
            neutralButtonHolder.setBackground(background);
            return this;
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            this.neutralButtonHolder = new ButtonHolder();
            this.neutralButtonHolder.setText(context.getString(textId));
            this.neutralButtonHolder.setOnClickListener(listener);
            return this;
        }

        public Builder setNeutralButton(ButtonHolder holder) {
            this.neutralButtonHolder = holder;
            return this;
        }

        public Builder setNeutralButton(String text, int background, OnClickListener listener) {
            setNeutralButton(text, listener);
            neutralButtonHolder.setBackground(background);
            return this;
        }

        public Builder setNeutralButton(String text, OnClickListener listener) {
            this.neutralButtonHolder = new ButtonHolder();
            this.neutralButtonHolder.setText(text);
            this.neutralButtonHolder.setOnClickListener(listener);
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setPositiveButton(int textId, int background, OnClickListener listener) {
            setPositiveButton(textId, listener);
            positiveButtonHolder.setBackground(background);
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            this.positiveButtonHolder = new ButtonHolder();
            this.positiveButtonHolder.setText(context.getString(textId));
            this.positiveButtonHolder.setOnClickListener(listener);
            return this;
        }

        public Builder setPositiveButton(ButtonHolder holder) {
            this.positiveButtonHolder = holder;
            return this;
        }

        public Builder setPositiveButton(String text, int background, OnClickListener listener) {
            setPositiveButton(text, listener);
            positiveButtonHolder.setBackground(background);
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveButtonHolder = new ButtonHolder();
            this.positiveButtonHolder.setText(text);
            this.positiveButtonHolder.setOnClickListener(listener);
            return this;
        }

        /**
         * Only affects an existing holder, so call it after setPositiveButton. A later
         * setPositiveButton builds a new holder without this color, and with no holder the call
         * does nothing.
         */
        public Builder setPositiveButtonTextColor(int color){
            if(positiveButtonHolder != null){
                positiveButtonHolder.setTextColor(color);
            }
            return this;
        }

        /**
         * Like setMessage(int), the resource is resolved now rather than at create() time.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int color){
            this.titleColor = color;
            return this;
        }
        public Builder setTopBackground(Integer topBackground) {
            this.topBackground = topBackground;
            return this;
        }

        public Builder setView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Convenience for create() followed by show(). The dialog's own show() then hides the
         * dividers of missing buttons.
         */
        public LeAlertDialog show() {
            final LeAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
