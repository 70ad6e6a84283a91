/*
 * Cleans up after a failed item animation: it hides the floating icon (8 is GONE), removes it from
 * the layout, sets the anchor's animation tag to "false", then runs the done callback.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

class AnimationFailureCallback extends ErrorCallback {
	final ContentPage owner;
	final ImageView icon;
	final AbsoluteLayout layout;
	final View anchor;
	final DoneCallback callback;

	AnimationFailureCallback(ContentPage owner, ImageView icon,
			AbsoluteLayout layout, View anchor, DoneCallback callback) {
		this.owner = owner;
		this.icon = icon;
		this.layout = layout;
		this.anchor = anchor;
		this.callback = callback;
	}

	@Override
	public void onFailure(Exception e) {
		this.icon.setVisibility(8);
		this.layout.removeView(this.icon);
		this.anchor
				.setTag(
						ResourceHelper.getIdentifier(this.owner, "id",
								"tag_item_animation"), "false");

		// A null callback is allowed, and the cleanup above has already happened either way.
		if (this.callback != null) {
			callback.onDone();
		}
	}

}
