/*
 * Callback for select-all changes and for entering or leaving edit mode.
 */
package com.lenovo.leos.appstore.gallery.view;

public interface OnViewModelChangeListener {

    void onSelectAll(boolean isSelectAll);

    void onViewModelChanged(boolean isEdit);
}
