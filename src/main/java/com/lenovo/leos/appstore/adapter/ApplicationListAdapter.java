/*
 * Abstract base for app list adapters that can hide some entries. When localAppHide is set,
 * mFilterList holds the full-list indexes of hidden entries, and getHiddenCount and getActualIndex
 * translate between visible positions and full-list indexes. Both stop at the first entry greater
 * than the position, so they rely on mFilterList being in ascending order. Subclasses supply the
 * data operations, and the remaining hooks are empty defaults to override.
 */
package com.lenovo.leos.appstore.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.observer.AppStatusBean;

import java.util.ArrayList;
import java.util.List;

public abstract class ApplicationListAdapter extends BaseAdapter {

    protected boolean localAppHide = false;
    protected List<Integer> mFilterList = new ArrayList<Integer>();

    public abstract List<Application> getApps();

    public abstract boolean addData(List<Application> newApps);

    public abstract void clearData();

    public abstract void setFinished(boolean finished);

    public abstract void localAppMark();

    public abstract void setRefer(String refer);


    public void setLocatedData(List<Application> locatedAppList){
    }

    public void updateAppStatus(View convertView, String pkg,
            AppStatusBean appStatus) {
    }

    public void pageImageLoad(int firstPos, int lastPos) {
    }
    public void loadImageAll() {
    }

    public void reloadItemImage(View convertView) {
    }

    /**
     * Counts hidden indexes at or below pos; with filter [1, 3, 7] and pos 4 the result is 2.
     */
    public int getHiddenCount(int pos){
        int hiddenCount = 0;
        if(localAppHide && mFilterList != null && !mFilterList.isEmpty()){
            int size = mFilterList.size();
            for(int i = 0; i < size; i++){
                if(mFilterList.get(i) <= pos){
                    hiddenCount++;
                }else{
                    break;
                }
            }
        }
        return hiddenCount;
    }

    /**
     * Maps a visible position to its full-list index, or -1 past the end. With filter [1, 3] and
     * size 6 the visible indexes are 0, 2, 4, 5: position 2 counts one hidden entry, stops at 3
     * with shift 1, then scans from 3, counts 3 as hidden and returns 4 because 4 - 2 = 2. With
     * filter [1, 5], position 2 has shift 3, which exceeds the single hidden count, so it returns
     * 2 + 1 = 3.
     */
    public int getActualIndex(int size, int position){
        if(localAppHide && mFilterList != null && !mFilterList.isEmpty()){
            int hiddenCount = 0;
            int matchIndex = -1;
            int hiddenInListSize = mFilterList.size();
            for(int i = 0; i < hiddenInListSize; i++){
                if(mFilterList.get(i) <= position){
                    hiddenCount++;
                }else{
                    matchIndex = i;
                    break;
                }
            }
            if(hiddenCount == 0){
                return position;
            }
            // Every hidden index lies at or below the position, so the result is simply shifted by
            // their count.
            if(matchIndex == -1){
                position += hiddenCount;
                if (position >= size) {
                    return -1;
                }
                return position;
            }else{
                int shift = mFilterList.get(matchIndex) - position;
                if(shift > hiddenCount){
                    return position + hiddenCount;
                }else{
                    // Walks forward, counting more hidden indexes, until the index minus the
                    // hidden count equals the visible position.
                    for(int i = position + shift; i < size; i++){
                        if(mFilterList.contains(i)){
                            hiddenCount++;
                        }
                        if(i - hiddenCount == position){
                            return i;
                        }
                    }
                    return -1;
                }
            }
        }
        return position;
    }


    public boolean isLocalAppHide() {
        return localAppHide;
    }

    public void setLocalAppHide(boolean localAppHide) {
        this.localAppHide = localAppHide;
    }

}
