/*
 * Looks up the content page's views by resource name and wires them, whether or not an exception
 * is passed: the pagers, the container and the single-share text, which starts hidden. The gift
 * box is a new floating view when the page is floating and otherwise the one from the layout;
 * either way it gets the page's gift box listener. The OK button is set to confirm the page.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.anyshare.content.ContentPagers;
import com.lenovo.anyshare.widget.GiftBox;

class GiftBoxInitCallback extends ErrorCallback {
	final ContentPage holder;
	
	GiftBoxInitCallback(ContentPage holder) {
		this.holder = holder;
	}

	@Override
	public void callback(Exception e) {
		this.holder.pagers = ((ContentPagers) this.holder.findViewById(ResourceHelper.getIdentifier(this.holder,
				"id", "pick_content_pagers")));
		this.holder.container = ((ViewGroup) this.holder
				.findViewById(ResourceHelper.getIdentifier(this.holder,
						"id", "main_container")));
		this.holder.singleShareInfo = ((TextView) this.holder
				.findViewById(ResourceHelper.getIdentifier(this.holder,
						"id", "single_share_info")));
		this.holder.singleShareInfo.setVisibility(View.GONE);

		if (this.holder.floating)
			this.holder.giftBox = new GiftBoxFloatingView(this.holder);
		else {
			this.holder.giftBox = ((GiftBox) this.holder
					.findViewById(ResourceHelper.getIdentifier(this.holder,
							"id", "gift_box")));
		}
		this.holder.giftBox
				.setGiftBoxListener(this.holder.giftBoxListener);

		this.holder
				.findViewById(
						ResourceHelper.getIdentifier(this.holder, "id",
								"ok")).setOnClickListener(
						new OkClickListener2(this));
	}
}
