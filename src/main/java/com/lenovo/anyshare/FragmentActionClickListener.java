/*
 * Click handler for the main fragment's action: performAction runs only when interceptClick
 * returns false for the clicked view, so interceptClick can consume the click first.
 */
package com.lenovo.anyshare;

import android.view.View;

class FragmentActionClickListener implements android.view.View.OnClickListener {
    final MainFragment owner;

    FragmentActionClickListener(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!owner.interceptClick(v)) {
            owner.performAction();
        }
    }
}
