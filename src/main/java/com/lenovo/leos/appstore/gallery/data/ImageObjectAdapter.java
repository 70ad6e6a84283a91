/*
 * Base list adapter for image objects that keeps the displayed list and a set of selected objects
 * in step. Objects report selection changes through onSelectedChanged, which updates the set and
 * then forwards the event to an optional outer listener. addImageObjects replaces the whole list
 * and carries selection over to matching new objects. selectedAll and setViewModel change
 * selection in bulk and then call invalidateEditModel so subclasses can redraw. Subclasses supply
 * loading, clearing and edit-mode refresh.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ImageObjectAdapter extends BaseAdapter implements
        OnSelectedChangedListener {

    protected boolean scrolling = false;

    protected int firstVisibleItem = 0;

    protected List<ImageObject> mImageObjectList = (List<ImageObject>) new ArrayList<ImageObject>();

    /**
     * Objects currently selected, kept in step with each object's selected flag by
     * onSelectedChanged, selectedAll, clearSelectedAll and addImageObjects.
     */
    private Set<ImageObject> mSelectedSet = new HashSet<ImageObject>();

    protected OnSelectedChangedListener mSelectListener;

    protected boolean isEditViewModel = false;

    /**
     * 判断列表中是否已经有具有相同内容的对象，如果存在则把原对象的选中状态转移到新对象
     */
    private boolean existInList(ImageObject object, Set<ImageObject> needRemoveSet) {
        boolean exist = false;
        for (ImageObject mObject : mImageObjectList) {
            // Matching uses isSameObject rather than equals, so an old entry and a freshly loaded
            // one for the same content count as the same; only the first match is handled because
            // of the break.
            if (mObject.isSameObject(object)) {
            	
            	if(mObject instanceof Album) {
            		((Album)mObject).setSizeChecked(false);
            	}
            	
            	if(mObject instanceof StoreAlbum) {
            		((StoreAlbum)mObject).getLocalImageList();
            	}
            	
                if (mObject.isSelected()) { //转移选中的状态
                    object.setSelected(mObject.isSelected());
                    // The new object, not the old one, goes into the set, because the caller
                    // rebuilds the selected set from these objects after the list is replaced.
                    needRemoveSet.add(object);
                }
                exist = true;
                break;
            }
        }
        return exist;
    }

    public void addImageObject(ImageObject object) {
        mImageObjectList.add(object);
    }

    /**
     * Example: the old list holds A (selected) and B, and the new list holds A2 (matching A) and
     * C. A2 becomes selected, the list becomes A2, C, and the selected set becomes just A2. The
     * outer listener is not called.
     */
    public void addImageObjects(List<ImageObject> list) {
        int needToAdd = list.size();
        Set<ImageObject> needRemoveSet = new HashSet<ImageObject>();
        for (int i = 0; i < needToAdd; i++) { //从列表中已存在的对象转移选中状态
            ImageObject object = list.get(i);
            existInList(object, needRemoveSet);
        }
        mImageObjectList.clear();
        mImageObjectList.addAll(list); //清空原列表项目，重新加入列表项目
        
        mSelectedSet.clear();//清空选择列表项目，重新加入选择列表项目
        mSelectedSet.addAll(needRemoveSet);
    }

    public abstract void clear();

    public void clearSelectedAll() {
    	// Only objects in the selected set get their flag reset, and the set is emptied after the
    	// loop so the iterator is not disturbed.
    	Iterator<ImageObject> itr = mSelectedSet.iterator();
    	while(itr.hasNext()){
    		ImageObject it = itr.next();
    		it.setSelected(false);
    	}
        mSelectedSet.clear();
    }

    public int getFirstVisible() {
        return firstVisibleItem;
    }

    /**
     * Returning false for every position makes the list widget treat no row as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public int getSelectedCount() {
        return mSelectedSet.size();
    }

    public Set<ImageObject> getSelectedSet() {
        return mSelectedSet;
    }

    public int getSize() {
        return mImageObjectList.size();
    }
    
    public boolean isScroll(){
        return scrolling;
    }
    
    public abstract boolean isSelectedAll();

    public abstract List<ImageObject> loadData();

    @Override
    public void onSelectedChanged(ImageObject object) {
        // The set is updated before forwarding, so the outer listener already sees the new
        // selected count.
        if (object.isSelected()) {
            mSelectedSet.add(object);
        } else {
            mSelectedSet.remove(object);
        }
        if (mSelectListener != null) {
            mSelectListener.onSelectedChanged(object);
        }
    }

    public abstract List<ImageObject> reLoadData();

    public abstract void refreshData();

    /**
     * Removes the object from the displayed list only; the selected set is left as it is.
     */
    public boolean remove(ImageObject object) {
        return mImageObjectList.remove(object);
    }

    public abstract void resume();

    public void selectedAll(boolean b) {
        if (b) {  //全选
        	int toSelect = mImageObjectList.size();
            for (int i = 0; i < toSelect; i++) {
            	ImageObject object = mImageObjectList.get(i);
                // Objects that are not editable are skipped and stay out of the set.
                if(object.isEditAble()){
                	object.setSelected(true);
                    mSelectedSet.add(object);
                }
            }
        } else { //全不选
            clearSelectedAll();
        }
        invalidateEditModel();
    }

    protected abstract void invalidateEditModel();

    public void setFirstVisible(int firstVisible) {
        this.firstVisibleItem = firstVisible;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setSelectListener(OnSelectedChangedListener selectListener) {
        mSelectListener = selectListener;
    }

    public void setViewModel(boolean viewModle) {
        isEditViewModel = viewModle;
        // Leaving edit mode drops every selection before the view is refreshed.
        if (!isEditViewModel) {
            clearSelectedAll();
        }
        invalidateEditModel();
    }
}
