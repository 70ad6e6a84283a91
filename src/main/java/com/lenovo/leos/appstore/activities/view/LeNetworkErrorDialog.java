/*
 * Shows a themed dialog from the network_error_dialog_view layout, assembled by a Builder. Setters
 * on the Builder record optional confirm and cancel listeners, and create wires each set listener
 * to its button. The handler calls the listener and then dismisses the dialog. Both setMessage
 * overloads store nothing and just return the builder.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lenovo.leos.appstore.R;

public class LeNetworkErrorDialog extends Dialog {
	public LeNetworkErrorDialog(Context context, int theme) {
		super(context, theme);
	}

	public LeNetworkErrorDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		DialogInterface.OnClickListener confirmButtonClickListener;
		/**
		 * Although it is typed as a dismiss listener, this is called only from the cancel button.
		 * It is not registered on the dialog, so closing the dialog by other means does not call
		 * it.
		 */
		DialogInterface.OnDismissListener cancelButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public LeNetworkErrorDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final LeNetworkErrorDialog dialog = new LeNetworkErrorDialog(context,
					R.style.Dialog);
			// Inflating with a null parent means the layout_* attributes on the layout's root
			// element are not applied.
			View layout = inflater.inflate(R.layout.network_error_dialog_view,
					null);
			// set the confirm button
			if (confirmButtonClickListener != null) {
				((Button) layout.findViewById(R.id.dialog_ok))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The listener runs before dismiss and receives the dialog
								// together with BUTTON_POSITIVE. If no listener was set, the
								// button gets no handler and tapping it does nothing.
								confirmButtonClickListener.onClick(
										dialog,
										Dialog.BUTTON_POSITIVE);
								dialog.dismiss();
							}
						});
			}
			// set the cancel button
			if (cancelButtonClickListener != null) {
				((Button) layout.findViewById(R.id.dialog_cancel))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								cancelButtonClickListener.onDismiss(dialog);
								dialog.dismiss();
							}
						});
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Listeners are read only inside create, so they must be set before it is called.
		 */
		public Builder setconfirmButton(
				DialogInterface.OnClickListener listener) {
			this.confirmButtonClickListener = listener;
			return this;
		}

		public Builder setMessage(String string) {
			return this;
		}

		public Builder setMessage(int messageId) {
			return this;
		}

		public Builder setcancelButton(DialogInterface.OnDismissListener listener) {
			this.cancelButtonClickListener = listener;
			return this;
		}
	}
}
