/*
 * Callback that finishes the activity held by its ExpressListener owner; the exception argument is
 * ignored.
 */
package com.lenovo.anyshare;

class ExpressFinishTask extends AsyncCallback {
    final ExpressListener owner;

    ExpressFinishTask(ExpressListener owner) {
        this.owner = owner;
    }

    @Override
    public void callback(Exception e) {
        owner.activity.finish();
    }
}
