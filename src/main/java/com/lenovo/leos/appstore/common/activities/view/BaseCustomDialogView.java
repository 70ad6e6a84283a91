/*
 * Dialog whose content comes from a caller-chosen layout. The nested Builder collects view ids,
 * texts, an image URL and two listeners through chained setters. create() inflates the layout,
 * wires the buttons with ids dialog_ok and dialog_cancel, fills the views found by the given ids,
 * and makes that layout the content of a new dialog styled with R.style.Dialog. Every part is
 * optional: an unset id, an empty value or a view missing from the layout is skipped without
 * error.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.image.ImageUtil;

/**
 * 
 * 自定义对话框
 */
public class BaseCustomDialogView extends Dialog {

	public BaseCustomDialogView(Context context) {
		super(context);

	}

	public BaseCustomDialogView(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * Setters only store values and nothing touches views until create. The int and String
	 * overloads of setMessage and setTitle share one view id, so the last call decides which view
	 * is used.
	 */
	public static class Builder {
		private Context context;
		private int layoutId = 0;
		/**
		 * The cancel button only calls onDismiss with the dialog, and the confirm button only
		 * calls onClick. Neither closes the dialog by itself, so the listener has to.
		 */
		OnDismissListener cancelButtonClickListener;
		OnClickListener confirmButtonClickListener;
		private String imageUrl;
		private int imageViewId;
		private int messageViewId;
		private int titleViewId;
		private int messageResId;
		private int titleResId;
		private String message;
		private String title;

		public Builder(Context context, int layoutResId) {
			this.context = context;
			this.layoutId = layoutResId;
		}

		/**
		 * Each call inflates a fresh layout and builds a new dialog, so one builder can produce
		 * several independent dialogs.
		 */
		public BaseCustomDialogView create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final BaseCustomDialogView dialog = new BaseCustomDialogView(
					context, R.style.Dialog);
			View layout = inflater.inflate(layoutId, null);
			if (confirmButtonClickListener != null) {
				Button ok = (Button) layout.findViewById(R.id.dialog_ok);
				if (ok != null) {
					ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The tap is reported with DialogInterface.BUTTON_NEGATIVE as the
							// which argument.
							confirmButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}
			if (cancelButtonClickListener != null) {
				Button cancel = (Button) layout.findViewById(R.id.dialog_cancel);
				if (cancel != null) {
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							cancelButtonClickListener.onDismiss(dialog);
						}
					});
				}
			}
			// The resource text is set first and the String after it, so when both are given the
			// String wins. For example, setMessage(id, someRes) then setMessage(id, "Hi") shows
			// "Hi".
			if (messageResId > 0 && messageViewId > 0) {
				TextView message = (TextView) layout
						.findViewById(messageViewId);
				if (message != null) {
					message.setText(messageResId);
				}
			}
			if (messageViewId > 0 && !TextUtils.isEmpty(message)) {
				TextView messageView = (TextView) layout
						.findViewById(messageViewId);
				if (messageView != null) {
					messageView.setText(message);
				}
			}
			if (titleViewId > 0 && titleResId > 0) {
				TextView title = (TextView) layout
						.findViewById(titleViewId);
				if (title != null) {
					title.setText(titleResId);
				}
			}
			if (titleViewId > 0 && !TextUtils.isEmpty(title)) {
				TextView titleView = (TextView) layout
						.findViewById(titleViewId);
				if (titleView != null) {
					titleView.setText(title);
				}
			}
			// The image is loaded through ImageUtil.setAdDrawable and then made visible, so the
			// layout can keep it hidden when no URL is given.
			if (imageViewId > 0 && !TextUtils.isEmpty(imageUrl)) {
				ImageView img = (ImageView) layout.findViewById(imageViewId);
				if (img != null) {
					ImageUtil.setAdDrawable(img, imageUrl);
					img.setVisibility(View.VISIBLE);
				}
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setImageViewDrawable(int imageViewId, String imgUrl) {
			this.imageViewId = imageViewId;
			this.imageUrl = imgUrl;
			return this;
		}

		public Builder setMessage(int messageViewId, int messageResId) {
			this.messageViewId = messageViewId;
			this.messageResId = messageResId;
			return this;
		}

		public Builder setMessage(int messageViewId, String message) {
			this.messageViewId = messageViewId;
			this.message = message;
			return this;
		}

		public Builder setTitle(int titleViewId, int titleResId) {
			this.titleViewId = titleViewId;
			this.titleResId = titleResId;
			return this;
		}

		public Builder setTitle(int titleViewId, String title) {
			this.titleViewId = titleViewId;
			this.title = title;
			return this;
		}

		public Builder setcancelButton(
				final OnDismissListener cancelButtonClickListener) {
			this.cancelButtonClickListener = cancelButtonClickListener;
			return this;
		}

		public Builder setconfirmButton(
				final OnClickListener confirmButtonClickListener) {
			this.confirmButtonClickListener = confirmButtonClickListener;
			return this;
		}

	}

}
