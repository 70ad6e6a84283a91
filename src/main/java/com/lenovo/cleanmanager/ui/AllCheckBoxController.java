/*
 * Ties a select-all CheckBox to groups of Checkable items. A list of Checkables, or a list of
 * wrappers that each give such a list, becomes the current set of groups, and a CheckableCounter
 * holds the total item count and how many items are checked. Tapping the select-all box flips it
 * and sets every item to match. Callers report single item changes through onItemCheckChanged and
 * then call onRefreshCheckBox to set the box from the counter.
 */
package com.lenovo.cleanmanager.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public final class AllCheckBoxController {
	public interface OnCheckedChangeListener extends
			CompoundButton.OnCheckedChangeListener {
	}

	public interface CheckableListWrapper {
		List<? extends Checkable> getCheckableList();
	}
	private List<? extends CheckableListWrapper> mCheckableListWrapper = null;
	private CheckBox mAllSelecter;
	private OnCheckedChangeListener mCheckChangedListener;
	CheckableCounter mCheckableCounter = new CheckableCounter();

	/**
	 * Counts are clamped: the checked count stays between 0 and the item count, so steps past
	 * those bounds are dropped, e.g. with 3 items, four checks leave the count at 3.
	 */
	public class CheckableCounter {
		private int mCheckableItemSize = 0;
		private int mCheckedItemCount = 0;
		
		private synchronized void decreaseCheckedItemCount() {
			--mCheckedItemCount;
			if (mCheckedItemCount < 0) {
				mCheckedItemCount = 0;
			}
		}
		
		private synchronized void increaseCheckedItemCount() {
			++mCheckedItemCount;
			if (mCheckedItemCount > mCheckableItemSize) {
				mCheckedItemCount = mCheckableItemSize;
			}
		}
		
		private synchronized void initCheckableItemSize(int count) {
		    mCheckableItemSize = count;
		}
		
		final synchronized void onMeasure(boolean checked){
			if (checked) {
				increaseCheckedItemCount();
			} else {
				decreaseCheckedItemCount();
			}
		}
		
		public synchronized int getCheckableItemSize() {
			return mCheckableItemSize;
		}

		public synchronized int getCheckedItemCount() {
			return mCheckedItemCount;
		}
		
		public synchronized boolean isAllItemChecked() {
			// True only when there is at least one item and every item is counted as checked, so
			// an empty set is never all checked.
			return (mCheckableItemSize!=0 && mCheckableItemSize == mCheckedItemCount ? true : false) ;
		}
		
		public synchronized void setCheckedItemCount() {
			mCheckedItemCount = 0;
		}
	}
	
	/**
	 * Taps on the box are handled by TouchListener when the finger is lifted.
	 */
	public AllCheckBoxController(CheckBox allSelecter, List<?> list) {
		this.mAllSelecter = allSelecter;
		this.mAllSelecter.setOnTouchListener(new TouchListener());
		refreshAllCheckBoxContext(list);
	}
	
	/**
	 * @param cbcb: call back object for do other process
	 * @param args: others arguments for processing
	 * the cbcb maybe do some changes for args 
	 * */
	private <T> void forEachCheckableItem(ForEachCheckableItemCallback<T> cbcb,
			T args) {
		// Null wrappers, null lists and null items are skipped.
		if(mCheckableListWrapper == null || cbcb == null){
		    return;
		}
		for (CheckableListWrapper w : mCheckableListWrapper) {
		    if(w == null){
		        continue;
		    }
		    List<? extends Checkable> cl = w.getCheckableList();
		    if(cl == null){
		        continue;
		    }
			for (Checkable child : cl) {
			    if(child == null){
			        continue;
			    }
				cbcb.onForEachCheckableItem(child, args);
			}
		}
	}

	private <T> void forEachCheckableList(ForEachCheckableListCallback<T> cbcb,
			T args) {

		if(mCheckableListWrapper == null || cbcb == null){
            return;
        }
		for (CheckableListWrapper w : mCheckableListWrapper) {
		    if(w == null){
		        continue;
		    }
		    List<? extends Checkable> cl = w.getCheckableList();
		    if(cl == null){
		        continue;
		    }
			cbcb.onForEachCheckableItem(cl, args);
		}
	}
	
	private void initChekcableCounter(){
	    // The checked count is reset here and rebuilt from the current items.
	    mCheckableCounter.setCheckedItemCount();
	    // The item count must be set before checked items are counted, because each increment is
	    // capped by it.
	    mCheckableCounter.initCheckableItemSize(measureCheckableItemSize());
	    forEachCheckableItem(new ForEachCheckableItemCallback<CheckableCounter>() {
            @Override
            public void onForEachCheckableItem(Checkable c, CheckableCounter cbcb) {
                if (c.isChecked()) {
                    cbcb.onMeasure(true);
                }
            }
        }, mCheckableCounter);
	}

	private int measureCheckableItemSize() {
		// A one-element array lets the anonymous callback add to the total, which a local int
		// would not allow, e.g. lists of 2 and 3 items give 5.
		final Integer[] size = new Integer[] { 0 };
		forEachCheckableList(new ForEachCheckableListCallback<Integer[]>() {
			@Override
			public void onForEachCheckableItem(List<? extends Checkable> cl,
					Integer[] s) {
				s[0] += cl.size();
			}
		}, size);
		return size[0];
	}
	
	public CheckableCounter getCheckableCounter(){
	    return mCheckableCounter;
	}

	public void onItemCheckChanged(Checkable c, boolean checked) {
		mCheckableCounter.onMeasure(checked);
	}

	public void onRefreshCheckBox() {
		mAllSelecter.setChecked(mCheckableCounter.isAllItemChecked());
	}

	/**
	 * A null or empty list keeps the previous groups and counts. Otherwise the first element
	 * decides the form: a list of Checkables is wrapped as one group, a list of wrappers is used
	 * as it is, and anything else sets the groups to null.
	 */
	public void refreshAllCheckBoxContext(List<?> list) {
		if(null == list || list.isEmpty()){
		    return;
		}
		final Object o = list.get(0);
		List<CheckableListWrapper> l = null;
		if(o instanceof Checkable){
		    l = new ArrayList<CheckableListWrapper>(1);
		    l.add(new MyCheckableListWrapper((List<? extends Checkable>) list));
		}else if(o instanceof CheckableListWrapper){
		    l = (List<CheckableListWrapper>) list;
		}
		this.mCheckableListWrapper = l;
		initChekcableCounter();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mCheckChangedListener = listener;
	}

	interface ForEachCheckableItemCallback<T> {
		public void onForEachCheckableItem(Checkable c, T args);
	}
	
	interface ForEachCheckableListCallback<T> {
		public void onForEachCheckableItem(List<? extends Checkable> cl,
				T args);
	}

	class TouchListener implements View.OnTouchListener {

		private boolean mBroadcasting = false;
		
		private void setAllItemsChecked(final boolean checked) {
			forEachCheckableItem(new ForEachCheckableItemCallback<Boolean>() {

                @Override
                public void onForEachCheckableItem(Checkable c, Boolean checked) {
                    c.setChecked(checked);
                    // Every item is counted again whatever its prior state, and the clamping still
                    // gives the right result: checking all ends at the item count, and unchecking
                    // all ends at 0.
                    mCheckableCounter.onMeasure(checked);
                }
            }, checked);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Other actions return false and reach the box's own handling. The release is consumed
			// here, so the CheckBox's own click toggle does not also run.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			if (mBroadcasting) {
				return true;
			}
			if(mCheckableListWrapper == null || mCheckableListWrapper.isEmpty()){
			    return true;
			}
			mBroadcasting = true;
			// The new state is the inverse of the box's current state, and every item follows it.
			final boolean  ischeck = !mAllSelecter.isChecked();
			mAllSelecter.setChecked( ischeck);
			setAllItemsChecked(ischeck);
			mBroadcasting = false;
			// Only taps on the select-all box reach this listener, after all items are updated;
			// single item changes never do.
			if (mCheckChangedListener != null) {
				mCheckChangedListener.onCheckedChanged(mAllSelecter, ischeck);
			}
			return true;
		}
	}
	
	private class MyCheckableListWrapper implements CheckableListWrapper {

        private List<? extends Checkable> mCheckableItems;
        
        private MyCheckableListWrapper(List<? extends Checkable> cl){
            this.mCheckableItems = cl;
        }
        
        @Override
        public List<? extends Checkable> getCheckableList() {
            return mCheckableItems;
        }
	}
	
}
