/*
 * Click handler that finishes the main fragment's host activity; getActivity() must not be null at
 * click time.
 */
package com.lenovo.anyshare;

import android.view.View;

class FragmentFinishClickListener implements android.view.View.OnClickListener {
    final MainFragment owner;

    FragmentFinishClickListener(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
