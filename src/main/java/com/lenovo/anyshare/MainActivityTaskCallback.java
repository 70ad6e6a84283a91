/*
 * Callback that unloads a content fragment and then stores it as the main activity's
 * contentFragment.
 */
package com.lenovo.anyshare;

class MainActivityTaskCallback extends AsyncCallback {

    final ApMainActivity activity;
    final ContentFragment connectTask;

    MainActivityTaskCallback(ApMainActivity activity,
            ContentFragment connectTask) {
        this.activity = activity;
        this.connectTask = connectTask;
    }

    @Override
    public void callback(Exception e) {
        // onUnload runs before the assignment, so the fragment is already unloaded when the
        // activity holds it.
        connectTask.onUnload();
        activity.contentFragment = connectTask;
    }
}
