/*
 * Builds a themed dialog from a fixed layout with up to three text buttons and one content area.
 * Callers configure a Builder through chained setters, then call create. create inflates the
 * layout, shows or hides each button, hides divider lines to match the button count, and fills the
 * content area with a message, a list or a custom view. Button and list clicks go to separate
 * listener classes that read the Builder's package-visible listener and dismiss fields when the
 * click happens. So changing those fields after create still changes how an existing dialog's
 * buttons behave.
 */
package com.lenovo.magicplus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

public class CustomDialog2 extends Dialog
{

    public CustomDialog2(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Collects dialog settings; each setter returns this so calls chain, and nothing is inflated
     * until create. The view fields always point at the views of the most recent create call.
     */
    public static class Builder
    {

        /**
         * Used for string lookups, the inflater, the dialog itself and the list views built in
         * create.
         */
        private Context context;
        private String title;
        private String positiveText;
        private String neutralText;
        private String negativeText;
        private String message;
        private TextView positiveView;
        private TextView neutralView;
        private TextView negativeView;
        private TextView titleView;
        private LinearLayout buttonPanel;
        /**
         * Package-visible so the button and list click classes can read them at click time. A null
         * one means create wires no click handler for that button.
         */
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener neutralListener;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener singleChoiceListener;
        DialogInterface.OnClickListener itemListener;
        /**
         * The default -1 matches neither list branch in create, so the content area keeps its
         * layout contents or shows the custom view.
         */
        private int listType = -1;
        private int singleChoiceItemsId = -1;
        /**
         * Position passed to setItemChecked when the single-choice list is built.
         */
        private int singleChoiceCheckedId = -1;
        /**
         * Inline labels for the single-choice list; when null, the string-array resource
         * singleChoiceItemsId is loaded instead.
         */
        private String[] items = null;
        private int itemsId = -1;
        /**
         * Inline labels for the plain item list; when null, the string-array resource itemsId is
         * loaded instead.
         */
        private String[] itemsArray = null;
        /**
         * Read on each button click: when true, the dialog closes after that button's listener
         * runs. The two-argument setters leave these as they are, so true applies unless a
         * three-argument setter ran.
         */
        boolean dismissOnPositive = true;
        boolean dismissOnNegative = true;
        boolean dismissOnNeutral = true;
        /**
         * Pick between selectedBackgroundRes and backgroundRes for each button. Both resources are
         * the same drawable, so either flag value gives the same look.
         */
        private boolean positiveRounded = true;
        private boolean negativeRounded = false;
        private boolean neutralRounded = false;
        /**
         * Shown in the content area only when no message is set and listType is neither 0 nor 2.
         */
        private View customView;

        private int selectedBackgroundRes = R.drawable.magicplus_home_page_button_healthcheckup_selector;
        private int backgroundRes = R.drawable.magicplus_home_page_button_healthcheckup_selector;

        public Builder(Context previewcontext)
        {
            context = previewcontext;
        }

        /**
         * Resolves the resource right away. The cast needs the text to be a plain String, not a
         * styled one.
         */
        public Builder setTitle(int previewtitle)
        {
            title = (String) context.getText(previewtitle);
            return this;
        }

        /**
         * A null listener is replaced with a do-nothing one, so create still wires the button and
         * a click still closes the dialog while dismissOnPositive is true. Leaves
         * dismissOnPositive unchanged.
         */
        public Builder setPositiveButton(int previewPositiveText, DialogInterface.OnClickListener listener)
        {
            positiveText = (String) context.getText(previewPositiveText);
            if (listener == null)
            {
                positiveListener = new NoOpPositiveClickListener(this);
            } else
            {
                positiveListener = listener;
            }
            return this;
        }

        /**
         * Same as the two-argument form, but also sets whether a click dismisses the dialog; false
         * keeps it open after the listener runs.
         */
        public Builder setPositiveButton(int previewPositiveText,
                DialogInterface.OnClickListener listener, boolean dismiss)
        {
            dismissOnPositive = dismiss;
            positiveText = (String) context.getText(previewPositiveText);
            if (listener == null)
            {
                positiveListener = new NoOpPositiveCloseListener(this);
            } else
            {
                positiveListener = listener;
            }
            return this;
        }

        /**
         * The view is added to the content area as is, so it must not already have a parent when
         * create runs.
         */
        public CustomDialog2.Builder setCustomView(View previewView)
        {
            customView = previewView;
            return this;
        }

        /**
         * A non-null message takes priority over any list or custom view in create.
         */
        public CustomDialog2.Builder setMessage(String textMessage)
        {
            message = textMessage;
            return this;
        }

        /**
         * Each call inflates a fresh layout and a new dialog, and overwrites the Builder's view
         * fields with that layout's views.
         */
        public CustomDialog2 create()
        {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CustomDialog2 dialog = new CustomDialog2(context, R.style.Dialog);
            int btnCount = 0;
            // Inflated with no parent; the dialog calls below attach it to the window.
            final View layout = inflater.inflate(
                    R.layout.magicplus_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonPanel = (LinearLayout) layout.findViewById(R.id.button);
            titleView = ((TextView) layout.findViewById(R.id.title));
            // If setTitle was never called, title is null and the title view is left empty.
            titleView.setText(title);
            // Each button follows the same pattern. With text, it is labelled, given its
            // background, wired to a click class that calls the stored listener, and counted.
            // Without text, it is set to GONE and not counted.
            if (positiveText != null)
            {
                positiveView = ((TextView) layout
                        .findViewById(R.id.positiveButton));
                positiveView.setText(positiveText);
                // Must run after positiveView is assigned above, since the update method reads
                // that field.
                updatePositiveBackground();
                // Always true after either setPositiveButton form, because the setters replace
                // null with a no-op listener.
                if (positiveListener != null)
                {
                    ((TextView) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new PositiveButtonClickListener(
                                    this, dialog));
                }
                btnCount++;
            } else
            {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setVisibility(View.GONE);
            }

            if (neutralText != null)
            {
                neutralView = ((TextView) layout
                        .findViewById(R.id.neutralButton));
                neutralView.setText(neutralText);
                updateNeutralBackground();
                if (neutralListener != null)
                {
                    ((TextView) layout.findViewById(R.id.neutralButton))
                            .setOnClickListener(new NeutralButtonClickListener(
                                    this, dialog));
                }
                btnCount++;
            } else
            {
                ((TextView) layout.findViewById(R.id.neutralButton))
                        .setVisibility(View.GONE);
            }

            if (negativeText != null)
            {
                negativeView = ((TextView) layout
                        .findViewById(R.id.negativeButton));
                negativeView.setText(negativeText);
                updateNegativeBackground();
                if (negativeListener != null)
                {
                    ((TextView) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new NegativeButtonClickListener(
                                    this, dialog));
                }
                btnCount++;
            } else
            {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setVisibility(View.GONE);
            }

            // The cases fall through on purpose. With 0 or 1 buttons both divider lines are
            // hidden, with 2 only the second, and with 3 both stay. For example, positive plus
            // negative gives btnCount 2, so only btn_splitline2 is hidden.
            switch (btnCount)
            {
                case 0:
                    layout.findViewById(R.id.btn_splitline1).setVisibility(
                            View.GONE);
                case 1:
                    layout.findViewById(R.id.btn_splitline1).setVisibility(
                            View.GONE);
                case 2:
                    layout.findViewById(R.id.btn_splitline2).setVisibility(
                            View.GONE);
                    break;

                default:
                    break;
            }

            // list type 0 shows a single-choice list, 2 a plain item list
            if (message != null)
            {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (listType == 0)
            {
                // Only reached when message is null; the list replaces whatever the layout's
                // content area held.
                addSingleChoiceList(layout, dialog);
            } else if (listType == 2)
            {
                // The plain list also hides the whole button row, so any buttons configured above
                // are not shown.
                addItemList(layout, dialog);
            } else if (customView != null)
            {
                ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.content)).addView(
                        customView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);          
            return dialog;
        }

        /**
         * Builds one text row per label, taken from itemsArray or, when that is null, from the
         * string-array resource itemsId. One of the two must be set before create, since itemsId
         * defaults to -1. A tap goes to ListItemClickListener, which reports the position and
         * closes the dialog.
         */
        private void addItemList(View layout, CustomDialog2 dialog)
        {
            String[] itemsStringArray = null;
            if (itemsArray == null)
            {
                itemsStringArray = context.getResources().getStringArray(
                        itemsId);
            } else
            {
                itemsStringArray = itemsArray;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, itemsStringArray);
            ListView lv = new ListView(context);
            // A transparent cache color hint keeps the list from drawing a solid background while
            // it scrolls.
            lv.setCacheColorHint(context.getResources().getColor(
                    R.color.transparent));
            lv.setAdapter(adapter);
            ((LinearLayout) layout.findViewById(R.id.button)).setVisibility(View.GONE);
            ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
            ((LinearLayout)layout.findViewById(R.id.content)).addView(
                    lv, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));  
            lv.setOnItemClickListener(new ListItemClickListener(this, dialog)); 
        }

        /**
         * These three methods only read the rounded flags. They must run after the matching view
         * field is set in create, or they would dereference null.
         */
        private void updateNegativeBackground()
        {
            if (negativeRounded)
            {
                negativeView.setBackgroundResource(selectedBackgroundRes);
            } else
            {
                negativeView.setBackgroundResource(backgroundRes);
            }
        }

        private void updateNeutralBackground()
        {
            if (neutralRounded)
            {
                neutralView.setBackgroundResource(selectedBackgroundRes);
            } else
            {
                neutralView.setBackgroundResource(backgroundRes);
            }
        }

        private void updatePositiveBackground()
        {
            if (positiveRounded)
            {
                positiveView.setBackgroundResource(selectedBackgroundRes);
            } else
            {
                positiveView.setBackgroundResource(backgroundRes);
            }
        }

        /**
         * Works like addItemList but with single-choice rows; items, or else resource
         * singleChoiceItemsId, feeds the adapter. Unlike the plain list, the button row stays
         * visible and a tap does not dismiss the dialog.
         */
        private void addSingleChoiceList(View layout, CustomDialog2 dialog)
        {
            ArrayAdapter<String> adapter = null;
            if (items != null)
            {
                adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_single_choice, items); 
            } else
            {
                adapter = new ArrayAdapter<String>(
                        context,
                        android.R.layout.simple_list_item_single_choice,
                        context.getResources().getStringArray(singleChoiceItemsId));
            }
            ListView lv = new ListView(context);
            Logger.info("devlog", "singleChoiceCheckedId=" + singleChoiceCheckedId);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lv.setCacheColorHint(context.getResources().getColor(
                    R.color.transparent));
            lv.setAdapter(adapter);
            // Keeps row children from taking focus, so taps reach the list's item click listener.
            lv.setItemsCanFocus(false);
            // Runs after setChoiceMode, because the list only records checked state once a choice
            // mode is set.
            lv.setItemChecked(singleChoiceCheckedId, true);
            ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
            ((LinearLayout)layout.findViewById(R.id.content)).addView(
                    lv, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            lv.setOnItemClickListener(new SingleChoiceItemClickListener(this,
                    dialog));
            
        }

        /**
         * Leaves dismissOnNeutral at its value, true by default, so a neutral click normally
         * closes the dialog after the listener runs.
         */
        public CustomDialog2.Builder setNeutralButton(int previewNeutralText,
                DialogInterface.OnClickListener listener)
        {
            neutralText = (String) context.getText(previewNeutralText);
            if (listener == null)
            {
                neutralListener = new NoOpNeutralClickListener(this);
            } else
            {
                neutralListener = listener;
            }
            return this;
        }

        /**
         * Same as the two-argument form plus the dismiss choice. With false, the dialog stays open
         * after the negative listener runs.
         */
        public CustomDialog2.Builder setNegativeButton(int previewNegativeText,
                DialogInterface.OnClickListener listener, boolean dismiss)
        {
            dismissOnNegative = dismiss;
            negativeText = (String) context.getText(previewNegativeText);
            if (listener == null)
            {
                negativeListener = new NoOpNegativeCloseListener(this);

            } else
            {
                negativeListener = listener;
            }
            return this;
        }

        /**
         * Leaves dismissOnNegative as it is, so the default true applies unless the three-argument
         * form set it.
         */
        public CustomDialog2.Builder setNegativeButton(int previewNegativeText,
                DialogInterface.OnClickListener listener)
        {
            negativeText = (String) context.getText(previewNegativeText);
            if (listener == null)
            {
                negativeListener = new NoOpNegativeClickListener(this);

            } else
            {
                negativeListener = listener;
            }

            return this;
        }

    }
}
