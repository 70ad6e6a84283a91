/*
 * BaseAdapter that shows a list of MenuItem2 entries as rows with an icon and a label. Each row is
 * inflated from layoutResId, and recycled rows are reused through a MenuItemViewHolder stored as
 * the view tag.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private List items = new ArrayList();
	private Context context;
	private int layoutResId;

	public HistoryAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
	}
	
	/**
	 * @param item the menu items to set
	 */
	public void setItems(List item) {
		// The list is kept by reference. notifyDataSetChanged makes the attached list view redraw
		// with it.
		this.items = item;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, layoutResId, null);
			holder = new MenuItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Reused rows carry the holder attached when they were inflated above, so findViewById
			// is not repeated.
			holder = (MenuItemViewHolder) convertView.getTag();
		}

		// Every entry must be a MenuItem2, or this cast fails.
		MenuItem2 item = (MenuItem2) items.get(position);
		holder.icon.setImageResource(item.iconRes);
		holder.label.setText(item.label);

		return convertView;
	}

}
