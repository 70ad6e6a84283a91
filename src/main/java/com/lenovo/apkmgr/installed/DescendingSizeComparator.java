/*
 * Orders ApkFileItem objects by file length, largest first: lengths 5 and 3 compare as -1, so the
 * 5 comes first, and equal lengths give 0. AppAdapter's constructor uses it to sort its list in
 * place, and compare casts both arguments to ApkFileItem.
 */
package com.lenovo.apkmgr.installed;

import java.util.Comparator;

import com.lenovo.apkmgr.ApkFileItem;

class DescendingSizeComparator implements Comparator {
    public int compareDescending(ApkFileItem item1, ApkFileItem item2) {
        int result;

        if (item1.getFileLength() > item2.getFileLength())
            result = -1;
        else if (item1.getFileLength() < item2.getFileLength())
            result = 1;
        else
            result = 0;

        return result;
    }

    public int compare(Object object1, Object object2) {
        return compareDescending((ApkFileItem) object1, (ApkFileItem) object2);
    }

    final UninstallPage.AppAdapter adapter;

    DescendingSizeComparator(UninstallPage.AppAdapter adapter) {
        this.adapter = adapter;
    }
}
