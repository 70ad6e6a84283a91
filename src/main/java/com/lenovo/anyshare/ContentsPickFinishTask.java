/*
 * Callback that finishes the activity held by its ContentsPickListener owner, ignoring any passed
 * exception.
 */
package com.lenovo.anyshare;

class ContentsPickFinishTask extends AsyncCallback {
    final ContentsPickListener owner;

    ContentsPickFinishTask(ContentsPickListener owner) {
        this.owner = owner;
    }

    @Override
    public void callback(Exception e) {
        owner.activity.finish();
    }
}
