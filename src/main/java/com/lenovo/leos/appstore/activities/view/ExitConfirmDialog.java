/*
 * Builds an exit confirmation dialog with a message, confirm and cancel buttons, and an optional
 * self-upgrade checkbox drawn as a compound drawable on a text view. The checkbox state lives in
 * the dialog's optionChecked field. Taps on the hint toggle it, and it is handed to the confirm
 * listener, so callers can also read it later through isOptionChecked. Builder gathers settings,
 * and create() inflates the layout, wires the handlers and, on small screens, widens the window to
 * 90% of the display.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.StringUtils;
import com.lenovo.leos.appstore.utils.Tool;

public class ExitConfirmDialog extends Dialog {
	public ExitConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public ExitConfirmDialog(Context context) {
		super(context);
	}

	/**
	 * Set only by the builder's create() and by the hint's click handler; it stays false when the
	 * option is hidden.
	 */
	boolean optionChecked = false;

	public boolean isOptionChecked() {
		return optionChecked;
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private boolean optionVisible = false;
		String message;
		private Context context;
		/**
		 * Must be set before create() for the confirm button to get a handler at all; that handler
		 * then reads this field at click time.
		 */
		OnClickListener confirmButtonClickListener;
		/**
		 * Called only from the cancel button handler and never registered on the dialog, so other
		 * ways of dismissing the dialog do not notify it.
		 */
		DialogInterface.OnDismissListener cancelButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Create the custom dialog
		 */
		public ExitConfirmDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ExitConfirmDialog dialog = new ExitConfirmDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.exit_confirm_dialog, null);
			TextView tv = (TextView) layout
					.findViewById(R.id.dialog_exit_message);
			tv.setText(message);
			if (confirmButtonClickListener != null) {
				Button button = (Button) layout.findViewById(R.id.dialog_ok);

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener gets the option's state and must dismiss the dialog
						// itself, since this handler does not.
						confirmButtonClickListener.onClick(dialog, dialog.optionChecked);
					}
				});
			}

			Button cancelButton = (Button) layout
					.findViewById(R.id.common_dialog_bottom_buttom_left);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses first and then notifies, so the listener receives a dialog that is
					// already dismissed.
					dialog.dismiss();
					if (cancelButtonClickListener != null) {
						cancelButtonClickListener.onDismiss(dialog);
					}
				}
			});
			final TextView hint = (TextView) layout
					.findViewById(R.id.self_upgrade_option);
			CharSequence optionHint = StringUtils.getFormatedNamePlateStr(context,
					R.string.exit_confirm_self_upgrade_option_hint);
			hint.setText(optionHint);
			if (optionVisible) {
				// A visible option starts checked and shows the checked drawable.
				dialog.optionChecked = true;
				if (dialog.optionChecked) {
					hint.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.upgrade_checkbox_checked, 0, 0, 0);
				} else {
					hint.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.upgrade_checkbox_unchecked, 0, 0, 0);
				}
			} else {
				// A hidden option keeps optionChecked false, so the confirm listener receives
				// false.
				hint.setVisibility(View.GONE);
			}
			hint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap flips the state and swaps the left drawable to match it.
					dialog.optionChecked = !dialog.optionChecked;
					if (dialog.optionChecked) {
						hint.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.upgrade_checkbox_checked, 0, 0, 0);
					} else {
						hint.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.upgrade_checkbox_unchecked, 0, 0, 0);
					}
				}
			});
			dialog.setContentView(layout);
			// On small screens the window width becomes 90% of the display width, truncated to an
			// int; for example, 720 px gives 648 px.
			if(Tool.isSmallScreenSize(context)){
				Window paramsWindow = dialog.getWindow();
				WindowManager.LayoutParams params = paramsWindow
						.getAttributes();
				int scwidth = Tool.getDisplayMetrics(context).widthPixels;
				params.width = (int) (scwidth * 0.9);
				paramsWindow.setAttributes(params);
			}
			return dialog;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Controls both whether the hint is shown and, through create(), whether the option starts
		 * checked.
		 */
		public Builder setOptionVisible(boolean visible) {
			this.optionVisible = visible;
			return this;
		}

		/**
		 * Set the cancel button listener
		 */
		public Builder setcancelButton(
				DialogInterface.OnDismissListener listener) {
			this.cancelButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the confirm button listener
		 */
		public Builder setconfirmButton(OnClickListener listener) {
			confirmButtonClickListener = listener;
			return this;
		}
	}

	/** The confirm button's listener: isChecked is the self-upgrade option's state. */
	public interface OnClickListener {
		void onClick(ExitConfirmDialog dialog, boolean isChecked);
	}
}
