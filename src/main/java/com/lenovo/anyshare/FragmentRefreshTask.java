/*
 * Callback that refreshes the main fragment when run, ignoring the exception argument.
 */
package com.lenovo.anyshare;

class FragmentRefreshTask extends AsyncCallback {
    final MainFragment owner;

    FragmentRefreshTask(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void callback(Exception e) {
        owner.refresh();
    }
}
