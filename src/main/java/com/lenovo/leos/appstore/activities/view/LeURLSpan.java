/*
 * A link span that, when tapped inside a TextView, removes double quotes from its URL, records the
 * keyword and opens an app search for it. Links are drawn in one fixed color with no underline.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.appstore.utils.Tracer;

public class LeURLSpan extends URLSpan {

	public LeURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		if (widget instanceof TextView) {
			// The URL text serves as the search keyword rather than being opened as an address.
			String tag = this.getURL().replaceAll("\"", "");
			ContentValues values = new ContentValues();
			values.put("key", tag);
			Tracer.userAction("HotLinkSearch", values);
			Context mContext = widget.getContext();
			Uri uri = Uri.parse("magicplus://ptn/appsearch.do?keywords=" + Uri.encode(tag) + "&mode=" + "link");
			Intent it = new Intent();
			it.setData(uri);
			mContext.startActivity(it);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super is not called, so this color and the missing underline replace the default link
		// style.
		ds.setColor(0xFF1344A3);
		ds.setUnderlineText(false);
	}

}
