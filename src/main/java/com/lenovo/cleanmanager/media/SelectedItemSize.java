/*
 * Keeps a running total of item sizes. itemSizes adds or subtracts one item as it is checked or
 * unchecked, and listSeclecedSize resets the total and recomputes it from a list of items or a
 * list of item-list wrappers.
 */
package com.lenovo.cleanmanager.media;

import java.util.List;

public class SelectedItemSize {
    private long mSize = 0;
    public SelectedItemSize(){
        mSize = 0;
    }
    private void computeSize(List<? extends SizableItem> cl){
        if(null != cl){
            for (SizableItem audio : cl) {
                mSize += audio.getSize();
            }
        }
    }
    /**
     * Returns the updated total, e.g. from 100, checking an item of size 30 gives 130.
     */
    public long itemSizes(SizableItem s , boolean checked){
        if(checked){
            mSize += s.getSize();
        }else{
            mSize -= s.getSize();
        }
        return mSize;
    }
    
    public long listSeclecedSize(List<?> lt){
        mSize = 0;
        if(lt == null || lt.isEmpty()){
            return mSize;
        }
        // The element type is judged from the first element only; if that element is neither kind,
        // the total stays at 0.
        final Object o = lt.get(0);
        if(o instanceof SizableItem){
            // SizableItem List
            computeSize((List<? extends SizableItem>) lt);
        }else if(o instanceof SizableItemListWrapper){
            // SizableItemListWrapper List
            for(SizableItemListWrapper w:(List<SizableItemListWrapper>) lt){
                if(null != w){
                    computeSize(w.getSizableItemList());
                }
            }
        }
        return mSize;
    }

    public interface SizableItemListWrapper {
        List<? extends SizableItem> getSizableItemList();
    }
    
    public void setSize(){
        this.mSize = 0;
    }
}
