/*
 * Binds the progress text and the type icon of the given row again when its onFailure is called.
 */
package com.lenovo.anyshare;

class IconLoadCallback extends ErrorCallback {

    final ProgressAdapter adapter;
    final ProgressItemHolder holder;

    IconLoadCallback(ProgressAdapter adapter, ProgressItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFailure(Exception e) {
        ProgressAdapter.updateProgress(adapter, holder);
        ProgressAdapter.updateTypeIcon(adapter, holder);
    }
}
