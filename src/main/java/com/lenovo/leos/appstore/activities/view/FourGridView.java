/*
 * Lays adapter items out as a grid with a fixed row height and mColumnCount columns (2 unless
 * set). setAdapter registers an observer and creates one child per item. A data change only sets
 * rebindNecessary, and the next onMeasure recreates every child before measuring. The height is
 * the number of rows times itemHeight, and onLayout places children row by row, centring the width
 * left over after the columns.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LogHelper;

public class FourGridView extends AdapterView<Adapter> {

	private static final String TAG = "FourGridView";
	
	private BaseAdapter adapter;
	private FourGridAdapterObserver observer;
	private int itemHeight;
	private boolean rebindNecessary = false;
	private int mColumnCount = 2;
	private boolean hasTop;
	
	public FourGridView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * layoutId is read as a dimension resource id giving the row height.
	 */
	public FourGridView(Context context, int layoutId) {
		super(context);

		initForCategory(context, layoutId);
	}
	
	public FourGridView(Context context, int layoutId, int columnCount) {
		this(context, layoutId);

		this.mColumnCount = columnCount;
	}
	
	/**
	 * With hasTop the first row starts below the top padding; the other constructors leave it
	 * false.
	 */
	public FourGridView(Context context, int layoutId, boolean hasTop) {
		super(context);
		initForCategory(context, layoutId);
		this.hasTop = hasTop;
	}

	public FourGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public FourGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	private void init(Context context) {
		Resources resources = context.getResources();

		this.itemHeight = resources.getDimensionPixelSize(R.dimen.app_item_height);
	}
	
	private void initForCategory(Context context, int layoutId) {
		Resources resources = context.getResources();
		this.itemHeight = resources.getDimensionPixelSize(layoutId);
	}
	
	/**
	 * Measures each child at exactly one column width by itemHeight and returns the height with
	 * rows rounded up. For example, 5 items in 2 columns give 2 + 1 = 3 rows, so the height is 3 ×
	 * itemHeight.
	 */
	private int measureChildren(int width) {
		int size = adapter.getCount();
		
		int itemWidth = width / mColumnCount;
		int m1 = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
		int m2 = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		
		for (int index = 0; index<size; index++) {
			getChildAt(index).measure(m1, m2);
		}
		
		return ((size / mColumnCount + (((size % mColumnCount) != 0) ? 1 : 0)) * itemHeight);
	}
	
	/**
	 * Passes no convertView, so each rebind asks the adapter for fresh views; children are added
	 * without triggering another layout request.
	 */
	private void rebindChildren() {
		removeAllItems();
		for (int index = 0, size = adapter.getCount(); index<size; index++) {
			View view = adapter.getView(index, null, this);
			addViewInLayout(view, index, view.getLayoutParams(), true);
		}
	}
	
	private void removeAllItems() {
		removeAllViewsInLayout();
	}
	
	/**
	 * Detaches the observer from the old adapter before a new one is set; the same observer object
	 * is reused.
	 */
	private void resetAdapter() {
		if (adapter != null && observer != null) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
	
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogHelper.i(TAG, "onLayout");
		
		int childCount = getChildCount();

		// Each cell is the width divided by the column count. Half the remainder becomes the left
		// offset: 1003 px in 4 columns gives width 250 and offset 3 / 2 = 1. A zero width yields
		// offset 0 rather than dividing by zero.
		int formatRight = (r - l);
		int width = formatRight / mColumnCount;

		int formatTop = 0;
		if (hasTop) {
			formatTop = getPaddingTop();
		}
		int formatLeft = width == 0 ? 0 : ((formatRight % width) / 2);
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);

			int itempos = i % mColumnCount;
			int left = formatLeft + width * itempos;
			// The column index wrapping to 0 starts a new row one itemHeight lower.
			if (itempos == 0 && i > 0) {
				formatTop = formatTop + itemHeight ; 
			}
			childView.layout(left, formatTop, left + width, formatTop + itemHeight);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogHelper.i(TAG, "onMeasure");
		
		if(rebindNecessary) {
			rebindChildren();
			
			rebindNecessary = false;
		}
		
		// With no children the view simply takes the sizes given by the measure specs.
		if (getChildCount() == 0) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		} else {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureChildren(MeasureSpec.getSize(widthMeasureSpec)));
		}
	}
	
	/**
	 * The adapter must be a BaseAdapter; any other type fails the cast.
	 */
	@Override
	public void setAdapter(Adapter baseAdapter) {
		setAdapter((BaseAdapter)baseAdapter);
	}

	public void setAdapter(BaseAdapter baseAdapter) {
		resetAdapter();
		removeAllItems();
		
		this.adapter = baseAdapter;
		if (this.adapter != null) {
			if(observer == null) {
				observer = new FourGridAdapterObserver();
			}
			this.adapter.registerDataSetObserver(observer);
			
			rebindChildren();
		}
		
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		
	}
	
	/**
	 * Handles only onChanged, deferring the rebuild to the next measure pass.
	 */
	private final class FourGridAdapterObserver extends DataSetObserver {
		
		@Override
		public void onChanged() {
			rebindNecessary = true;
			requestLayout();
		}
		
	}
	
}
