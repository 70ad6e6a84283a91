/*
 * Builds an upgrade-style dialog from an inflated layout. Builder collects a subtitle, message,
 * confirm text and listeners, and create() wires them into a new CustomDialog themed with
 * R.style.Dialog. The main title comes from a formatted string resource, not from the builder, and
 * the message view scrolls so long text fits. Values set after create() do not reach that dialog,
 * except the two button handlers, which read the builder's listener fields at click time.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.StringUtils;

@SuppressWarnings({ "deprecation", "unused" })
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private String subTitle;
		private CharSequence message;
		private String confirmText;
		private Context context;
		DialogInterface.OnClickListener confirmButtonClickListener;
		DialogInterface.OnCancelListener cancelListener;
		private SpannableStringBuilder spannableStringBuilder;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,R.style.Dialog);
			View layout = inflater.inflate(R.layout.upgradedialog, null);

			// set the confirm button
			if (confirmButtonClickListener != null) {
				((Button) layout.findViewById(R.id.upgrade_confirm))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Only the listener is called here; the dialog is not dismissed,
								// so it stays open unless the listener closes it.
								confirmButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			
			if (cancelListener != null) {
				// The same listener also handles system cancels such as a back press, so both
				// paths reach one callback.
				dialog.setOnCancelListener(cancelListener);
				
				final View cancel = layout.findViewById(R.id.dialog_cancele);
				cancel.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Calls the listener directly instead of dialog.cancel(), so the dialog
		            	// stays shown unless the listener dismisses it.
		            	cancelListener.onCancel(dialog);
		            }
		        });
			}

			TextView maintitle = (TextView) layout
					.findViewById(R.id.upgrade_main_title);
			CharSequence title = StringUtils.getFormatedNamePlateStr(context,
					R.string.store_update_title);
			maintitle.setText(title);

			TextView subtitle = (TextView) layout
					.findViewById(R.id.upgrade_subtitle);
			subtitle.setText(subTitle);

			TextView content = (TextView) layout
					.findViewById(R.id.upgrade_message);
			content.setText(message);
			// Lets a message taller than the view scroll inside the TextView.
			content.setMovementMethod(ScrollingMovementMethod.getInstance());

			dialog.setContentView(layout);

			Button confirm = (Button) layout.findViewById(R.id.upgrade_confirm);
			confirm.setText(confirmText);

			return dialog;
		}

		/**
		 * Unlike the other setters this returns nothing, so it cannot be chained; if it is never
		 * called, the confirm button gets null text.
		 */
		public void setConfirmText(String confirmText) {
			this.confirmText = confirmText;
		}

		/**
		 * Resolves the resource id at once through the builder's context, keeping any styling of
		 * the string.
		 */
		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public Builder setSubTitle(String message) {
			this.subTitle = message;
			return this;
		}

		/**
		 * Set the confirm button listener
		 */
		public Builder setconfirmButton(
				DialogInterface.OnClickListener listener) {
			confirmButtonClickListener = listener;
			return this;
		}
	}

}
