/*
 * Click handler that opens HistoryActivity from the main fragment's host activity and then logs a
 * HomeHistory analytics event.
 */
package com.lenovo.anyshare;

import android.content.Intent;
import android.view.View;

import com.lenovo.anyshare.history.HistoryActivity;

class HistoryClickListener implements android.view.View.OnClickListener {
    final MainFragment owner;

    HistoryClickListener(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), HistoryActivity.class);
        owner.getActivity().startActivity(intent);
        // Logged after startActivity, so the event is recorded once the new screen has been
        // requested.
        Analytics.getInstance().logEvent(owner.getActivity(),"HomeHistory");
    }
}
