/*
 * Builds dialogs on the Context given at construction without showing them, so callers must call
 * show. The confirmation AlertDialog and the cancelable progress dialog report user actions
 * through PaymentDialogCallback.onReturnDialog with codes 0 for the positive button, 1 for the
 * neutral button and 3 for a cancel. The plain message Dialog takes its theme, layout and text
 * view id from PaymentLink.
 */
package com.lenovo.lsf.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;

public class PaymentDialog {
	public PaymentDialog mPaymentDialog;
	String TAG = "PAY_SDK";
	Context mContext;

	public PaymentDialog(Context mContext) {
		this.mContext = mContext;
	}

	public AlertDialog createDialog(String message, String positive,
			String negative, final PaymentDialogCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so the back key does nothing and only the two buttons close it; the
		// negative label goes on the neutral button, which reports code 1 with false.
		builder.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.i(TAG, "开始下载====?");
								if (callback != null)
									callback.onReturnDialog("0", true);
							}
						})
				.setNeutralButton(negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null)
									callback.onReturnDialog("1", false);
							}
						});

		AlertDialog dialog = builder.create();
		return dialog;
	}

	public Dialog createDialog(String message) {
		Dialog mDialog = new Dialog(mContext,
				PaymentLink.TransitionDialog());
		mDialog.setContentView(PaymentLink.dialog());
		// The layout from PaymentLink.dialog() must contain the view with id PaymentLink.text(),
		// since its text is set without a null check.
		TextView mTextView = (TextView) mDialog.findViewById(PaymentLink
				.text());
		mTextView.setText(message);
		return mDialog;
	}

	/**
	 * 安装包信息下载中的进度框
	 */
	public ProgressDialog createDownloadProgressDialog(String message,
			final PaymentDialogCallback callback, boolean cancelable) {
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage(message);
		pd.setIndeterminate(true);
		pd.setCancelable(cancelable);
		pd.setCanceledOnTouchOutside(false);
		// The listener is attached only when cancelable, so a non-cancelable dialog never reports
		// code 3; touching outside never cancels in either case.
		if (cancelable) {
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (callback != null) {
						callback.onReturnDialog("3", true);
					}
				}
			});
		}
		return pd;

	}

}
