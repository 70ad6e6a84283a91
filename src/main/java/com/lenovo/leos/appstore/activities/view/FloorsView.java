/*
 * Builds a vertical stack with one child per floor of a root comment object. A FloorBinder
 * supplies the floor count, creates each floor's content view and binds data into it.
 * setFloorsValue removes all children and rebuilds them from the binder. refresh toggles the view
 * between shown and hidden. getLayout and getTriangleView style and return two separately held
 * views that this class never adds itself.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;

import java.util.ArrayList;

public class FloorsView extends LinearLayout {
	private TextView triangle;
	private LinearLayout contentLayout;

	private FloorBinder floorBinder;
	private FloorViewHolder floorViewHolder;
	private Paint sPaint = new Paint();
	private Object rootComment;

	private boolean dataChanged = false;
	private boolean hadAdd = false;
	private boolean expand = true;

	public FloorsView(Context context) {
		super(context);
		init(context);
	}

	public FloorsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Reuses a cached FloorView from the holder when one exists and returns it as is. Only a newly
	 * made FloorView gets content from the binder.
	 */
	private FloorView getFloorView() {
		FloorView floorView = floorViewHolder.getFloorView(this);
		if (floorView == null) {
			floorView = new FloorView(this.getContext());
			View view = floorBinder.createFloorContentView(rootComment,
					floorView);
			// The binder's view must carry FrameLayout params or none; with none it fills the
			// width and wraps its height.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			floorView.addView(view, params);
		}
		return floorView;
	}

	private void init(Context context) {
		this.setOrientation(VERTICAL);
		// Stroke width is half a density unit, for example 1 px at density 2.0.
		float density = context.getResources().getDisplayMetrics().density;
		sPaint.setStrokeWidth(0.5f * density);
		sPaint.setStyle(Paint.Style.STROKE);

		triangle = new TextView(context);
		contentLayout = new LinearLayout(context);
	}

	/**
	 * Returns 0 until a binder is set.
	 */
	public int getCount() {
		return floorBinder == null ? 0 : floorBinder.getFloorCount(rootComment);
	}

	public LinearLayout getLayout() {
		contentLayout.setBackgroundResource(R.drawable.comment_reply_background);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins are raw pixel values, not scaled by density.
		params.setMargins(0, 5, 5, 7);
		contentLayout.setLayoutParams(params);
		return contentLayout;
	}

	public View getTriangleView() {
		triangle.setBackgroundResource(R.drawable.comment_reply_triangle_background);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(31, 0, 0, 0);
		triangle.setLayoutParams(params);
		return triangle;

	}

	public boolean hadAdd() {
		return hadAdd;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dataChanged == true) {
			dataChanged = false;
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * expand starts true, so the first call hides the view and the next shows it again.
	 */
	public void refresh() {
		if (expand) {
			setVisibility(GONE);
			expand = false;
		} else {
			setVisibility(VISIBLE);
			expand = true;
		}
		invalidate();
	}

	public void setFloorBinder(FloorBinder floorBinder) {
		this.floorBinder = floorBinder;
	}

	public void setFloorViewHolder(FloorViewHolder floorViewHolder) {
		this.floorViewHolder = floorViewHolder;
	}

	/**
	 * The holder is created only on the first call without one; later calls keep the existing
	 * cache.
	 */
	public void setFloorsValue(Object object) {
		dataChanged = true;
		rootComment = object;
		hadAdd = true;
		if (floorViewHolder == null) {
			floorViewHolder = new FloorViewHolder();
			floorViewHolder.recycleFloorView(this);
		}

		int count = getCount();
		removeAllViews();
		// Without a binder no children are added, even after the old ones were removed.
		if (count > 0 && floorBinder != null) {
			for (int i = 0; i < count; i++) {
				View floorView = getFloorView();
				LayoutParams params = (LayoutParams) floorView.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
				// addViewInLayout adds the child without requesting a layout; the invalidate at
				// the end asks for a redraw.
				addViewInLayout(floorView, i, params);
				// With a null root the empty frames are still added but not bound.
				if (rootComment != null)
					floorBinder.bindFloor((ViewGroup) floorView, i,
							rootComment, count);
				Log.i("fools", "i = " + count + " ");
			}
		}
		Log.i("fools", "child count = " + getChildCount() + " ");
		invalidate();
	}

	public interface FloorBinder {
		int getFloorCount(Object object);

		View createFloorContentView(Object object, ViewGroup parent);

		void bindFloor(ViewGroup parent, int position, Object object, int count);
	}

	/**
	 * Cache of empty FloorView frames, handed out oldest first; returns null when the cache is
	 * empty.
	 */
	public static class FloorViewHolder {
		private ArrayList<FloorView> floorCache = new ArrayList<FloorView>();

		public FloorView getFloorView(FloorsView parent) {
			if (floorCache.size() > 0) {
				return floorCache.remove(0);
			}
			return null;
		}

		/**
		 * Clears the cache, detaches the parent's children, then adds one new frame per child the
		 * parent still reports.
		 */
		public void recycleFloorView(FloorsView parent) {
			floorCache.clear();
			parent.detachAllViewsFromParent();
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				FloorView floorView = new FloorView(parent.getContext());
				floorCache.add(floorView);
			}
		}
	}

	private static class FloorView extends FrameLayout {

		public FloorView(Context context) {
			super(context);
			setClickable(true);
			setFocusable(true);
		}
	}
}
