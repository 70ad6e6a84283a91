/*
 * A themed feedback dialog put together by its nested Builder, which inflates the feedback layout,
 * sets the title and button texts, and wires the buttons to the caller's listeners. Listeners must
 * be set before create(), because create reads them only once. The getters read fields from the
 * inflated view, so they need create() to have run first. The button handlers do not dismiss the
 * dialog themselves; each listener receives the dialog and decides what to do with it.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;

public class NetworkFeedbackView extends Dialog {

    public NetworkFeedbackView(Context context, int temaId) {
        super(context, temaId);
    }

    public NetworkFeedbackView(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;

        /**
         * Kept after create() so that the getters can read the form fields from it.
         */
        private View view;

        DialogInterface.OnClickListener confirmButtonClickListener;
        DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public NetworkFeedbackView create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final NetworkFeedbackView dialog = new NetworkFeedbackView(context, R.style.Dialog);
            // Inflated without a parent and then set as the dialog's content below.
            view = inflater.inflate(R.layout.appstore_network_check_feedback, null);
            TextView titleView = (TextView) view.findViewById(R.id.tv_common_dialog_top_title);
            Button leftButton = (Button) view.findViewById(R.id.common_dialog_bottom_buttom_left);
            Button rightButton = (Button) view.findViewById(R.id.common_dialog_bottom_buttom_right);

            //设置标题
            titleView.setText(R.string.appstore_network_check_feedback_title);
            leftButton.setText(R.string.appstore_network_check_feedback_cancel);
            rightButton.setText(R.string.appstore_network_check_feedback_submit);

            // Without a confirm listener, the submit button has no click handler.
            if (confirmButtonClickListener != null) {
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // The same listener handles both system cancels and taps on the left button; the tap
            // calls onCancel directly rather than cancelling the dialog.
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onCancel(dialog);
                    }
                });
            }

            dialog.setContentView(view);

            return dialog;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            this.confirmButtonClickListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Valid only after create(), since view is null until then.
         */
        public String getContent() {
            EditText content = (EditText) view.findViewById(R.id.feedback_content);
            return content.getText().toString();
        }

        public EditText getEdtMailAdress() {
            return (EditText) view.findViewById(R.id.feedback_mail);
        }

        public CheckBox getChkAdvice() {
            return (CheckBox) view.findViewById(R.id.feedback_advice);
        }

        public CheckBox getChkQuestion() {
            return (CheckBox) view.findViewById(R.id.feedback_question);
        }

        public CheckBox getChkCompliment() {
            return (CheckBox) view.findViewById(R.id.feedback_compliment);
        }

        public String getPhoneNumber() {
            EditText phoneNumber = (EditText) view.findViewById(R.id.feedback_phone);
            return phoneNumber.getText().toString();
        }

    }
}
