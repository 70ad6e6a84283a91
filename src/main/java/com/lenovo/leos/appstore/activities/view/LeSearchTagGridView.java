/*
 * Shows hot search labels in a 16-cell grid made of 15 colored tag cells and a final cell that
 * loads the next batch. initHotTag must run first: it copies the labels into currentHotList, loads
 * the color palette and installs GridViewAdapter, which reads that same list. changeHotTagText
 * later overwrites that list in place from allHotList and notifies the adapter. The shared
 * viewFlag decides whether getView rebinds a recycled cell. changeHotTagText sets it, while
 * binding the last cell or a height that stays the same or grows clears it. Tapping a tag hides
 * the keyboard and starts a search intent for that tag.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.mode.HotLabel;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LeSearchTagGridView extends GridView {
	private OnResizeListener mListener;
	private LayoutInflater inflater;
	Context mContext;
	InputMethodManager imm;
	private GridViewAdapter gridAdapter;
	private List<Integer> colorList = new LinkedList<Integer>();
	private List<HotLabel> currentHotList = new ArrayList<HotLabel>();
	List<HotLabel> allHotList = new ArrayList<HotLabel>();
	/**
	 * Read position in allHotList for the next batch; it starts at 15 because initHotTag already
	 * puts labels 0 to 14 on screen.
	 */
	private int keyListSubscript = 15;
	/**
	 * When false, getView returns recycled cells as they are instead of rebinding their text,
	 * color and listeners.
	 */
	private boolean viewFlag = true;
	private String currentParam = "";
	/**
	 * Set when initHotTag received no labels and showed only empty cells.
	 */
	private boolean isNeedReInit = false;

	public LeSearchTagGridView(Context context) {
		super(context);
		getUI(context);
	}

	public LeSearchTagGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getUI(context);
	}

	public LeSearchTagGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getUI(context);
	}

	private void getUI(Context context) {
		this.mContext = context;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setBackgroundColor(Color.WHITE);
	}

	/**
	 * With isRefresh false, copies the next labels from keyListSubscript into the front slots,
	 * wrapping to index 0 at the end of the list; with true, rebuilds through initHotTag at the
	 * current height.
	 */
	public void changeHotTagText(List<HotLabel> allHotList, boolean isRefresh) {
		LogHelper.d("HotTagGrid", "changeHotTagText");
		if (allHotList == null || allHotList.isEmpty())
			return;
		if (!isRefresh) {
			int i = keyListSubscript;
			int j = 0;
			// Without a wrap this copies 15 labels into slots 0 to 14. Once the read index wraps,
			// i drops below the bound, so the j limit ends the loop after 16 copies, which also
			// fill slot 15. Example with 40 labels and subscript 30: labels 30 to 39 and then 0 to
			// 5 are copied, and the subscript becomes 6.
			while (i < keyListSubscript + 15) {
				if (i >= allHotList.size()) {
					i = 0;
				}
				HotLabel keyword = allHotList.get(i);
				currentHotList.set(j, keyword);
				i++;
				if (++j > 15)
					break;
			}
			keyListSubscript = i;
		} else {
			initHotTag(allHotList, getHeight());
		}
		// Rebinding must be allowed so that recycled cells show the new text.
		viewFlag = true;
		gridAdapter.notifyDataSetChanged();
	}

	public String getCurPageName() {
		return currentParam;
	}

	/**
	 * Inserts every label, then pads with empty labels up to 16 entries so the adapter's 16
	 * positions all have an item; with a null or empty list all 16 are empty.
	 */
	public void initHotTag(List<HotLabel> allHotList, int height) {
		this.allHotList = allHotList;
		int i = 0;
		if(allHotList != null && !allHotList.isEmpty()) {
			for (;i < allHotList.size(); i++) {
				HotLabel keyword = allHotList.get(i);
				currentHotList.add(i, keyword);
			}
			for (;i < 16; i++) {
				HotLabel keyword = new HotLabel();
				keyword.setK("");
				currentHotList.add(i, keyword);
			}
		} else {
			for (;i < 16; i++) {
				HotLabel keyword = new HotLabel();
				keyword.setK("");
				currentHotList.add(i, keyword);
			}
			isNeedReInit  = true;
		}
		// The palette is read only on the first call.
		if (colorList.isEmpty()) {
			int[] rainBow = getResources().getIntArray(R.array.searchColor);
			for(int k = 0;k < rainBow.length;k++) {
				colorList.add(rainBow[k]);
			}
		}
		gridAdapter = new GridViewAdapter(mContext, currentHotList, height);
		this.setAdapter(gridAdapter);
	}
	
	public boolean isInitedData() {
		if (currentHotList.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public boolean isNeedReInit() {
		return isNeedReInit;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
		// A height that grows from a nonzero value or stays the same clears viewFlag, so such
		// relayouts reuse the cells as they are.
		if((oldh != 0 && oldh < h) || oldh == h) {
			viewFlag = false;
		}
	}
	
	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setCurPageName(String curParam) {
		currentParam = curParam;
	}

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	};

	/**
	 * Adapter for exactly 16 cells over the shared label list. Positions 0 to 14 are tag cells and
	 * 15 is the batch cell, each with its own layout and view type, so recycling never mixes the
	 * two.
	 */
	class GridViewAdapter extends BaseAdapter {
		private int colorUseCount = 0;
		private List<HotLabel> gridHotList;
		private int viewHeight = 0;

		public GridViewAdapter(Context mContext, List<HotLabel> gridHotList, int viewHeight) {
			this.gridHotList = gridHotList;
			// Four rows share the height minus six item spacings; for example, a height of 400 and
			// a spacing of 10 give (400 - 60) / 4 = 85 pixels per cell.
			this.viewHeight = (viewHeight - mContext.getResources().getDimensionPixelSize(R.dimen.search_grid_view_item_spacing_size) * 6) / 4;
		}

		public int getCount() {
			return 16;
		}

		public Object getItem(int position) {
			return gridHotList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is always bound; a recycled one only while viewFlag is true.
			if (viewFlag || convertView == null) {
				if (convertView == null) {
					if(position < 15) {
						convertView = inflater.inflate(R.layout.gride_view_item, null);
					} else{
						convertView = inflater.inflate(R.layout.main_grid_view_item, null);
					}
				}
				if (position != 15) {
					// Position 0 keeps the current color index and every other tag cell advances
					// it. After 95 it restarts at 0, so indexes 0 to 95 are read and the color
					// array needs at least 96 entries.
					if (colorUseCount >= 95) {
						colorUseCount = 0;
					} else if (position != 0) {
						colorUseCount++;
					}
					int tagColor = colorList.get(colorUseCount);
					TextView gridItemView = (TextView) convertView.findViewById(R.id.grid_view_item);
					ImageView gridCloud = (ImageView) convertView.findViewById(R.id.grid_view_cloud);

					if (gridItemView != null) {
						ViewGroup.LayoutParams w = gridItemView.getLayoutParams();
						// Layout params are reset only when the height differs, so a bind does not
						// request a new layout each time.
						if (viewHeight != w.height) {
							w.height = viewHeight;
							gridItemView.setLayoutParams(w);
							gridCloud.setLayoutParams(w);
						}
						String tag = gridHotList.get(position).getK();
						gridItemView.setText(Tool.findCharFromString(tag));
						gridItemView.setBackgroundColor(tagColor);
						// The raw tag is stored on the view so the click handler reads the keyword
						// from the tapped view.
						gridCloud.setTag(tag);
						gridCloud.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								Tracer.userAction("MainHotTagClick", getCurPageName());
								// The encoded tag text is inserted as the search keyword.
								Uri uri = Uri.parse("magicplus://ptn/appsearch.do?keywords=" + Uri.encode(v.getTag().toString()) + "&mode=tag");
								Intent it = new Intent();
								it.setData(uri);
								mContext.startActivity(it);
							}
						});
						LogHelper.d("HotTagGrid", position + ",height:" + w.height + ",color:" + tagColor + ",keyword:" + tag);
					}
				} else {
					AbsListView.LayoutParams w = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, viewHeight);
					convertView.setLayoutParams(w);
					LogHelper.d("HotTagGrid", position + ",height:" + w.height);
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracer.userAction("MainHotTagFling", getCurPageName());
							// Shows the next batch from the full list and moves keyListSubscript
							// forward.
							changeHotTagText(allHotList, false);
						}
					});
					// Clearing viewFlag after the batch cell binds stops later recycled cells from
					// being rebound until changeHotTagText sets it again.
					viewFlag = false;
				}
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			return (position < 15 ? 0 : 1);
		}
	}
}
