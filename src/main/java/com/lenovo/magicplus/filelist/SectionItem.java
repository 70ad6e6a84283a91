/*
 * A header entry that shows one title and has no children. Because its child count is zero, the
 * list does not ask it for a child view, which is why getChildView can return null.
 */
package com.lenovo.magicplus.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.magicplus.R;

public class SectionItem implements ListEntry {

	public int getLayoutId() {
		return R.layout.magicplus_list_section_item;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public View getGroupView(LayoutInflater inflater, Context context,
			View convertView) {
		// A fresh layout is inflated each time and convertView is ignored; the title is null until
		// setTitle runs.
		LinearLayout rowView = (LinearLayout) inflater.inflate(getLayoutId(),
				null);
		TextView title = (TextView) rowView.findViewById(R.id.section_title);
		title.setText(this.title);
		return rowView;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public View getChildView(LayoutInflater inflater, Context context,
			View convertView) {
		return null;
	}

	private String title;
}
