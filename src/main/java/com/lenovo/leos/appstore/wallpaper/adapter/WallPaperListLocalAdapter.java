/*
 * Shows locally stored wallpapers two per row. getCount turns the wallpaper total into a row
 * count, getView maps each row to a pair of list indices, and initView binds one ImageView per
 * index. That binding sizes the view from Tools.getWallPaperIconRect, loads the image through
 * ImageCenter, and on click opens WallPaperBrowseActivity with the whole list and the tapped
 * index. One touch listener, shared by all icons, dims an icon while it is pressed.
 */
package com.lenovo.leos.appstore.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.activities.WallPaperBrowseActivity;
import com.lenovo.leos.appstore.wallpaper.data.ImageCenter;
import com.lenovo.leos.appstore.wallpaper.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class WallPaperListLocalAdapter extends BaseAdapter {
	
	/**
	 * The adapter owns this list: the constructor and setData copy entries into it, so later
	 * changes to the caller's list are not seen until setData runs again.
	 */
	final ArrayList<WallPaper> wallPaperList = new ArrayList<WallPaper>();
	Context mContext;

	private LayoutInflater inflater;
	private Drawable defaultDrawable;
	/**
	 * Returns false so the event still reaches the click listener that initView sets.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {  
				if (v instanceof ImageView) {
					ImageView img = (ImageView) v;
					img.setAlpha(80);
				}
				
				v.invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP 
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (v instanceof ImageView) {
					ImageView img = (ImageView) v;
					img.setAlpha(255);
				}
				v.invalidate();
			}
			return false;
		}
	};

	public WallPaperListLocalAdapter(Context context,
							  List<WallPaper> wallPaperList) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultDrawable = context.getResources().getDrawable(R.drawable.img_default);
		this.wallPaperList.addAll(wallPaperList);
	}

	private void initView(final int position, ImageView iconView) {
		// Row views are recycled, so an index past the end must clear the listeners and image left
		// by an earlier binding. INVISIBLE keeps the slot's space. With 5 wallpapers, row 2 binds
		// index 4 and hides index 5.
		if (position >= wallPaperList.size()) {
			iconView.setOnClickListener(null);
			iconView.setOnTouchListener(null);
			iconView.setImageDrawable(null);
			iconView.setVisibility(View.INVISIBLE);
		} else {
			if (iconView.getVisibility() != View.VISIBLE) {
				iconView.setVisibility(View.VISIBLE);
			}
			WallPaper wallPaper = wallPaperList.get(position);
			Rect wallPaperRect = Tools.getWallPaperIconRect(mContext);
			ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
			layoutParams.height = wallPaperRect.height();
			iconView.setLayoutParams(layoutParams);
			ImageCenter.setDrawable(iconView, wallPaper.getLocalUrl(), defaultDrawable,
					wallPaperRect);

			iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,WallPaperBrowseActivity.class);
					// The extras carry the full list and this slot's index, so the browse screen
					// can page through all local wallpapers starting at the tapped one.
					intent.putParcelableArrayListExtra("browse_uri_list", wallPaperList);
					intent.putExtra("browse_position", position);
					intent.putExtra("local", true);
					mContext.startActivity(intent);
				}

			});

			iconView.setOnTouchListener(onTouchListener);

		}
	}

	@Override
	public int getCount() {
		// Rounds up: 5 wallpapers give (5 >> 1) + 5 % 2 = 2 + 1 = 3, and an empty list gives 0.
		int count = 0;
		if(!wallPaperList.isEmpty()){
			int total = wallPaperList.size();
			// 要显示的行数
			count = (total >> 1) + total % 2;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return wallPaperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row p shows wallpapers 2p and 2p+1. For example, row 1 shows indices 2 and 3.
		final int index = position << 1;
		if (convertView == null) {
           convertView = inflater.inflate(R.layout.local_list_item, null);
		}
		if (convertView != null) {
			initView(index, (ImageView) convertView.findViewById(R.id.leftIcon));
			initView(index + 1, (ImageView) convertView.findViewById(R.id.rightIcon));
		}
		return convertView;
	}

	public void setData(List<WallPaper> list) {
		wallPaperList.clear();
		// A null list leaves the adapter empty. notifyDataSetChanged makes the list re-query
		// getCount and rebind its rows.
		if (null != list) {
			wallPaperList.addAll(list);
		}
		notifyDataSetChanged();
	}
}
