/*
 * Callback that asks ApContentsPickActivity to refresh the contents of the owner listener's
 * activity; the exception argument is not read.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ApContentsPickActivity;

class ContentsPickRefreshTask extends AsyncCallback {
    final ContentsPickListener owner;

    ContentsPickRefreshTask(ContentsPickListener owner) {
        this.owner = owner;
    }

    @Override
    public void callback(Exception e) {
        ApContentsPickActivity.refreshContents(owner.activity);
    }
}
