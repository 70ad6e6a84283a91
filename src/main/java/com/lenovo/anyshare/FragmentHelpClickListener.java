/*
 * Click handler that asks the main fragment to show its help, ignoring which view was clicked.
 */
package com.lenovo.anyshare;

import android.view.View;

class FragmentHelpClickListener implements android.view.View.OnClickListener {
    final MainFragment owner;

    FragmentHelpClickListener(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showHelp();
    }
}
