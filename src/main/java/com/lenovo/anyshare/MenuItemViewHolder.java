/*
 * Caches a menu row's icon and label views, looked up once by the id names "icon" and "name", so
 * HistoryAdapter can reuse rows.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MenuItemViewHolder {

	ImageView icon;
	TextView label;

	public MenuItemViewHolder(View view) {
		icon = (ImageView) view.findViewById(ResourceHelper.getResourceId(view.getContext(), "id", "icon"));
		label = (TextView) view.findViewById(ResourceHelper.getResourceId(view.getContext(), "id", "name"));

	}

}
