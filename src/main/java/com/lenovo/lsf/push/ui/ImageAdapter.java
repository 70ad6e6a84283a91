/*
 * Supplies image views for a list of image paths, inflating the push_msg_img_item layout and
 * caching each loaded drawable by position. When a position has no cached drawable, getView asks
 * ResourcesManager to fetch it with an ImageLoadCallback, which later sets the view and fills the
 * drawables array on the UI thread. An item scrolled back into view is then shown without a second
 * fetch.
 */
package com.lenovo.lsf.push.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

class ImageAdapter extends BaseAdapter {
	final DisplayActivity activity;
	private final ArrayList<String> paths;
	final Drawable[] drawables;
	
	public ImageAdapter(DisplayActivity activity, ArrayList paths)
	{
		this.activity = activity;
		this.paths = paths;
		// Sized once from the path count, so each position in paths has exactly one cache slot.
		drawables = new Drawable[paths.size()];
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		// A recycled view is reused as is and may still show an old image until the new drawable
		// arrives.
		if (convertView == null) {
			view = (ImageView) activity.getLayoutInflater().inflate(
				DisplayManager.getResourceId(
					activity, activity.getPackageName(), "layout", "push_msg_img_item"
				),
			    parent, false
			);
		} else {
			view = (ImageView) convertView;
		}
		
		Drawable drawable = drawables[position];
		
		if (drawable != null) {
			view.setImageDrawable(drawable);
		} else {
			ResourcesManager.preDownload((String)getItem(position), new ImageLoadCallback(this, view, position));
		}
		
		return view;
	}
}
