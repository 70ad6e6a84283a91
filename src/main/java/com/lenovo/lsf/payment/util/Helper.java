/*
 * Shows a WebView JavaScript alert as a native dialog, with the title and message read from a JSON
 * object.
 */
package com.lenovo.lsf.payment.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.lenovo.lsf.payment.link.PaymentLink;

import org.json.JSONObject;

public class Helper {
	
	public static void callAlert(Context context, WebView view, String url, String defaultValue,
			final JsResult result, JSONObject ob) throws Exception {
		
		String title = ob.getString("title");
		String uiMessage = ob.getString("message");
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		
		builder.setTitle(title).
		setMessage(uiMessage).
		setPositiveButton(context.getString(PaymentLink.ok()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				result.confirm();
			}
		});
		
		// The dialog cannot be cancelled, so the only way out is the OK button, which confirms the
		// JsResult and lets the page continue.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
}
