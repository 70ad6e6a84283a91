/*
 * Item view for padding rows. Its content view is the child named "padding_view" in the inherited
 * rootView.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;

public class PaddingItemView extends BaseItemView {

	public PaddingItemView(Context context, View aboveView) {
		super(context, aboveView);
	}

	@Override
	public View getContentView() {
		return rootView.findViewById(ResourceHelper.getResourceId(rootView.getContext(), "id", "padding_view"));
	}
}
